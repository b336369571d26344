/*
 * Builds a dialog-style Fragment screen by wrapping a subclass's view in a title bar and a
 * size-dependent frame, and gives it shared helpers for dialogs, the keyboard, navigation, popups
 * and resources looked up by name. On creation it caches the activity, CorePlatform and the input
 * manager, then calls the onInitData hook. onCreateView inflates an outer root and an inner base
 * layout chosen by mFragmentFlag, and asks onInitView for content to place in content_layout. It
 * then calls onInitViewData, and onActivityCreated calls onInitRequest. When the activity reports
 * a configuration change, open popups, dialogs and the keyboard are closed and, unless disabled,
 * the base layout is rebuilt around save and restore hooks.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.theme.PhotoPicker;
import com.evdavan.sdk.ui.view.AlertDialog;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.ui.view.TitleLayout;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {
    //定义对话框的类型，大对话框，小对话框，接近全屏的大对话框，分享用的小对话框
    protected static final int BIG_FRAGMENT_DIALOG = 0;
    protected static final int SMALL_FRAGMENT_DIALOG = 1;
    protected static final int FULL_FRAGMENT_DIALOG = 2;
    protected static final int SMALL_FRAGMENT_DIALOG_SHARE = 3;

    //软键盘显示和隐藏的flag
    protected static final int SOFT_KEYBOARD_SHOW = 0;
    protected static final int SOFT_KEYBOARD_HIDDEN = 1;

    /**
     * Both are set from getActivity() in onCreate, so they stay null until then; the helpers below
     * that use them assume onCreate has run.
     */
    protected Activity mActivity;// 界面
    public Context mContext;//应用上下文
    protected LayoutInflater mInflater;
    /**
     * Outer container inflated from lib_fragment_base; it is kept across configuration changes and
     * holds only the current base view.
     */
    protected LinearLayout mFragmentRootView;//根View
    /**
     * Size-dependent inner layout holding the title and content_layout; onConfigurationChanged
     * replaces it with a freshly inflated one.
     */
    protected ResizeLayout mFragmentBaseView;

    /**
     * The content_layout frame inside the base view, where the view returned by onInitView is
     * placed.
     */
    protected FrameLayout mContentView;//内容容器

    /**
     * Read by selectFragmentXml each time the base layout is inflated; left unset it is 0, which
     * equals BIG_FRAGMENT_DIALOG.
     */
    protected int mFragmentFlag; //保存所需lib_fragment的类型

    protected TitleLayout mTitleLayout;// 头

    protected String mAccount;
    protected String mCountryId;
    public CorePlatform mCorePlatform;

    /**
     * Created lazily by showProgressDialog and dismissed in onDestroy.
     */
    protected ProgressDialog mDialog;
    /**
     * These hold the most recently shown dialogs, so onConfigurationChanged can dismiss whichever
     * is still open.
     */
    protected AlertDialog mAlertDialog;
    protected AlertDialog mConfirmDialog;

    /**
     * Taken from the resources in onCreate and updated in onConfigurationChanged; updateTitleWidth
     * reads it to pick the title width.
     */
    public int mOrientation;//屏幕方向
    /**
     * Kept from onCreateView so that onConfigurationChanged can inflate a new base layout with the
     * same parent parameters.
     */
    protected ViewGroup mContainer;

    protected InputMethodManager mInputMethodManager;//底层系统组件
    /**
     * When false, onConfigurationChanged rebuilds the base layout; onCreate sets it to false,
     * overriding this initial true.
     */
    private boolean mIsSameLayoutBetweenLandAndPort = true;
    /**
     * Both popups are created lazily by showMenuPopUp and hidden on configuration changes.
     */
    public HiddenPopUp mHiddenSectionPopUp;
    protected HiddenPopUp mHiddenMorePopUp;
    /**
     * If a subclass sets this, onDestroy asks it to remove its photo files.
     */
    public PhotoPicker mPhotoSelector;

    private static final String TAG = "BaseFragment";

    /**
     * 初始化view
     */
    protected abstract View onInitView(View baseview);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.info(TAG, "onCreate");

        // The activity is cached here because later helpers use mContext and mActivity instead of
        // calling getActivity() each time.
        mContext = getActivity();
        mActivity = getActivity();
        mCorePlatform = CorePlatform.getInstance();
        mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mOrientation = getResources().getConfiguration().orientation;

        // This runs before onInitData, so a subclass that wants to keep its layout on rotation
        // must call setIsSameLayoutBetweenLandAndPort(true) in onInitData or later.
        setIsSameLayoutBetweenLandAndPort(false);

        onInitData();
    }

    /**
     * 初始化数据和变量
     */
    protected void onInitData() {

    }

    /**
     * 加载并设置View的数据，这里写UI相关的代码
     */
    protected void onInitViewData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.info(TAG, "onCreateView");
        // The inflater and container are stored so that onConfigurationChanged can inflate a
        // replacement base layout without a new onCreateView.
        mInflater = inflater;
        mContainer = container;
        return initView(inflater, container);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.info(TAG, "onSaveInstanceState");
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        LogUtil.info(TAG, "onViewStateRestored");
    }

    /**
     * 设置Fragment类型
     */
    protected void setFragmentSize(int type) {
        // Takes effect only if called before onCreateView (for example in onInitData), because
        // initView reads the flag once when it inflates.
        this.mFragmentFlag = type;
    }

    /**
     * 隐藏左上方的返回按钮
     */
    protected void hideTitleLeftArrow() {
        // Replaces the listener set by initTitle with null, so a back click no longer reaches
        // onBackPressed.
        mTitleLayout.setReturnListener(null);
    }

    /**
     * 显示实线的underline
     */
    protected void showSolideLine() {
        mTitleLayout.showSolideLine();
    }

    /**
     * 隐藏实线的underline
     */
    protected void hideSolideLine() {
        mTitleLayout.hideSolideLine();
    }

    /**
     * 选择Fragment的布局
     */
    private String selectFragmentXml() {
        String fragmentLayout = null;
        // Maps the flag to a layout name; for example FULL_FRAGMENT_DIALOG (2) gives
        // "lib_fragment_full", while an unknown value such as 7 is logged and left null.
        switch (mFragmentFlag) {
            case BIG_FRAGMENT_DIALOG:
                fragmentLayout = "lib_fragment_big";
                break;
            case SMALL_FRAGMENT_DIALOG:
                fragmentLayout = "lib_fragment_small";
                break;
            case SMALL_FRAGMENT_DIALOG_SHARE:
                fragmentLayout = "lib_fragment_small_share";
                break;
            case FULL_FRAGMENT_DIALOG:
                fragmentLayout = "lib_fragment_full";
                break;
            default:
                Log.e(TAG, "initView: setFragmentSize error, mFragmentFlag is " + mFragmentFlag);
                break;
        }

        // Falls back to the small layout, so an invalid flag still yields a layout to inflate.
        if (fragmentLayout == null) {
            fragmentLayout = "lib_fragment_small";
        }
        return fragmentLayout;
    }

    /**
     * 初始化view
     */
    private View initView(LayoutInflater inflater, ViewGroup container) {
        // The root and the base are inflated separately with attachToRoot false; the base is added
        // to the root below, and the root is what onCreateView returns.
        mFragmentRootView = (LinearLayout) inflater.inflate(getResLayoutId("lib_fragment_base"), container, false);
        mFragmentBaseView = (ResizeLayout) inflater.inflate(getResLayoutId(selectFragmentXml()), container, false);
        // 拦截触摸事件
        mFragmentBaseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that reaches the base view itself, so it
                // does not pass on to whatever lies beneath this fragment.
                return true;
            }
        });

        // Both views are found by resource name at runtime, so the layouts must declare ids named
        // content_layout and lib_title_layout.
        mContentView = (FrameLayout) mFragmentBaseView.findViewById(ResourceHelper.getResourceId(mContext, "content_layout", "id"));
        mTitleLayout = (TitleLayout) mFragmentBaseView.findViewById(getResViewId("lib_title_layout"));
        initTitle();
        // This must come after both views are inflated, because it colors the root and the base;
        // its cast also requires the host activity to be a BaseActivity.
        setBackgroundTransparent();

        // onInitView gets the base view, which already holds content_layout and the title. A null
        // result leaves the children declared in the layout's content_layout untouched.
        View contentView = onInitView(mFragmentBaseView);
        //将contentView添加到content_layout中去
        if (contentView != null) {
            // Clears any children the layout declared in content_layout before adding the
            // subclass's view.
            mContentView.removeAllViews();
            mContentView.addView(contentView);
        }

        if (mFragmentRootView != null) {
            // Ensures the root holds only this base view, whatever lib_fragment_base declared.
            mFragmentRootView.removeAllViews();
            mFragmentRootView.addView(mFragmentBaseView);
        }

        // Runs after the content is attached, so a subclass can fill views found during
        // onInitView.
        onInitViewData();
        return mFragmentRootView;
    }

    /**
     * 初始化主标题
     */
    private void initTitle() {
        // The back arrow goes through onBackPressed, which a subclass can override; by default it
        // goes to BaseActivity.goBack.
        mTitleLayout.setReturnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        updateTitleWidth();
        showSolideLine();
        // Passing false hides the title (GONE) unless a subclass overrides onInitTitle to show it.
        onInitTitle(false);
    }

    private void updateTitleWidth() {
        // Portrait caps the title at 160 dp and any other orientation at 240 dp, converted to
        // pixels by DensityUtil.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mTitleLayout.setTitleMaxWidth(DensityUtil.dpToPx(mContext, 160));
        } else {
            mTitleLayout.setTitleMaxWidth(DensityUtil.dpToPx(mContext, 240));
        }
    }

    protected void onInitTitle(boolean visibity) {
        mTitleLayout.setVisibility(visibity ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.info(TAG, "onActivityCreated");
        // Runs after the activity is created and the view is built, so a subclass can start
        // requests that update views.
        onInitRequest();
    }

    /**
     * 获取初始化数据
     */
    protected void onInitRequest() {
    }

    /**
     * Configuration change之前保存变量
     */
    protected void saveDataBeforeConfigurationChanged() {
    }

    /**
     * Configuration change之后恢复变量数据
     */
    protected void restoreDataFromLastConfiguration() {
    }

    /**
     * 暂时保存Fragment数据
     */
    public void onSaveTempData() {
    }

    /**
     * 恢复Fragment内容数据
     * @return true：有临时数据；false：不存在临时数据
     */
    public boolean onRestoreTempData() {
        // By default no temporary data exists.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is closed before onSaveTempData runs, and photo files are removed
        // last.
        dismissProgressDialog();
        // 保存临时数据
        onSaveTempData();
        this.releaseImages();
    }

    private void releaseImages() {
        // Only acts if a subclass assigned mPhotoSelector.
        if (mPhotoSelector != null) {
            mPhotoSelector.removePhotoFiles();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.debug("ConfigurationChange", "BaseFragment onConfigurationChanged() newConfig=" + newConfig);

        // The new orientation is stored first, because updateTitleWidth and the rebuilt layout
        // both depend on it.
        mOrientation = newConfig.orientation;

        updateTitleWidth();

        // Popups and dialogs anchored to the old layout are closed, so none of them remains on top
        // of the rebuilt views.
        if (mHiddenSectionPopUp != null && mHiddenSectionPopUp.isShowing()) {
            mHiddenSectionPopUp.hidePopupWindow();
        }
        if (mHiddenMorePopUp != null && mHiddenMorePopUp.isShowing()) {
            mHiddenMorePopUp.hidePopupWindow();
        }

        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        // The keyboard is hidden before any views are swapped out.
        hiddenInputKeyboard();

        // By default (false after onCreate) the else branch rebuilds the layout; setting true
        // keeps the current views as they are.
        if (mIsSameLayoutBetweenLandAndPort) {
            // Do nothing
        } else {
            // Keep view data and restore it after configuration changed.
            saveDataBeforeConfigurationChanged();

            // The same layout name is inflated again, so Android's resource system can pick a
            // landscape or portrait variant for the new configuration.
            mFragmentBaseView = (ResizeLayout) mInflater.inflate(getResLayoutId(selectFragmentXml()), mContainer, false);
            mFragmentBaseView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            mContentView = (FrameLayout) mFragmentBaseView.findViewById(ResourceHelper.getResourceId(mContext, "content_layout", "id"));
            mTitleLayout = (TitleLayout) mFragmentBaseView.findViewById(getResViewId("lib_title_layout"));
            initTitle();
            // Here onInitView gets the new base view, just as initView passes its base view.
            View contentView = onInitView(mFragmentBaseView);
            //将contentView添加到content_layout中去
            if (contentView != null) {
                mContentView.removeAllViews();
                mContentView.addView(contentView);
            }

            // The root from onCreateView is reused; only its child is swapped for the new base
            // view.
            if (mFragmentRootView != null) {
                mFragmentRootView.removeAllViews();
                mFragmentRootView.addView(mFragmentBaseView);
            }

            onInitViewData();
            // Restoring after onInitViewData lets the saved values overwrite whatever
            // onInitViewData set.
            restoreDataFromLastConfiguration();
        }
    }

    protected void showAlertDialog(String message, OnClickListener listener) {
        // The dialog style is looked up by name; if no style named LibDialog exists, getIdentifier
        // yields 0.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        alertDialogBuilder.setAlertMessage(message);
        alertDialogBuilder.setTypeValue(AlertDialog.TypeValue.ALERT);
        alertDialogBuilder.setPositiveButton("确定", listener);
        // Each call builds a new dialog and replaces the stored reference, so only the latest one
        // is dismissed on rotation.
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
    }

    protected void showConfirmDialog(String message) {
        // With no listener given, confirming navigates back through goBack().
        showConfirmDialog(message, new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    public void showConfirmDialog(String message, OnClickListener onOkClick) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        alertDialogBuilder.setAlertMessage(message);
        alertDialogBuilder.setPositiveButton("确定", onOkClick);
        alertDialogBuilder.setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Stored so onConfigurationChanged can dismiss it; the cancel button is given an empty
        // listener.
        mConfirmDialog = alertDialogBuilder.create();
        mConfirmDialog.show();
    }

    protected void showConfirmDialog(String message, String okButtonText, OnClickListener onOkListener,
            String cancelButtonText, OnClickListener onCancelListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        alertDialogBuilder.setAlertMessage(message);
        alertDialogBuilder.setPositiveButton(okButtonText, onOkListener);
        alertDialogBuilder.setNegativeButton(cancelButtonText, onCancelListener);
        mConfirmDialog = alertDialogBuilder.create();
        mConfirmDialog.show();
    }

    public void onBackPressed() {
        goBack();
    }

    protected void goBack() {
        goBack(null);
    }

    protected void goBack(Bundle bundle) {
        // Does nothing if the host activity is not a BaseActivity.
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).goBack(bundle);
        }
    }

    protected void finishSelf() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).finishSelf();
        }
    }

    public void finishActivity() {
        // Checks getActivity() rather than mActivity, so this is a no-op once the fragment is
        // detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 前面的fragment返回结果
     */
    protected void onFragmentResult(Bundle bundle) {
    }

    /**
     * 显示或隐藏弹出菜单
     */
    protected void showMenuPopUp(View clickView) {
        // Both popups are created once and reused on later calls.
        if (mHiddenSectionPopUp == null) {
            mHiddenSectionPopUp = new HiddenPopUp(mContext);
        }
        if (mHiddenMorePopUp == null) {
            mHiddenMorePopUp = new HiddenPopUp(mContext);
        }

        // Both popups receive the same anchor view.
        mHiddenSectionPopUp.showAndHide(clickView);
        mHiddenMorePopUp.showAndHide(clickView);
    }

    /**
     * Unlike goBack, this casts without checking, so the host activity must be a BaseActivity.
     */
    public void switchFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
        ((BaseActivity) mActivity).switchFragment(fragmentClass, bundle);
    }

    public void switchFragment(Class<? extends Fragment> fragmentClass, Bundle bundle, int dialogType) {
        ((BaseActivity) mActivity).switchFragment(fragmentClass, bundle, dialogType);
    }

    public void showInputKeyboard() {
        // 显示软键盘
        if (getActivity() != null) {
            // SHOW_FORCED with HIDE_IMPLICIT_ONLY toggles the keyboard open even when the user did
            // not focus a field.
            mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public void hiddenInputKeyboard() {
        // 隐藏软键盘
        if (getActivity() != null && mInputMethodManager.isActive()) {
            // Uses the decor view's window token, so it needs an attached activity; the isActive
            // check skips the call when the input manager is not active.
            mInputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public int getResId(String idString, String defType) {
        Resources res = mContext.getResources();
        // Looks up resources by name in the app's package; getIdentifier returns 0 when no such
        // name exists.
        return res.getIdentifier(idString, defType, mContext.getPackageName());
    }

    protected int getResStyleId(String id) {
        return mContext.getResources().getIdentifier(id, "style", mContext.getPackageName());
    }

    protected float getResDimenId(String id) {
        // Returns the dimension value in pixels, not an id; a missing name makes getDimension
        // throw Resources.NotFoundException.
        return mContext.getResources().getDimension(
                mContext.getResources().getIdentifier(id, "dimen", mContext.getPackageName()));
    }

    protected int getResLayoutId(String id) {
        return mContext.getResources().getIdentifier(id, "layout", mContext.getPackageName());
    }

    public int getResDrawableId(String id) {
        return mContext.getResources().getIdentifier(id, "drawable", mContext.getPackageName());
    }

    protected int getResViewId(String id) {
        return mContext.getResources().getIdentifier(id, "id", mContext.getPackageName());
    }

    protected int getResColorId(String id) {
        // Returns the resolved color value, not an id.
        return mContext.getResources().getColor(
                mContext.getResources().getIdentifier(id, "color", mContext.getPackageName()));
    }

    public int getResAnimId(String id) {
        return mContext.getResources().getIdentifier(id, "anim", mContext.getPackageName());
    }

    public String getResString(String id) {
        return ResourceHelper.getString(mContext, id);
    }

    protected void scrollToTop(final ScrollView scrollView) {
        // The scroll runs on the UI thread 500 ms after posting and moves smoothly to the top-left
        // corner.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 500); // 延迟后滚动到顶部
    }

    protected void setIsSameLayoutBetweenLandAndPort(boolean isSameLayoutBetWeenLandAndPort) {
        this.mIsSameLayoutBetweenLandAndPort = isSameLayoutBetWeenLandAndPort;
    }

    protected void setBackgroundTransparent() {
        setBackgroundTransparent(true);
    }

    protected void setBackgroundNotTransparent() {
        setBackgroundNotTransparent(true);
    }

    protected void setBackgroundHalfTransparent() {
        setBackgroundHalfTransparent(true);
    }

    protected void setBackgroundTransparent(boolean needSetActivityBackground) {
        // The leading byte of each color is alpha; 00 makes it fully transparent. All three
        // variants make the same setBackgroundTransparent call on the activity.
        mFragmentRootView.setBackgroundColor(Color.parseColor("#00555555"));
        mFragmentBaseView.setBackgroundColor(Color.parseColor("#00555555"));
        if (needSetActivityBackground) {
            ((BaseActivity) getActivity()).setBackgroundTransparent();
        }
    }

    protected void setBackgroundNotTransparent(boolean needSetActivityBackground) {
        mFragmentRootView.setBackgroundColor(Color.parseColor("#AA000000"));
        mFragmentBaseView.setBackgroundColor(Color.parseColor("#AA000000"));
        if (needSetActivityBackground) {
            ((BaseActivity) getActivity()).setBackgroundTransparent();
        }
    }

    protected void setBackgroundHalfTransparent(boolean needSetActivityBackground) {
        // Alpha 80 is 128 of 255, about half opaque.
        mFragmentRootView.setBackgroundColor(Color.parseColor("#80000000"));
        mFragmentBaseView.setBackgroundColor(Color.parseColor("#80000000"));
        if (needSetActivityBackground) {
            ((BaseActivity) getActivity()).setBackgroundTransparent();
        }
    }

    protected void dismissProgressDialog() {
        // Only dismisses when the dialog exists and is showing.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    protected void showProgressDialog(String message) {
        // One dialog is reused; repeated calls only change its message and show it if it is
        // hidden.
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
        }
        mDialog.setMessage(message);
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
