/*
 * Screen for composing and publishing a new forum thread: a title, a body, optional photos and an
 * optional category. On start it fetches the forum's categories, and if there are any it shows
 * them in a popup under the title field, where a tap sets selectedCategory. The publish button in
 * the title bar is enabled only while both trimmed fields are non-empty. A tap on it checks the
 * body's GBK byte length against PublishLimits before starting PublishTask. That task uploads
 * local photos first and then sends the thread with the returned attachment ids; on success it
 * marks the cached thread list as changed and goes back.
 */
package com.evdavan.sdk.ui.theme;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.CategoryListResult;
import com.evdavan.sdk.bean.PhotoItem;
import com.evdavan.sdk.bean.PublishLimits;
import com.evdavan.sdk.bean.ThemeCategory;
import com.evdavan.sdk.bean.UploadedImage;
import com.evdavan.sdk.manager.CacheManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumHttpTask;
import com.evdavan.sdk.ui.view.CustomPhotoSelectView;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布新帖
 */
public class PublishThemeFragment extends BaseFragment {

    @ViewId(name = "lib_theme_title_edit", type = "id")
    private EditText themeTitleEdit;

    @ViewId(name = "lib_content_edit", type = "id")
    private EditText contentEdit;

    @ViewId(name = "lib_image_content", type = "id")
    private CustomPhotoSelectView photoSelectView;

    @ViewId(name = "lib_add_picture", type = "id")
    View pictureButton;

    @ViewId(name = "photo_num_tips", type = "id")
    private TextView photoCountTips;

    @ViewId(name = "lib_function", type = "id")
    private View functionView;


    /**
     * Filled from the picker in onInitData and handed to the grid adapter; removals edit this list
     * directly, and PublishTask walks it to upload photos.
     */
    ArrayList<PhotoItem> photoList;

    private PhotoGridAdapter photoAdapter;
    private CategoryAdapter categoryAdapter;

    /**
     * Stays null until the user taps a category in the popup; in that case PublishTask sends
     * category id 0.
     */
    ThemeCategory selectedCategory;
    List<ThemeCategory> categories;
    /**
     * Holds the names in the same order as categories; while it is null, CategoryAdapter reports
     * zero rows.
     */
    private String[] categoryNames;
    private int forumId;
    /**
     * Loaded on the first publish tap that passes the empty check, then reused for later taps.
     */
    private PublishLimits publishLimits;

    /**
     * Non-null while a publish request runs; handleResponse clears it so that a later tap can
     * publish again.
     */
    private PublishTask publishTask;

    private boolean savedPictureChecked;

    private String savedTitle;

    private String savedContent;

    /**
     * Empty fields are stored as empty strings, so restore leaves the fresh views untouched for
     * them.
     */
    protected void saveDataBeforeConfigurationChanged() {
        String title = themeTitleEdit.getText().toString();
        String content = contentEdit.getText().toString();

        if (!TextUtils.isEmpty(title)) {
            savedTitle = title;
        } else {
            savedTitle = "";
        }

        if (!TextUtils.isEmpty(content)) {
            savedContent = content;
        } else {
            savedContent = "";
        }

        savedPictureChecked = pictureButton.isSelected();
    }

