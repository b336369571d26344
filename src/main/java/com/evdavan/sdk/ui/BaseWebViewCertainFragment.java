/*
 * Base for fragments that show a fixed web page inflated from "lib_fragment_webview_certain".
 * onInitView inflates the layout, fills the annotated fields through ViewInjector, then calls the
 * subclass hook, so the hook can use the web view, the terms area and the control bar. Subclasses
 * set mWebViewUrl themselves.
 */
package com.evdavan.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.LoginUrls;
import com.evdavan.sdk.ui.view.WebControlLayout;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 固定网页Fragment基类：网页、服务条款按钮区和底部控制栏
 */
public abstract class BaseWebViewCertainFragment extends BaseFragment {

    @ViewId(name = "lib_webview", type = "id")
    protected WebView mWebView;
    @ViewId(name = "lib_serve_terms_layout", type = "id")
    protected View mServeTermsLayout;
    @ViewId(name = "lib_control_layout", type = "id")
    protected WebControlLayout mControlLayout;
    protected LoginUrls mWebViewUrl;

    @Override
    protected View onInitView(View baseview) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_webview_certain"), null);
        // Injection must come before onInitViewDataAndAction, because the hook works on the
        // injected views.
        ViewInjector.inject(this, rootView);
        onInitViewDataAndAction();
        return rootView;
    }

    /**
     * 设置网页数据和事件
     */
    protected abstract void onInitViewDataAndAction();

    /**
     * 用系统浏览器打开网址
     */
    protected void openOpenBrowser(String url) {
        // startActivity throws ActivityNotFoundException when no installed app handles the URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 以本页面的上下文创建的网页客户端
     */
    protected abstract class MyBaseWebViewClient extends BaseWebViewClient {
        protected MyBaseWebViewClient() {
            // Takes the fragment's mContext as it is when the client is created.
            super(BaseWebViewCertainFragment.this.mContext);
        }
    }
}
