/*
 * Dialog fragment that shows a web page with a nav bar, a thin progress bar and an error view laid
 * over the WebView, all built in code in onCreateView. setConfig must be called before show; if
 * the system recreates the fragment without a config, onCreate dismisses it and the other
 * lifecycle methods return early. WebView events go to the WebViewBridgeManager singleton, which
 * is initialized with this dialog and released when the view is destroyed. The url field follows
 * the page being loaded, updated both by loadUrl and by onPageStarted, and refresh, retry and
 * open-in-browser all read it. Closing through close or through a cancel releases the console
 * manager and notifies the config's close listener.
 */
package com.tortatix.activity.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brimemex.tool.console.manager.ConsoleManager;
import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.jsbridge.WebViewBridgeManager;
import com.tortatix.activity.manager.DisplayHelper;
import com.tortatix.activity.manager.ResourceHelper;
import com.tortatix.activity.util.UrlUtils;

/**
 * 在 WebView 中显示活动页面的对话框：导航栏（后退、前进、刷新、浏览器打开、关闭）、进度条、
 * 页面和加载失败时的错误页。大小和位置取自 {@link ActivityConfig}，页面通过 "sdkweb" 桥调用 native。
 */
public class ActivityDialog extends DialogFragment {

  private static final String KEY_URL = "url";

  /**
   * Set through setConfig and not stored in the arguments, so it is null after system recreation,
   * which several methods check for.
   */
  private ActivityConfig config;
  /**
   * True from show until onDismiss; isShowing reports it.
   */
  private boolean showing;
  /**
   * The last URL requested or started, so after navigating inside the page, refresh and retry act
   * on the newer page.
   */
  private String url;
  private WebView webView;
  private ProgressBar progressBar;
  private View errorView;
  private TextView errorTip;

  public static ActivityDialog newInstance(String url) {
    Bundle args = new Bundle();
    args.putString(KEY_URL, url);
    ActivityDialog dialog = new ActivityDialog();
    dialog.setArguments(args);
    return dialog;
  }

  public void setConfig(ActivityConfig config) {
    this.config = config;
  }