    /**
     * Refreshes picture state after restoring the selection, so the panel, photo count and title
     * bar match the restored button.
     */
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(savedTitle)) {
            themeTitleEdit.setText(savedTitle);
        }

        if (!TextUtils.isEmpty(savedContent)) {
            contentEdit.setText(savedContent);
        }

        pictureButton.setSelected(savedPictureChecked);
        refreshPictureState();
    }

    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        if (getArguments() != null) {
            // Forum id from the "fid" argument; it stays 0 when no arguments were passed.
            forumId = getArguments().getInt("fid");
        }
        mHiddenSectionPopUp = new HiddenPopUp(mContext);
        mPhotoSelector = new PhotoPicker(mContext);
        photoList = mPhotoSelector.getPhotos();
        photoAdapter = new PhotoGridAdapter(mContext, photoList);
        this.categoryAdapter = new CategoryAdapter();
    }

    protected void onInitViewData() {
        themeTitleEdit.setHint(getResString("lib_input_theme_title"));
        contentEdit.setHint(getResString("lib_input_theme_content"));
        ((TextView)pictureButton).setText(getResString("lib_picture"));
    }

    @Override
    protected void onInitTitle(boolean canBack) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PublishNewThemeFragment_1"));
        mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_red_background"));
        mTitleLayout.setRightTextViewSize(DensityUtil.dip2px(mContext, 55), DensityUtil.dip2px(mContext, 35));
        mTitleLayout.setRightText(getResString("lib_blank_publish"));
        mTitleLayout.setRightTextViewColor(Color.WHITE);
        // Disabled at first; textWatcher enables it once both title and body hold non-blank text.
        mTitleLayout.setRightTextViewEnable(false);

        mTitleLayout.setRightListener(new View.OnClickListener() {
            public void onClick(View v) {
                String title = themeTitleEdit.getText().toString().trim();
                String content = contentEdit.getText().toString().trim();

                boolean lengthValid = false;

                // Both trimmed fields must be non-empty; otherwise a toast is shown and nothing is
                // sent.
                if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(title)) {
                    if (publishLimits == null) {
                        publishLimits = new PublishLimits();
                        publishLimits.loadUpperBound();
                        publishLimits.loadLowerBound();
                    }

                    lengthValid = checkContentLength(content);
                } else {
                    ToastUtil.show(mContext, getResString("PublishNewThemeFragment_2"));
                }

                // Prevents double submission: a new task starts only when none is pending or the
                // previous one was cancelled.
                if (lengthValid && (publishTask == null || publishTask.isCancelled())) {
                    publishTask = new PublishTask(title, content);
                    publishTask.execute();
                }
            }
        });
    }

    protected View onInitView(View contentView) {
        // The passed view is ignored and the layout is inflated fresh. ViewInjector must bind the
        // @ViewId fields before any listener below touches them.
        contentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_publish_new_theme"), null);
        ViewInjector.inject(this, contentView);

        functionView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the function area only closes an open picture panel; it never opens it.
                if (pictureButton.isSelected()) {
                    pictureButton.setSelected(!pictureButton.isSelected());
                    refreshPictureState();
                }
            }
        });

        pictureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pictureButton.setSelected(!pictureButton.isSelected());
                refreshPictureState();

            }
        });

        photoAdapter.setOnRemoveListener(new PhotoGridAdapter.OnRemoveListener() {

            public void onRemove(int position) {
                // Removes the photo by adapter position, then refreshes the count and layout
                // without the new-image flag.
                photoList.remove(position);
                refreshPhotos(false);
            }
        });
        photoSelectView.setAdapter(photoAdapter);
        photoSelectView.setPhotoSelectListener(mPhotoSelector);

        photoSelectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null entries are skipped; any other entry opens a full preview of the photo at
                // its path.
                if (photoList.get(position) != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("BITMAP_PATH", photoList.get(position).getPath());
                    switchFragment(ImagePreviewFragment.class, bundle);
                }
            }
        });

        // One watcher serves both fields, because it re-reads both on every change.
        themeTitleEdit.addTextChangedListener(textWatcher);
        contentEdit.addTextChangedListener(textWatcher);

        return contentView;
    }

    private TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            String title = themeTitleEdit.getText().toString().trim();
            String content = contentEdit.getText().toString().trim();

            // For example, a title "Hi" with a body of only spaces trims to an empty body, so the
            // publish button stays disabled.
            if (StringUtil.isEmpty(title) || StringUtil.isEmpty(content)) {
                mTitleLayout.setRightTextViewEnable(false);
            } else {
                mTitleLayout.setRightTextViewEnable(true);
            }
        }
    };

    protected void onInitRequest() {
        // Categories are requested once, when the screen's requests start.
        new CategoryLoadTask().execute();
    }

    /**
     * isNewImage is passed on to the picker view's layout refresh; it is true after the picker
     * returns and false after a removal.
     */
    private void refreshPhotos(boolean isNewImage) {
        updatePhotoCount();
        photoSelectView.refreshLayout(isNewImage);
    }

    private void updatePhotoCount() {
        // For three photos this shows "3"; with none the tip becomes INVISIBLE, which still keeps
        // its space in the layout.
        if (photoList.size() > 0) {
            photoCountTips.setVisibility(View.VISIBLE);
            photoCountTips.setText("" + photoList.size());
        } else {
            photoCountTips.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opening the panel hides the keyboard and the title bar, and closing it shows the title bar
     * again. The photo view lays itself out from the button's selected state.
     */
    final void refreshPictureState() {
        if (pictureButton.isSelected()) {
            hiddenInputKeyboard();
        }

        photoSelectView.resetLayout(pictureButton);
        updatePhotoCount();

        if (pictureButton.isSelected()) {
            hideTitleBar();
        } else {
            showTitleBar();
        }

    }

    private void hideTitleBar() {
        mTitleLayout.setVisibility(View.GONE);
    }

    private void showTitleBar() {
        mTitleLayout.setVisibility(View.VISIBLE);
    }

    public void onBackPressed() {
        boolean hasContent = false;
        String theme = themeTitleEdit.getText().toString();
        String content = contentEdit.getText().toString();

        // Any typed text, even whitespace, counts as unsaved content and brings up a confirm
        // dialog instead of leaving.
        if (!TextUtils.isEmpty(theme) || !TextUtils.isEmpty(content)) {
            hasContent = true;
        } else {
            // While the picture panel is open, more than one photo entry is needed to count as
            // content; while it is closed, one is enough.
            if (pictureButton.isSelected()) {
                if (photoList != null && photoList.size() > 1) {
                    hasContent = true;
                }
            } else if (photoList != null && !photoList.isEmpty()) {
                hasContent = true;
            }
        }

        if (hasContent) {
            showConfirmDialog(getResString("PublishNewThemeFragment_5"));
        } else {
            super.onBackPressed();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the picker whatever the request code, and the grid is then
        // refreshed as a new image.
        mPhotoSelector.onActivityResult(requestCode, data);
        refreshPhotos(true);
    }

    private boolean checkContentLength(String content) {
        try {
            // Measured in GBK bytes, a Chinese character usually counts as two and an ASCII
            // character as one, so "你好a" is 5 bytes. A body below the minimum or above the maximum
            // gives a toast and false.
            int realLength = content.getBytes("GBK").length;
            boolean valid = false;

            if (realLength < publishLimits.getMinLength()) {
                ToastUtil.show(mContext, String.format(getResString("PublishNewThemeFragment_3"), publishLimits.getMinLength()));
            } else {
                if (realLength > publishLimits.getMaxLength()) {
                    ToastUtil.show(mContext, String.format(getResString("PublishNewThemeFragment_4"), publishLimits.getMaxLength()));
                } else {
                    valid = true;
                }
            }

            return valid;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when GBK is unsupported; the length check is then skipped and the content
        // accepted.
        return true;
    }

    private final class PublishTask extends ForumHttpTask {
        private String title;
        private String content;

        public PublishTask(String title, String content) {
            // Runs with the progress message from this string; its outcome arrives through
            // handleResponse.
            super(PublishThemeFragment.this.mContext, getResString("PublishNewThemeFragment_6"));
            this.title = title;
            this.content = content;
        }

        protected final Object doInBackground(Object[] params) {
            ApiClient client = new ApiClient(mContext);
            ArrayList<Integer> arrayAid = new ArrayList<Integer>();
            // Photos are uploaded one at a time in list order, and only entries with type 0 are
            // uploaded. An upload with a nonzero code, or with an aid not above 0, is left out
            // without stopping the publish.
            if ((photoList != null) && (!photoList.isEmpty())) {
                for (int i = 0; i < photoList.size(); i++) {
                    if (photoList.get(i).getType() == 0) {
                        ApiResponse uploadImageResponse = client.uploadImage(photoList.get(i).getPath());
                        if (uploadImageResponse.getCode() == 0) {
                            UploadedImage uploadedImage = (UploadedImage) uploadImageResponse.getData();

                            if ((uploadedImage != null) && (uploadedImage.getAid() > 0)) {
                                arrayAid.add(Integer.valueOf(uploadedImage.getAid()));
                            }
                        }
                    }
                }
            }

            // When the forum has categories, the overload with a category id is used. If none was
            // chosen, selectedCategory is null, the exception is swallowed and cid stays 0.
            if ((categories != null) && (!categories.isEmpty())) {
                int cid = 0;

                try {
                    cid = selectedCategory.getId();
                } catch (NullPointerException e) {
                }

                return client.publishTheme(forumId, cid, title, content, arrayAid);
            }

            // Forums without loaded categories publish without a category id.
            return client.publishTheme(forumId, title, content, arrayAid);
        }

        protected final void onPostExecute(Object result) {
            handleResponse((ApiResponse) result);
        }

        protected final void handleResponse(ApiResponse response) {
            super.handleResponse(response);
            // Cleared after every response, success or not, so the publish button can start a new
            // task.
            publishTask = null;
        }

        protected final void onNullResponse() {
            ToastUtil.show(mContext, getResString("PublishNewThemeFragment_12"));
        }

        protected final void onSucceed(ApiResponse data) {
            ToastUtil.show(mContext, getResString("lib_publish_card_success"));
            // Flags the cached thread list as changed before leaving.
            CacheManager.getInstance().setThemeChanged(true);
            goBack();
        }

        protected final void onFailed(ApiResponse response) {
            // Only code 101161 shows the server's message and closes the screen; any other failure
            // code does nothing here.
            if (response.getCode() == 101161) {
                ToastUtil.show(mContext, response.getMessage(mContext));
                goBack();
            }
        }
    }

    private final class CategoryLoadTask extends ForumHttpTask {

        private CategoryLoadTask() {
            // No progress message is shown for this request.
            super(PublishThemeFragment.this.mContext, "", false);
        }

        protected final Object doInBackground(Object[] params) {
            return new ApiClient(mContext).getThemeCategories(forumId);
        }

        protected final void onSucceed(ApiResponse response) {
            // Rebuilds categoryNames in the same order as categories, so a popup row position
            // indexes both arrays.
            CategoryListResult data = (CategoryListResult) response.getData();
            categories = data.getCategories();
            if ((categories != null) && (!categories.isEmpty())) {
                int size = categories.size();
                categoryNames = new String[size];
                for (int i = 0; i < size; i++) {
                    ThemeCategory category = categories.get(i);
                    categoryNames[i] = category.getName();
                }

                mHiddenSectionPopUp.setBackground(getResDrawableId("lib_select_account_pop_window_background"));
                mHiddenSectionPopUp.setListView(getResLayoutId("lib_listview_select_account"));
                mHiddenSectionPopUp.setAdapter(categoryAdapter);
                mHiddenSectionPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row position maps straight into categories because the adapter lists
                        // categoryNames in the same order.
                        selectedCategory = categories.get(position);
                        mHiddenSectionPopUp.hidePopupWindow();
                    }
                });
                // The category is picked from the popup, shown under the title field.
                mHiddenSectionPopUp.showAndHide(themeTitleEdit);
            }
        }
    }

    /**
     * Lists categoryNames in the category popup and highlights the selected one.
     */
    private final class CategoryAdapter extends BaseAdapter {

        public Object getItem(int position) {
            return categoryNames[position];
        }

        public int getCount() {
            return  categoryNames != null && categoryNames.length != 0 ? categoryNames.length : 0;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                v = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_item_theme_category"), null);
                // The name TextView is kept as the row's tag, so recycled rows skip the lookup.
                v.setTag((TextView) v.findViewById(getResViewId("lib_category_name")));
            }

            TextView tv = (TextView) v.getTag();
            String name = categoryNames[position];
            tv.setText(String.valueOf(name));
            // Matched by name, so every category sharing the chosen name is highlighted.
            if (selectedCategory != null && selectedCategory.getName().equals(name)) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }

            return v;
        }
    }
}
