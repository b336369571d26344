/*
 * Process-wide holder of the active bridge. init picks UnityWebBridge when no dialog is given and
 * SdkWebBridgeHandler otherwise, initializes it with the WebView and config, and sets up
 * ActionDispatcher with the WebView's context. Every other method forwards a WebView callback or a
 * native event to that bridge, so init must run first, because mWebviewBridge starts as null. A
 * later init replaces the bridge without releasing the previous one.
 */
package com.tortatix.activity.jsbridge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.action.ActionDispatcher;
import com.tortatix.activity.ui.ActivityDialog;

public class WebViewBridgeManager {

  /**
   * volatile, so a bridge written by init is visible to callbacks arriving on other threads.
   */
  private volatile BaseBridge mWebviewBridge;

  /**
   * Holder idiom: the JVM builds INSTANCE on the first getInstance call, and class initialization
   * makes that thread-safe without locking.
   */
  private static final class InstanceHolder {

    @SuppressLint("StaticFieldLeak")
    private static final WebViewBridgeManager INSTANCE = new WebViewBridgeManager();
  }

  private WebViewBridgeManager() {
    // private
  }

  public static WebViewBridgeManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  @Deprecated
  public void init(WebView webView, ActivityConfig config, ActivityDialog dialog) {
    mWebviewBridge = dialog == null ? new UnityWebBridge() : new SdkWebBridgeHandler();
    mWebviewBridge.init(webView, config);
    // The dialog may be null here, which is exactly the unityweb case.
    ActionDispatcher.getInstance().init(webView.getContext(), dialog);
  }

  public void nativeToJs(String event, String data) {
    mWebviewBridge.nativeToJs(event, data);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    mWebviewBridge.onActivityResult(requestCode, resultCode, data);
  }

  public void onPageFinished(WebView webView, String url) {
    mWebviewBridge.onPageFinished(webView, url);
  }

  public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    mWebviewBridge.onPageStarted(webView, url, favicon);
  }

  @SuppressLint("NewApi")
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    mWebviewBridge.onReceivedError(view, request, error);
  }

  public void release() {
    mWebviewBridge.release();
  }

  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    return mWebviewBridge.shouldOverrideUrlLoading(view, request);
  }

  /**
   * Overload for the String-url form of the WebViewClient callback; like the request form, it
   * returns whatever the bridge decides.
   */
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    return mWebviewBridge.shouldOverrideUrlLoading(view, url);
  }
}
