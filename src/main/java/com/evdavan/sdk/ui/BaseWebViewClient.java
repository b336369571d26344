/*
 * Stops page loads while there is no network and otherwise passes each navigation to the
 * subclass's urlIntercept. On API levels above 13 the check runs from both
 * shouldOverrideUrlLoading overloads; on lower levels it runs from onPageStarted instead. The
 * first page start without a network only clears mIsFirstStart and skips the check, on any API
 * level.
 */
package com.evdavan.sdk.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavan.sdk.util.NetworkUtil;

public abstract class BaseWebViewClient extends WebViewClient {
    protected Context mContext;
    private boolean mIsFirstStart = true;
    private static final String TAG = "BaseWebViewClient";

    protected BaseWebViewClient(Context context) {
        this.mContext = context;
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        // 首次加载且无网络时只清除首次标记
        if (mIsFirstStart && !NetworkUtil.getInstance(view.getContext()).isNetworkAvailable()) {
            mIsFirstStart = false;
        } else if (!apiLevel()) {
            check(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "shouldOverrideUrlLoading old");
        // On API levels above 13 the result comes from check; otherwise the default WebViewClient
        // behaviour is used.
        return apiLevel() ? check(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.v(TAG, "shouldOverrideUrlLoading new");
        // The request's URL is converted to a string so this overload reaches the same check as
        // the string-based one.
        return apiLevel() ? check(view, request.getUrl().toString()) : super.shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    /**
     * 检查网络连接，无网络时停止加载，否则交给自定义拦截处理
     */
    private boolean check(WebView view, String url) {
        // Returning true while offline tells the WebView the URL is already handled, after
        // stopLoading has halted the current load; when online, urlIntercept's answer decides.
        boolean shouldOverrideUrl = false;
        if (!NetworkUtil.getInstance(view.getContext()).isNetworkAvailable()) {
            view.stopLoading();
            shouldOverrideUrl = true;
        } else {
            shouldOverrideUrl = urlIntercept(view, url);
        }
        return shouldOverrideUrl;
    }

    /**
     * 是否运行在API 14及以上版本
     */
    private boolean apiLevel() {
        // A value above 13 means API level 14 or higher.
        return Build.VERSION.SDK_INT > 13;
    }

    /**
     * 自定义url拦截处理
     */
    public abstract boolean urlIntercept(WebView view, String url);
}