  public boolean isShowing() {
    return showing;
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    // Set before super.show, so isShowing is already true while the fragment transaction is
    // pending.
    showing = true;
    super.show(manager, tag);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // STYLE_NO_TITLE removes the dialog title, leaving the custom nav bar at the top.
    setStyle(STYLE_NO_TITLE, 0);
    if (config == null) {
      // Restored by the system without the config set at show time: remove it, showing nothing.
      setShowsDialog(false);
      // onCreateView and onStart then return early because the config is null.
      dismissAllowingStateLoss();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Matches the dismissal in onCreate: no views are built without a config.
    if (config == null) {
      return null;
    }
    final Context context = getActivity();
    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);
    // -1 means no background image is configured, and the solid color is used instead.
    if (config.mBgImage != -1) {
      root.setBackgroundResource(config.mBgImage);
    } else {
      root.setBackgroundColor(config.mBgColor);
    }

    LinearLayout nav = new LinearLayout(context);
    addNavButton(nav, ResourceHelper.getNavBackId(context), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Back moves only within the WebView history; on the first page it shows a toast and does
        // not close the dialog.
        if (webView.canGoBack()) {
          webView.goBack();
        } else {
          toast("pw_act_web_first_page");
        }
      }
    });
    addNavButton(nav, ResourceHelper.getNavForwardId(context), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (webView.canGoForward()) {
          webView.goForward();
        } else {
          toast("pw_act_web_last_page");
        }
      }
    });
    addNavButton(nav, ResourceHelper.getNavRefreshId(context), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Refresh goes through loadUrl rather than reload, so the scheme, domain and network
        // checks run again and can show the error view.
        loadUrl(url);
      }
    });
    addNavButton(nav, ResourceHelper.getNavOpenId(context), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only http URLs are handed to an external browser; for others the button does nothing.
        if (UrlUtils.isHttpUrl(url)) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
      }
    });
    addNavButton(nav, ResourceHelper.getNavCloseId(context), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        close();
      }
    });
    // The nav bar is 40dp tall, and addNavButton gives each button an equal share of its width.
    root.addView(nav, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));

    progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    // The horizontal ClipDrawable anchored left shows only the progress share of the rounded
    // drawable; for example, progress 40 of max 100 shows its left 40%.
    progressBar.setProgressDrawable(new ClipDrawable(
        ResourceHelper.createRoundRectDrawable(context), Gravity.LEFT, ClipDrawable.HORIZONTAL));
    progressBar.setMax(100);
    root.addView(progressBar,
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(3)));

    FrameLayout content = new FrameLayout(context);
    webView = new WebView(context);
    content.addView(webView);
    errorView = createErrorView(context);
    content.addView(errorView);
    // Height 0 with weight 1 gives the content the remaining height; the error view is added after
    // the WebView, so it covers the page when visible.
    root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        // The bar hides at 100 and shows again when a new load reports lower progress.
        progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
      }
    });
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
        super.onPageStarted(view, pageUrl, favicon);
        // Keeps url in step with redirects and link clicks, so refresh and open-in-browser act on
        // the page actually shown.
        url = pageUrl;
        WebViewBridgeManager.getInstance().onPageStarted(view, pageUrl, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String pageUrl) {
        super.onPageFinished(view, pageUrl);
        WebViewBridgeManager.getInstance().onPageFinished(view, pageUrl);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
        // Both overloads hand the decision to the bridge, covering the older and newer WebView
        // callbacks.
        return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, pageUrl);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, request);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request,
          WebResourceError error) {
        super.onReceivedError(view, request, error);
        WebViewBridgeManager.getInstance().onReceivedError(view, request, error);
        // Only a main-frame failure replaces the page with the error view; failed subresources are
        // only reported to the bridge.
        if (request.isForMainFrame()) {
          showError("pw_act_net_error_tip");
        }
      }
    });
    // The bridge is initialized before the first load, so it receives the callbacks of the first
    // page.
    WebViewBridgeManager.getInstance().init(webView, config, this);
    // The first load uses the URL from the arguments, not the url field.
    loadUrl(getArguments().getString(KEY_URL));
    return root;
  }

  @Override
  public void onStart() {
    super.onStart();
    if (config == null) {
      return;
    }
    // onStart runs after the dialog window exists; the transparent background drops the default
    // frame, so only the root background shows.
    Window window = getDialog().getWindow();
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // mWidth and mHeight go straight to setLayout, so they are pixel sizes or the MATCH_PARENT or
    // WRAP_CONTENT constants.
    window.setLayout(config.mWidth, config.mHeight);
    // Positioning applies when either coordinate is set, and an unset -1 is clamped to 0; for
    // example, mX = -1 and mY = 200 puts the window at the left edge, 200px from the top.
    if (config.mX != -1 || config.mY != -1) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.gravity = Gravity.TOP | Gravity.LEFT;
      params.x = Math.max(config.mX, 0);
      params.y = Math.max(config.mY, 0);
      window.setAttributes(params);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every activity result is handed to the bridge singleton.
    WebViewBridgeManager.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // A cancel from the back key or an outside touch sends the same close notification as the
    // close button.
    super.onCancel(dialog);
    onWebClose();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Cleared on every dismissal, whether it comes from close, a cancel or the null-config path.
    showing = false;
    super.onDismiss(dialog);
  }

  @Override
  public void onDestroyView() {
    // webView is null when onCreateView returned early, so the bridge is released and the WebView
    // destroyed only when a view was built.
    if (webView != null) {
      WebViewBridgeManager.getInstance().release();
      webView.destroy();
    }
    super.onDestroyView();
  }

  /**
   * 关闭页面并通知游戏
   */
  public void close() {
    // A plain dismiss does not trigger onCancel, so onWebClose runs only once on this path;
    // allowing state loss lets close run from page callbacks after the state is saved.
    dismissAllowingStateLoss();
    onWebClose();
  }

  /**
   * 在页面中打开链接：链接不合法、不在安全域名中或没有网络时显示错误页
   */
  public void loadUrl(String pageUrl) {
    // url is stored before the checks, so retry uses the same address even when it was rejected.
    url = pageUrl;
    // The checks run in order: http scheme, then the config's security domains, then connectivity,
    // and the first one that fails chooses the tip shown.
    if (!UrlUtils.isHttpUrl(pageUrl)) {
      showError("pw_act_domain_invalid");
    } else if (!UrlUtils.isAllowedUrl(pageUrl, config.mWebSecurityDomains)) {
      showError("pw_act_security_domain_tip");
    } else if (!UrlUtils.isNetworkAvailable(getActivity())) {
      showError("pw_act_net_error");
    } else {
      // Hides any earlier error before loading; a main-frame failure can bring it back through
      // onReceivedError.
      errorView.setVisibility(View.GONE);
      webView.loadUrl(pageUrl);
    }
  }

  private void onWebClose() {
    // The console manager is released before the host is told, and the close listener is optional.
    ConsoleManager.getInstance().release();
    if (config.mOnWebCloseListener != null) {
      config.mOnWebCloseListener.onWebClose();
    }
  }

  private View createErrorView(Context context) {
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER);
    layout.setBackgroundColor(Color.WHITE);
    // Starts hidden; showError makes it visible and a successful check in loadUrl hides it.
    layout.setVisibility(View.GONE);

    ImageView image = new ImageView(context);
    // -1 selects the default error image from ResourceHelper.
    image.setImageResource(config.mErrorImage != -1
        ? config.mErrorImage : ResourceHelper.getNetErrorId(context));
    layout.addView(image);

    errorTip = new TextView(context);
    errorTip.setTextColor(ResourceHelper.getNetErrorTipColor(context));
    errorTip.setPadding(0, dp(8), 0, dp(8));
    layout.addView(errorTip);

    TextView retry = new TextView(context);
    retry.setText(ResourceHelper.getString(context, "pw_act_net_error_retry"));
    int retryId = ResourceHelper.getNetErrorRetryId(context);
    // The retry background is applied only when the looked-up id is positive.
    if (retryId > 0) {
      retry.setBackgroundResource(retryId);
    }
    retry.setPadding(dp(16), dp(8), dp(16), dp(8));
    retry.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Retry reloads the last URL tried, through the same checks as any load.
        loadUrl(url);
      }
    });
    layout.addView(retry);

    TextView close = new TextView(context);
    close.setText(ResourceHelper.getString(context, "pw_act_net_error_close"));
    close.setPadding(dp(16), dp(16), dp(16), dp(8));
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        close();
      }
    });
    layout.addView(close);
    return layout;
  }

  private void showError(String tipKey) {
    // The tip text is looked up by resource name each time an error is shown.
    errorTip.setText(ResourceHelper.getString(getActivity(), tipKey));
    errorView.setVisibility(View.VISIBLE);
  }

  private void addNavButton(LinearLayout nav, int drawableId, View.OnClickListener listener) {
    ImageView button = new ImageView(getActivity());
    button.setImageResource(drawableId);
    button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    button.setOnClickListener(listener);
    // Width 0 with weight 1 splits the bar equally; five buttons each get a fifth.
    nav.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
  }

  private void toast(String key) {
    Toast.makeText(getActivity(), ResourceHelper.getString(getActivity(), key), Toast.LENGTH_SHORT)
        .show();
  }

  /**
   * Converts dp to pixels through DisplayHelper for the current activity.
   */
  private int dp(float dip) {
    return DisplayHelper.getInstance().dipToPx(getActivity(), dip);
  }
}
