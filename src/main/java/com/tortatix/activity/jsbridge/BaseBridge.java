/*
 * Base for page bridges. init registers the JavaScript interface under the subclass's name and
 * copies the signing info and action listener into BridgeConfig's static fields. Page start,
 * finish and error events are reported to analytics. Navigation to URLs outside the configured
 * secure domains is blocked with a toast. Every script is run on the main thread and is dropped
 * once release has cleared the web view.
 */
package com.tortatix.activity.jsbridge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.dfga.DfgaManager;
import com.tortatix.activity.manager.ResourceHelper;
import com.tortatix.activity.util.Logger2;
import com.tortatix.activity.util.UrlUtils;
import com.tortatix.jsbridge.JsResponder;

import org.json.JSONObject;

/**
 * 页面与 native 之间的桥。
 * <p>
 * 页面调用 {@code window.<bridgeName>.postMessage(json, callback)}，消息在主线程交给子类的
 * {@link #onMessage}；native 的结果通过 {@code callback(result)} 回传给页面。
 * native 发给页面的消息调用页面的 {@code window.onNativeToJs(event, data)}。
 */
abstract class BaseBridge {

  /**
   * Null before init and after release; shouldOverrideUrlLoading then lets every URL through.
   */
  protected ActivityConfig config;
  protected WebView webView;
  /** 提供页面所在 Activity 的 View */
  protected WebView activityProvider;
  private final Handler handler = new Handler(Looper.getMainLooper());

  @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
  public void init(WebView webView, ActivityConfig config) {
    this.webView = webView;
    this.activityProvider = webView;
    this.config = config;
    // These fields are static, so the last bridge to call init sets them for all bridges.
    BridgeConfig.mSignatureInfo = config.mSignatureInfo;
    BridgeConfig.mOnJsActionListener = config.mOnJsActionListener;
    webView.getSettings().setJavaScriptEnabled(true);
    // Registered under getBridgeName(), so the subclass must return a stable name that release can
    // later remove.
    webView.addJavascriptInterface(new JsInterface(), getBridgeName());
  }

  protected abstract String getBridgeName();

  protected abstract void onMessage(String data, JsResponder responder);

  public void nativeToJs(String event, String data) {
    // JSONObject.quote turns both values into JS string literals, so an event of a"b becomes
    // "a\"b". The call is skipped when the page defines no onNativeToJs.
    evaluate("window.onNativeToJs && window.onNativeToJs(" + JSONObject.quote(event) + ","
        + JSONObject.quote(data) + ")");
  }

  /**
   * Empty here; a subclass may override it.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    DfgaManager.getInstance().reportStartOpenWebUrl(url, getBridgeName());
  }

  public void onPageFinished(WebView view, String url) {
    DfgaManager.getInstance().reportFinishOpenWebUrl(url, getBridgeName());
  }

  @SuppressLint("NewApi")
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    // WebResourceRequest needs API 21 and WebResourceError's getters need API 23, and the lint
    // check for this is suppressed.
    DfgaManager.getInstance().reportErrorOpenWebUrl(request.getUrl().toString(), getBridgeName(),
        error.getErrorCode() + " " + error.getDescription());
  }

  @SuppressLint("NewApi")
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    return shouldOverrideUrlLoading(view, request.getUrl().toString());
  }

  /**
   * 不在安全域名列表中的链接不加载
   */
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Returning true cancels the navigation and shows a toast; returning false lets the WebView
    // load the URL.
    if (config != null && !UrlUtils.isAllowedUrl(url, config.mWebSecurityDomains)) {
      Toast.makeText(view.getContext(),
          ResourceHelper.getString(view.getContext(), "pw_act_security_domain_tip"),
          Toast.LENGTH_SHORT).show();
      return true;
    }
    return false;
  }

  public void release() {
    if (webView != null) {
      // The interface is removed before the reference is dropped. Scripts already posted then find
      // webView null and do nothing.
      webView.removeJavascriptInterface(getBridgeName());
    }
    webView = null;
    activityProvider = null;
    config = null;
  }

  private void evaluate(final String script) {
    // WebView must be used on the main thread; evaluateJavascript's result is ignored.
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (webView != null) {
          webView.evaluateJavascript(script, null);
        }
      }
    });
  }

  private final class JsInterface {

    @JavascriptInterface
    public void postMessage(final String data, final String callback) {
      // JavascriptInterface methods are called on a WebView background thread, so the message is
      // moved to the main thread before onMessage.
      handler.post(new Runnable() {
        @Override
        public void run() {
          onMessage(data, new JsResponder() {
            @Override
            public void respond(String json) {
              Logger2.debug(callback + " <- " + json);
              // An empty callback name means no reply. Otherwise the result is passed as a quoted
              // string, e.g. cb("{\"code\":0}").
              if (!TextUtils.isEmpty(callback)) {
                evaluate(callback + "(" + JSONObject.quote(json) + ")");
              }
            }
          });
        }
      });
    }
  }
}
