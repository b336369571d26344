/*
 * Does the SDK's real work behind ActivitySDK's proxy: init stores the config, then either
 * setUniWebView attaches the bridge to a caller's WebView or showWMWebViewWithUrl opens an
 * ActivityDialog fragment. Each of these two paths nulls the field the other one sets. initSdk
 * loads messages, permission tips, the analytics delegate and screen size, and it reads config, so
 * init must have run first. nativeToJs forwards to the bridge once either path has run, and
 * release tears both down.
 */
package com.tortatix.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimemex.tool.console.manager.ConsoleManager;
import com.tortatix.activity.ui.ActivityDialog;
import com.tortatix.activity.util.Logger2;
import com.tortatix.activity.jsbridge.WebViewBridgeManager;
import com.tortatix.activity.manager.DisplayHelper;
import com.tortatix.activity.manager.ErrorMessageManager;
import com.tortatix.activity.manager.PermissionManager;
import com.tortatix.activity.manager.ResourceHelper;
import com.tortatix.activity.dfga.DfgaManager;

/**
 * {@link ActivityApi} 的具体实现
 */
public class ActivityImpl implements ActivityApi {
  private WebView webView;
  private ActivityConfig config;
  private ActivityDialog dialog;

  /**
   * 初始化平台sdk所需内容
   * 如文案,权限等
   *
   * @param context Context
   */
  private void initSdk(Context context) {
    if (context == null) {
      throw new NullPointerException("context can't be null!!!");
    }
    // Every manager receives the application context, not the Context passed in.
    Context temp = context.getApplicationContext();
    ErrorMessageManager.getInstance().loadMessages(temp);
    PermissionManager.getInstance().loadTips(temp);
    // Reads config, so this throws NullPointerException if init has not stored one.
    DfgaManager.getInstance().setDelegate(config.mDfgaInterface,
        ResourceHelper.getString(temp, "pw_act_dfga_not_impl"));
    DisplayHelper.getInstance().initScreenSize(temp);
  }

  @Override
  public void init(ActivityConfig activityConfig) {
      Log.d("activitysdk","debug = " + (activityConfig == null ? "null" : activityConfig.mDebug));
    if (activityConfig == null) {
      throw new NullPointerException("config can't be null!!!");
    }
    // Only stores the config; the managers are set up later by initSdk, when a WebView or dialog
    // is supplied.
    config = activityConfig;
    Logger2.setDebug(this.config.mDebug);
  }

  @Override
  public void nativeToJs(String type, String msg) {
    if (TextUtils.isEmpty(type)) {
      throw new IllegalArgumentException("type can't be null!!!");
    }
    // One of the two display paths must have run since the last release; otherwise the message is
    // logged and dropped, not queued.
    if (webView == null && dialog == null) {
      Logger2.e("please show activity url first!!!");
    } else {
      WebViewBridgeManager.getInstance().nativeToJs(type, msg);
    }
  }

  @Override
  public void release() {
    Logger2.log("release");
    ConsoleManager.getInstance().release();

    // The WebView is emptied and its history cleared before the reference is dropped, but destroy
    // is not called on it.
    if (webView != null) {
      //webView销毁
      webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
      webView.clearHistory();
      webView = null;
    }
    if (config != null) {
      config = null;
    }
    if (dialog != null) {
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
      dialog = null;
    }
  }

  @Override
  public String sdkVersion() {
    return "1.4.2";
  }

  @Override
  public void setUniWebView(WebView uniWebView, WebViewClient client) {
    if (uniWebView == null) {
      throw new NullPointerException("uniWebView can't be null!!!");
    }
    if (config == null) {
      throw new NullPointerException(
          "config can't be null!!! please invoke ActivitySDK#init first!!!");
    }
    initSdk(uniWebView.getContext());
    DfgaManager.getInstance().initAppInfo(sdkVersion());
    webView = uniWebView;
    // Drops any dialog reference, so nativeToJs and release act on this WebView only.
    dialog = null;

    // A caller-supplied client replaces this default entirely, so the bridge then gets page events
    // only if that client forwards them itself.
    if (client == null) {
        client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewBridgeManager.getInstance().onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebViewBridgeManager.getInstance().onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true when the bridge consumes the URL; otherwise the default
                // WebViewClient decision applies.
                return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, url)
                        || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                    WebResourceRequest request) {
                // Below API 24 this overload defers to WebViewClient alone; URL handling on those
                // versions goes through the String overload above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return WebViewBridgeManager.getInstance()
                            .shouldOverrideUrlLoading(view, request) || super
                            .shouldOverrideUrlLoading(view, request);
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                WebViewBridgeManager.getInstance().onReceivedError(view, request, error);
            }
        };
    }

    // The bridge gets the WebView and config before the client is attached.
    WebViewBridgeManager.getInstance().init(webView, config,null);
    webView.setWebViewClient(client);
  }

  @Override
  public void showWMWebViewWithUrl(Activity activity, String url) {
    // A second call while the dialog is visible is ignored, even with a different URL.
    if (dialog != null && dialog.isShowing()) {
      Logger2.log("dialog is showing");
      return;
    }
    initSdk(activity);
    dialog = ActivityDialog.newInstance(url);
    dialog.setConfig(config);
    dialog.show(activity.getFragmentManager(), "activity");
    // Drops any earlier WebView, so nativeToJs and release then deal only with the dialog.
    webView = null;
  }
}
