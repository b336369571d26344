/*
 * Shows one forum thread in a WebView and lets the user reply with text and photos. ReplyLoadTask
 * fetches replies; the first page is rendered as full HTML by loadThemeHtml, and later pages are
 * appended through the page's fullReplayAdd script using lastReply as the paging cursor.
 * ThemeWebViewClient intercepts pseudo-links in the page to pick a reply target, praise a post,
 * open a profile, load the next page or preview an image. SubmitReplyTask uploads the selected
 * photos, posts the reply, and appends it to both the page and themeData. A Timer and a
 * main-thread Handler drive the delayed return and the scroll-to-bottom, and both are stopped in
 * onDestroy.
 */
package com.evdavan.sdk.ui.theme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.PhotoItem;
import com.evdavan.sdk.bean.PublishLimits;
import com.evdavan.sdk.bean.Reply;
import com.evdavan.sdk.bean.Section;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeData;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.UploadedImage;
import com.evdavan.sdk.manager.CacheManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.ForumHttpTask;
import com.evdavan.sdk.ui.view.CustomPhotoSelectView;
import com.evdavan.sdk.ui.view.CustomWebView;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThemeDetailFragment extends BaseFragment {

  /**
   * Handler message that scrolls the WebView to the bottom; it is sent after a reply is submitted
   * and after a page finishes loading while pendingPageDown is set.
   */
  private static final int MSG_GO_TO_BOTTOM = 100;
  private Section section;
  private Theme theme;
  private ThemeAdapter themeAdapter;
  private PhotoGridAdapter replyAdapter;

  /**
   * Selected state of the camera button, kept across a configuration change and re-applied in
   * restoreDataFromLastConfiguration.
   */
  private boolean savedPictureChecked;

  @ViewId(name = "lib_refresh_textview", type = "id")
  private TextView refreshText;

  @ViewId(name = "lib_goback", type = "id")
  private TextView goBackText;

  @ViewId(name = "lib_title", type = "id")
  private TextView titleText;

  @ViewId(name = "lib_top_more_layout", type = "id")
  private View moreLayout;

  @ViewId(name = "lib_comment_webview", type = "id")
  private volatile CustomWebView webView;

  @ViewId(name = "progress", type = "id")
  private ProgressBar progressBar;

  @ViewId(name = "lib_reply_edit", type = "id")
  EditText replyEdit;

  @ViewId(name = "lib_image_camera", type = "id")
  View cameraView;

  @ViewId(name = "photo_num_tips", type = "id")
  private TextView photoNumTips;

  @ViewId(name = "lib_reply_button", type = "id")
  private Button replyButton;

  @ViewId(name = "lib_image_content", type = "id")
  private CustomPhotoSelectView photoSelectView;

  @ViewId(name = "lib_top_more_framelayout", type = "id")
  FrameLayout moreFrame;

  @ViewId(name = "lib_top_more_linearlayout", type = "id")
  private LinearLayout moreLinear;

  @ViewId(name = "lib_theme_detail_refresh", type = "id")
  private RelativeLayout refreshLayout;

  @ViewId(name = "lib_theme_detail_collect", type = "id")
  private RelativeLayout collectLayout;

  @ViewId(name = "lib_collect_imageview", type = "id")
  ImageView collectImage;

  @ViewId(name = "lib_collect_textview", type = "id")
  TextView collectText;

  @ViewId(name = "lib_theme_detail_desc_order", type = "id")
  private RelativeLayout orderLayout;

  @ViewId(name = "lib_order_imageview", type = "id")
  ImageView orderImage;

  @ViewId(name = "lib_desc_order_textview", type = "id")
  TextView orderText;

  @ViewId(name = "lib_theme_detail_seewho_layout", type = "id")
  private RelativeLayout seeWhoLayout;

  @ViewId(name = "lib_seewho_imageview", type = "id")
  ImageView seeWhoImage;

  @ViewId(name = "lib_seewho_textview", type = "id")
  TextView seeWhoText;

  /**
   * Passed to getThemeReplies together with the main post author's id to filter replies.
   */
  boolean onlyAuthor = false;

  private boolean loaded = true;

  boolean initialized = false;

  // 是否是降序
  boolean descOrder = true;

  /**
   * Total reply pages. 0 means the next successful load adopts the server value, and onSucceed
   * clamps it to at least 1.
   */
  int pageCount;

  /**
   * Page last rendered. 1 makes showReplies load the full thread HTML; higher pages only append
   * replies.
   */
  private int currentPage = 1;

  /**
   * Reply being answered; 0 means the thread itself. It is set from a replyindex link and sent
   * with submitReply.
   */
  private int replyTargetId = 0;

  /**
   * Replaced by a first-page load; later pages and submitted replies are appended to its reply
   * list, so it holds every reply shown.
   */
  ThemeData themeData;
  private PublishLimits replyLimits;

  ArrayList<PhotoItem> photos;

  /**
   * Last reply of the most recent non-empty response, passed as the cursor when loading the next
   * page.
   */
  private Reply lastReply;

  SubmitReplyTask submitTask;

  /**
   * Set after a reply is submitted so that onPageFinished also scrolls down; the handler clears it
   * after scrolling.
   */
  private boolean pendingPageDown = false;

  @Override
  protected void saveDataBeforeConfigurationChanged() {
    // The views are rebuilt after a rotation, so the camera state and draft text are copied out
    // first.
    savedPictureChecked = cameraView.isSelected();
    draftText = replyEdit.getText().toString();
  }

  private String draftText = "";

  @Override
  protected void restoreDataFromLastConfiguration() {
    replyEdit.setText(draftText);
    // Re-renders from the cached themeData instead of reloading from the network.
    showReplies(themeData);

    cameraView.setSelected(savedPictureChecked);

    resetReplyInput();
  }

  @Override
  protected void onInitData() {
    setIsSameLayoutBetweenLandAndPort(false);
    if (getArguments() != null) {
      section = getArguments().getParcelable("subject");
      theme = getArguments().getParcelable("theme");
      theme = Theme.copy(theme);
    }
    themeAdapter = new ThemeAdapter(mContext, theme, mCorePlatform);
    mPhotoSelector = new PhotoPicker(mContext);
    // The adapter and the photos field both take the selector's getPhotos list, which removals and
    // submits then change.
    replyAdapter = new PhotoGridAdapter(mContext, mPhotoSelector.getPhotos());
    photos = mPhotoSelector.getPhotos();
  }

  @Override
  protected View onInitView(View contentView) {
    View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_theme_detail", "layout"), null);
    // Fills every @ViewId field from the inflated layout; nothing below may touch those fields
    // before this call.
    ViewInjector.inject(this, view);

    moreFrame.setVisibility(View.GONE);

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setUseWideViewPort(true);

    webView.setWebViewClient(new ThemeWebViewClient());
    webView.setWebChromeClient(new ThemeChromeClient());
    // A back gesture on the WebView uses one third of the display width as its threshold.
    webView.setGobackWidth(mActivity.getWindowManager().getDefaultDisplay().getWidth() / 3);
    webView.setGoBackListener(new GoBackListener(this));
    webView.setScrollListener(new ScrollListener(this));
    webView.setOnClickListener(new WebViewClickListener(this));

    replyAdapter.setOnRemoveListener(new PhotoRemoveListener(this));

    photoSelectView.setAdapter(replyAdapter);
    photoSelectView.setPhotoSelectListener(mPhotoSelector);
    photoSelectView.setOnItemClickListener(new PhotoItemClickListener(this));

    goBackText.setOnClickListener(new GoBackButtonListener(this));
    refreshLayout.setOnClickListener(new RefreshClickListener(this));
    moreLayout.setOnClickListener(new MoreToggleListener(this));
    cameraView.setOnClickListener(new CameraClickListener(this));
    replyButton.setOnClickListener(new ReplyClickListener(this));
    moreFrame.setOnClickListener(new MoreFrameClickListener(this));

    collectLayout.setOnClickListener(new CollectClickListener(this));
    orderLayout.setOnClickListener(new OrderClickListener(this));
    seeWhoLayout.setOnClickListener(new OnlyAuthorClickListener(this));
    replyEdit.setOnClickListener(new EditClickListener(this));
    return view;
  }

  @Override
  protected void onInitViewData() {
    seeWhoText.setText(getResString("lib_theme_only_author"));
    refreshText.setText(getResString("lib_theme_refresh_card"));
    collectText.setText(getResString("lib_theme_save_card"));
    orderText.setText(getResString("lib_theme_reverse_order_view"));
    ((TextView) cameraView).setText(getResString("lib_picture"));
    replyEdit.setHint(getResString("lib_reply_subject"));
    replyButton.setText(getResString("lib_reply"));
  }

  @Override
  public void onBackPressed() {
    // An open more panel is closed first; only a second back press checks for a draft.
    if (moreFrame.getVisibility() == View.VISIBLE) {
      moreFrame.setVisibility(View.GONE);
    } else if (((photos != null && (cameraView.isSelected() ? photos != null && photos.size() > 1 : photos != null && !photos.isEmpty()))
            || !TextUtils.isEmpty(replyEdit.getText().toString()))) {
      showConfirmDialog(getResString("ThemeDetailFragment_20"));
    } else {
      goBack();
    }
  }

  final void resetReplyTarget() {
    replyTargetId = 0;
    // Also restores the default hint, which a reply target replaces with the target author's name.
    replyEdit.setHint(getResString("ThemeDetailFragment_7"));
  }

  void refreshPhotos(boolean animated) {
    updatePhotoCountTips();
    photoSelectView.refreshLayout(animated);
  }

  private void updatePhotoCountTips() {
    // INVISIBLE rather than GONE keeps the badge's space in the layout when there are no photos.
    if (photos.size() > 0) {
      photoNumTips.setVisibility(View.VISIBLE);
      photoNumTips.setText(photos.size() + "");
    } else {
      photoNumTips.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  protected void onInitRequest() {
    super.onInitRequest();
    new LoadThemeTask(this).execute();
  }

  /**
   * Returns false and shows a toast for empty text, for a length outside the limits, or when GBK
   * encoding fails.
   */
  boolean checkReplyLength(String reply) {
    boolean ok = true;
    if (!TextUtils.isEmpty(reply)) {
      // Limits are created and loaded on the first check and then reused.
      if (replyLimits == null) {
        replyLimits = new PublishLimits();
        replyLimits.init();
        replyLimits.load();
      }
      try {
        // Length is counted in GBK bytes, so a Chinese character counts 2 and an ASCII character
        // 1; for example, two Chinese characters followed by "ab" measure 6. Lengths equal to
        // either limit pass.
        int replyLength = reply.getBytes("GBK").length;
        if (replyLength < replyLimits.getMinLength()) {
          ToastUtil.show(mContext, String.format(getResString("ThemeDetailFragment_11"), replyLimits.getMinLength()));
          ok = false;
        } else if (replyLength > replyLimits.getMaxLength()) {
          ToastUtil.show(mContext, String.format(getResString("ThemeDetailFragment_12"), replyLimits.getMaxLength()));
          ok = false;
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        ok = false;
      }
    } else {
      ok = false;
      ToastUtil.show(mContext, getResString("ThemeDetailFragment_13"));
    }
    return ok;
  }

  /**
   * Loads one page of replies. The no-argument constructor marks an initial load that replaces
   * themeData; the page constructor appends to it. Subclasses supply onReplyLoaded, which runs
   * after a successful load.
   */
  abstract class ReplyLoadTask extends ForumHttpTask {

    private List<Reply> replies;
    private int page = 1;
    private boolean initialLoad = true;

    public ReplyLoadTask() {
      super(ThemeDetailFragment.this.mContext, getResString("ThemeDetailFragment_19"));
    }

    public ReplyLoadTask(int page) {
      super(ThemeDetailFragment.this.mContext, getResString("ThemeDetailFragment_19"));
      this.page = page;
      this.initialLoad = false;
    }

    @Override
    protected Object doInBackground(Object... objects) {
      ApiClient apiClient = new ApiClient(mContext);
      ApiResponse<ThemeData> rlt = null;
      // Empty unless a main reply is known; the server uses it with onlyAuthor to filter replies.
      String userId = "";
      if (themeData != null) {
        if (themeData.getMainReply() != null) {
          userId = themeData.getMainReply().getAuthorId() + "";
        }
      }
      if (initialLoad) {
        rlt = apiClient.getThemeReplies(theme.getId(), descOrder, onlyAuthor, userId, null);
      } else if (themeData != null && themeData.getReplies() != null) {
        rlt = apiClient.getThemeReplies(theme.getId(),
                descOrder, onlyAuthor, userId, ThemeDetailFragment.this.lastReply);
      }
      return rlt;
    }

    @Override
    protected final boolean isNetworkUnavailable() {
      // Cancels silently once the activity is gone, without calling onFailed, so no dialog or
      // navigation touches a dead screen.
      if (getActivity() == null || getActivity().isFinishing()) {
        cancel(true);
        return true;
      }
      if (!NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
        cancel(true);
        // Offline is treated as a failure, which schedules the return when no thread data is
        // loaded.
        onFailed(null);
        return true;
      } else {
        return super.isNetworkUnavailable();
      }
    }

    @Override
    protected final void onCancelRequest() {
      scheduleGoBack();
    }

    @Override
    protected final void onSucceed(ApiResponse apiResponse) {
      ThemeData themeData = (ThemeData) apiResponse.getData();
      ThemeDetailFragment.this.theme.update(themeData.getTheme());
      replies = themeData.getReplies();
      if (ThemeDetailFragment.this.section == null) {
        Section section = new Section();
        section.setId(themeData.getSectionId());
        section.setName(themeData.getSectionName());
        ThemeDetailFragment.this.section = section;
      }
      // Only the first response after a reset sets the page count, so appended pages cannot change
      // it.
      if (ThemeDetailFragment.this.pageCount == 0) {
        ThemeDetailFragment.this.pageCount = themeData.getPageCount();
      }
      if (ThemeDetailFragment.this.pageCount <= 0) {
        ThemeDetailFragment.this.pageCount = 1;
      }
      // An empty response keeps the previous cursor rather than clearing it.
      ThemeDetailFragment.this.lastReply = themeData.getReplies() != null && !themeData.getReplies().isEmpty()
              ? themeData.getReplies().get(themeData.getReplies().size() - 1) : ThemeDetailFragment.this.lastReply;
      // Appends into the fragment's themeData, not the local one that shadows it, which only holds
      // this response.
      if (!initialLoad && replies != null) {
        ThemeDetailFragment.this.themeData.getReplies().addAll(replies);
      } else {
        ThemeDetailFragment.this.themeData = themeData;
        if (themeData.isCollected()) {
          collectImage.setSelected(true);
          collectText.setText(getResString("lib_theme_has_saved"));
        }
      }
      // Checked on the fragment's accumulated data. A page not marked last is rendered; otherwise
      // scheduleGoBack runs instead.
      if (!ThemeDetailFragment.this.themeData.isLastPage()) {
        // currentPage is updated before showReplies because showReplies branches on it.
        ThemeDetailFragment.this.currentPage = page;
        showReplies(themeData);
      } else {
        scheduleGoBack();
      }
      onReplyLoaded();
    }

    @Override
    protected void onFailed(ApiResponse apiResponse) {
      super.onFailed(apiResponse);
      scheduleGoBack();
    }

    /**
     * Schedules goBack after 500 ms, only while the fragment is attached and no thread data is
     * loaded or the data is marked last page.
     */
    private void scheduleGoBack() {
      // After onDestroy the timer is cancelled and the page is gone, so nothing is scheduled.
      if (isAdded() && (ThemeDetailFragment.this.themeData == null || ThemeDetailFragment.this.themeData.isLastPage())) {
        timer.schedule(goBackTask, 500);
      }
    }

    abstract void onReplyLoaded();
  }

  /**
   * Slides the more panel in from the top right and out again over 300 ms. RELATIVE_TO_SELF 1.0
   * and -1.0 offset the panel by its own full width and height.
   */
  protected final void toggleMorePanel() {
    Animation showMore = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
    showMore.setDuration(300);
    Animation hideMore = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
    hideMore.setDuration(300);

    // The frame's visibility changes at once; only the inner layout is animated.
    if (moreFrame.getVisibility() == View.GONE || moreFrame.getVisibility() == View.INVISIBLE) {
      moreFrame.setVisibility(View.VISIBLE);
      moreLinear.startAnimation(showMore);
    } else {
      moreFrame.setVisibility(View.GONE);
      moreLinear.startAnimation(hideMore);
    }
  }

  private Timer timer = new Timer();

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stopping the timer and clearing the handler keeps a pending goBack or page-down from running
    // after destruction.
    timer.cancel();
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * Timer tasks run on the timer's own thread, so goBack is posted to the handler instead of being
   * called directly.
   */
  private TimerTask goBackTask = new TimerTask() {
    @Override
    public void run() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          goBack();
        }
      });
    }
  };

  /**
   * Later pages append only the new replies, with the offset of their first reply in the full
   * list. For example, with 30 stored replies after appending 10, the new replies start at index
   * 20.
   */
  private void showReplies(ThemeData themeData) {
    if (currentPage == 1) {
      loadThemeHtml(themeData);
    } else {
      List<Reply> replies = ThemeDetailFragment.this.themeData.getReplies();
      addReplyScript(currentPage, pageCount, ThemeAdapter.buildReplyHtml(themeData.getReplies(), replies.size() - themeData.getReplies().size()));
    }
  }

  final class ThemeWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the page's next button while currentPage is below the total page count; for example,
     * page 2 of 3 shows it.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      progressBar.setVisibility(View.INVISIBLE);
      if (themeData != null && currentPage < themeData.getPageCount()) {
        runJavascript("javascript:nextBtnShow();");
      } else {
        runJavascript("javascript:nextBtnHide();");
      }
      if (pendingPageDown) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            // Retries every 200 ms until the content has a height, because scrolling an empty page
            // has no effect; then it scrolls after another 500 ms.
            if (webView.getContentHeight() == 0) {
              handler.postDelayed(this, 200);
              return;
            }
            handler.sendEmptyMessageDelayed(MSG_GO_TO_BOTTOM, 500);
          }
        });
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      try {
        // Decoding first lets the regexes below match links whose characters were percent-encoded.
        url = URLDecoder.decode(url, "utf-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      if (url.contains("http://replyindex=")) {
        try {
          // Group 1 is the reply index, without its optional minus sign, and group 2 is the type;
          // a link ending in replyindex=3&&type=2 gives index 3 and type 2, which selects
          // getOtherReplies().get(3).
          List<String> list = extractRegex("(?<=http://replyindex=)-?(\\d+?)&&type=(\\d+?)", url);
          // Two items means exactly one match; anything else is ignored.
          if (list.size() == 2) {
            Reply reply;
            // Type 1 selects the main post, 2 the other-replies list, and any other value the
            // regular reply list.
            switch (Integer.parseInt(list.get(1))) {
              case 1:
                reply = themeData.getMainReply();
                break;
              case 2:
                reply = themeData.getOtherReplies().get(Integer.parseInt(list.get(0)));
                break;
              default:
                reply= themeData.getReplies().get(Integer.parseInt(list.get(0)));
                break;
            }
            replyTargetId = reply.getId();
            // Choosing the main post restores the default hint; choosing any other reply puts its
            // author's name in the hint.
            if (themeData!= null && replyTargetId == themeData.getMainReply().getId()) {
              replyEdit.setHint(getResString("ThemeDetailFragment_7"));
            } else {
              replyEdit.setHint(String.format(getResString("ThemeDetailFragment_6"), reply.getAuthorName()));
            }
            replyEdit.requestFocus();
            // Focusing the field and opening the keyboard lets the user type the targeted reply at
            // once.
            mInputMethodManager.showSoftInput(replyEdit, 0);
          }
        } catch (NumberFormatException e) {
          LogUtil.e("ThemeDetailFragment", "error when try to jump to url:" + url + "\n, error:" + e.getMessage());
          Toast.makeText(mContext, getResString("ThemeDetailFragment_8"), Toast.LENGTH_SHORT).show();
        }
      }else if (url.contains("http://praiseindex")) {
        // The type sent with a praise starts at 2 (other replies) and becomes 1 for the main post
        // or 3 for a regular reply.
        int type = 2;
        try {
          List<String> list = extractRegex("(?<=http://praiseindex=)-?(\\d+?)&&type=(\\d+?)", url);
          if (list.size() == 2) {
            Reply reply;
            switch (Integer.parseInt(list.get(1))) {
              case 1:
                reply = themeData.getMainReply();
                type = 1;
                break;
              case 2:
                reply = themeData.getOtherReplies().get(Integer.parseInt(list.get(0)));
                break;
              default:
                reply= themeData.getReplies().get(Integer.parseInt(list.get(0)));
                type = 3;
                break;
            }
            int praiseId = reply.getId();
            new PraiseTask(praiseId, type).execute();
          }
        } catch (NumberFormatException e) {
          LogUtil.e("ThemeDetailFragment", "error when try to jump to url:" + url + "\n, error:" + e.getMessage());
          Toast.makeText(mContext, getResString("ThemeDetailFragment_8"), Toast.LENGTH_SHORT).show();
        }
      } else if (url.contains("http://imageindex=")) {
        try {
          HashMap<String, String> params = ResourceHelper.buildUidParams(mContext);
          params.put("loc", "ThemeDetailFragment");
          Analytics.init();
          // Records a pressAvatar event tagged with this screen before opening the profile.
          Analytics.track(mContext, "pressAvatar", params);
          String uid = StringUtil.extractFirst("(?<=http://imageindex=)-?\\d+(?>=/)?", url);
          Bundle args = new Bundle();
          // A non-numeric uid throws NumberFormatException, which is caught below and shown as a
          // toast.
          args.putLong("uid", Long.parseLong(uid));
          switchFragment(UserProfileFragment.class, args);
        } catch (NumberFormatException e) {
          LogUtil.e("ThemeDetailFragment", "error when try to jump to url:" + url + "\n, error:" + e.getMessage());
          Toast.makeText(mContext, getResString("ThemeDetailFragment_8"), Toast.LENGTH_SHORT).show();
        }
      } else if (url.contains("type=nextpage")) {
        // Fetches the page after the current one, using lastReply as the cursor.
        new ReplyLoadTask(currentPage + 1) {
          @Override
          void onReplyLoaded() {
          }
        }.execute();
      } else if (url.contains("http://imageurl=")) {
        // Takes everything after the first '=', so the image address may contain its own '='
        // characters.
        String path = url.substring(url.indexOf('=') + 1);
        // Restores the missing colon after http in addresses that arrive without it.
        if (path.startsWith("http//")) {
          path = path.replaceFirst("http//", "http://");
        }
        Bundle args = ImagePreviewFragment.createArguments(ImagePreviewFragment.Source.NETWORK);
        args.putString("BITMAP_PATH", path);
        switchFragment(ImagePreviewFragment.class, args);
      } else if (url.contains("http://")) {
        Uri uri = Uri.parse(url);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Any other web link opens in an external viewer instead of inside this WebView.
        startActivity(viewIntent);
      }
      return true;
    }

    /**
     * Case-insensitive; each match adds its two groups in order, so the list size is twice the
     * number of matches.
     */
    private List<String> extractRegex(String theme, String string) {
      List<String> result = new ArrayList<String>();
      Pattern pattern = Pattern.compile(theme, Pattern.CASE_INSENSITIVE);
      Matcher matcher = pattern.matcher(string);
      while (matcher.find()) {
        result.add(matcher.group(1));
        result.add(matcher.group(2));
      }
      return result;
    }
  }

  private final class ThemeChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
      builder2.setTitle(getResString("ThemeDetailFragment_9"))
              .setMessage(message)
              .setPositiveButton(getResString("ThemeDetailFragment_10"), null);
      builder2.create().show();
      result.confirm();
      return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setTitle(getResString("ThemeDetailFragment_9"))
              .setMessage(message)
              .setPositiveButton(getResString("ThemeDetailFragment_10"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  result.confirm();
                }
              });
      return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
      return super.onJsPrompt(view, url, message, defaultValue, result);
    }
  }

  /**
   * Sets the title from the section's name, which onSucceed fills from the response when no
   * section was passed in. Empty HTML leaves both the page and the title unchanged.
   */
  private void loadThemeHtml(ThemeData themeData) {
    if (currentPage == 1) {
      String html = ThemeAdapter.buildThemeHtml(themeData);
      if (!TextUtils.isEmpty(html)) {
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        titleText.setText(section.getName());
      }
    }
  }

  private void addReplyScript(int page, int totalPage, String reply_html) {
    // The HTML goes inside a single-quoted JavaScript string, so line breaks and backspaces are
    // removed and single quotes are escaped.
    reply_html = reply_html.replace("\r", "").replace("\n", "").replace("\b", "").replace("'", "\\'");
    // The second argument is true when this page is the last; for example, page 3 of 3 passes
    // true.
    runJavascript("javascript:fullReplayAdd('" + reply_html + "'," + (page >= totalPage) + ")");
  }

  @SuppressLint("NewApi")
  private void runJavascript(String script) {
    // Below KitKat a javascript: URL is loaded; newer versions use evaluateJavascript, with no
    // callback for the result.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      webView.loadUrl(script);
    } else {
      webView.evaluateJavascript(script, null);
    }
  }

  private Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      switch (message.what) {
        case MSG_GO_TO_BOTTOM:
          // pageDown(true) jumps to the bottom of the content.
          webView.pageDown(true);
          pendingPageDown = false;
          break;
      }
      return false;
    }
  });

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes the camera or gallery result to the photo selector, then redraws the grid with
    // animation.
    mPhotoSelector.onActivityResult(requestCode, data);
    refreshPhotos(true);
  }

  /**
   * Uploads each selected photo and keeps the id of every upload that returns code 0 and an id
   * above 0; failed uploads are skipped. It then submits the text with replyTargetId and those
   * ids.
   */
  final class SubmitReplyTask extends ForumHttpTask {

    private String content;
    private ArrayList<Reply> replies;

    public SubmitReplyTask(String content) {
      super(ThemeDetailFragment.this.mContext, getResString("ThemeDetailFragment_14"));
      this.content = content;
    }

    @Override
    protected final void onPreExecute() {
      super.onPreExecute();
      // Clears the fragment's reference once the task starts, so ReplyClickListener finds it null
      // afterwards.
      ThemeDetailFragment.this.submitTask = null;
    }

    @Override
    protected final Object doInBackground(Object... objects) {
      ApiClient apiClient = new ApiClient(mContext);
      ArrayList<Integer> photos = new ArrayList<Integer>();
      if (ThemeDetailFragment.this.mPhotoSelector.getPhotos() != null && !ThemeDetailFragment.this.mPhotoSelector.getPhotos().isEmpty()) {
        for (PhotoItem photo : ThemeDetailFragment.this.mPhotoSelector.getPhotos()) {
          ApiResponse<UploadedImage> result = apiClient.uploadImage(photo.getPath());
          if (result.getCode() == 0) {
            UploadedImage uploadedImage = result.getData();
            if (uploadedImage != null && uploadedImage.getId() > 0) {
              photos.add(uploadedImage.getId());
            }
          }
        }
      }
      return apiClient.submitReply(theme.getId(), content, replyTargetId, photos);
    }

    @Override
    protected final void onSucceed(ApiResponse apiResponse) {
      // The new reply is labelled as the user's own before it is rendered.
      Reply reply = (Reply) apiResponse.getData();
      if (reply != null) {
        reply.markAsMine();
        reply.setLabel(getResString("lib_theme_my_reply"));
        replies = new ArrayList<Reply>();
        replies.add(reply);
      }
      pendingPageDown = true;
      // Offset 0 is passed because the rendered list holds only this reply.
      addReplyScript(currentPage, pageCount, ThemeAdapter.buildReplyHtml(replies, 0));
      // Scrolls once directly, and pendingPageDown scrolls again if the page reloads.
      handler.sendEmptyMessageDelayed(MSG_GO_TO_BOTTOM, 500);
      runJavascript("javascript:commentCountPlus();");
      resetInput();
      // The reply is also stored in themeData, so a rotation re-renders it.
      if (themeData.getReplies() == null) {
        List<Reply> replies = new ArrayList<Reply>();
        replies.add(reply);
        themeData.setReplies(replies);
      } else {
        themeData.getReplies().add(reply);
      }
      ToastUtil.show(mContext, getResString("ThemeDetailFragment_16"));
      // Flags the shared cache for refresh, so other screens reload their lists.
      CacheManager.getInstance().setNeedRefresh(true);
    }

    private void resetInput() {
      resetReplyTarget();
      replyEdit.setText("");
      clearPhotos();
    }


    @Override
    protected final void onFailed(ApiResponse apiResponse) {
      // Only this code clears the input and shows the server's message; any other failure keeps
      // the draft for another try.
      if (apiResponse.getCode() == 101245) {
        resetInput();
        ToastUtil.show(mContext, apiResponse.getErrorMessage(mContext));
      }
    }

    private void clearPhotos() {
      // Empties the same list that the photo grid shows.
      photos.clear();
      cameraView.setSelected(false);
      resetReplyInput();
    }
  }

  final void resetReplyInput() {
    // The keyboard is hidden while the photo panel is selected, so the two do not take the screen
    // together.
    if (cameraView.isSelected()) {
      hiddenInputKeyboard();
    }
    photoSelectView.resetLayout(cameraView);
    updatePhotoCountTips();
  }

  /**
   * Not final, so CollectAndMarkTask can extend it. This base class only sends the request and
   * shows a success toast.
   */
  class CollectThemeTask extends ForumHttpTask {

    CollectThemeTask() {
      super(ThemeDetailFragment.this.mContext, getResString("ThemeDetailFragment_17"));
    }

    @Override
    protected Object doInBackground(Object... objects) {
      ApiClient apiClient = new ApiClient(mContext);
      return apiClient.collectTheme(theme.getId());
    }

    @Override
    protected void onSucceed(ApiResponse apiResponse) {
      ToastUtil.show(mContext, getResString("ThemeDetailFragment_18"));
    }
  }

  /**
   * Praises a post or reply by id. On success it updates the count in the page: type 1 is sent as
   * post and any other type as comment.
   */
  private final class PraiseTask extends ForumHttpTask {

    private final int praiseType;
    private final int praiseId;

    public PraiseTask(int id, int type) {
      super(ThemeDetailFragment.this.mContext, ResourceHelper.getString(ThemeDetailFragment.this.mContext, "lib_theme_is_praising"));
      praiseId = id;
      praiseType = type;
    }

    @Override
    protected final Object doInBackground(Object... objects) {
      ApiClient apiClient = new ApiClient(mContext);
      return apiClient.praise(theme.getId() + "", praiseId + "");
    }

    @Override
    protected final void onSucceed(ApiResponse apiResponse) {
      super.onSucceed(apiResponse);
      String postOrContent = praiseType == 1 ? "post" : "comment";
      runJavascript("javascript:" + "praisePlus(" + "'" + praiseId + "'" + "," + "'" + postOrContent + "'" + ")");
    }

    @Override
    protected final void onFailed(ApiResponse apiResponse) {
      super.onFailed(apiResponse);
      // On failure the response data is shown as the toast text.
      ToastUtil.show(mContext, (String) apiResponse.getData());
    }
  }
}
