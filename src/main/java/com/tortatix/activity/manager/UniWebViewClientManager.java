/*
 * Deprecated singleton that passes WebViewClient callbacks and nativeToJs calls unchanged to the
 * WebViewBridgeManager singleton and keeps no state of its own. Both shouldOverrideUrlLoading
 * overloads return the bridge manager's answer as it is.
 */
package com.tortatix.activity.manager;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.tortatix.activity.jsbridge.WebViewBridgeManager;

/**
 * 将 WebViewClient 回调转发给 WebViewBridgeManager
 */
@Deprecated
public class UniWebViewClientManager {
    public static UniWebViewClientManager getInstance() {
        return UniWebViewClientManager.InstanceHolder.INSTANCE;
    }

    private UniWebViewClientManager() {

    }

    public void onPageFinished(WebView view, String urlOrFileName) {
        WebViewBridgeManager.getInstance().onPageFinished(view, urlOrFileName);
    }

    public void onPageStarted(WebView view, String urlOrFileName, Bitmap bitmap) {
        WebViewBridgeManager.getInstance().onPageStarted(view, urlOrFileName, bitmap);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, url);
    }

    /**
     * This overload serves the request-based WebViewClient callback and passes on the same result
     * as the URL version.
     */
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
       return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, request);
    }

    /**
     * WebResourceRequest and WebResourceError exist only on newer API levels (the error type from
     * API 23), so this path is reached only on those devices.
     */
    @SuppressLint("NewApi")
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        WebViewBridgeManager.getInstance().onReceivedError(webView, request, error);
    }

    /**
     * Passes a JSON payload and the name of a page callback to the bridge manager for delivery to
     * JavaScript.
     */
    public void nativeToJs(String json, String callbackName) {
        WebViewBridgeManager.getInstance().nativeToJs(json, callbackName);
    }

    private static final class InstanceHolder {
        /**
         * The instance has no fields, so the lint warning about a static instance holding a
         * context does not apply to it.
         */
        @SuppressLint("StaticFieldLeak") private static final UniWebViewClientManager INSTANCE =
                new UniWebViewClientManager();
    }
}
