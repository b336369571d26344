/*
 * Public surface of the activity SDK, covering setup, native-to-page messages, showing a URL in a
 * web view, and release.
 */
package com.tortatix.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 活动SDK对外接口
 */
public interface ActivityApi {

  void init(ActivityConfig activityConfig);

  void nativeToJs(String type, String msg);

  void release();

  String sdkVersion();

  void setUniWebView(WebView uniWebView, WebViewClient client);

  void showWMWebViewWithUrl(Activity activity, String url);
}
