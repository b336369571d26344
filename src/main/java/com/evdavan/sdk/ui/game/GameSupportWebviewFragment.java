/*
 * Web-page screen built in code. Its arguments give a URL, a fixed title and a flag. The title bar
 * shows the fixed title when one is given, or else the page's own title when the flag is set.
 * JavaScript is enabled, and links load inside the view.
 */
package com.evdavan.sdk.ui.game;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 网页Fragment：加载extra_url_to_load，标题取extra_webview_title，或按extra_wether_show_web_title取网页标题
 */
public class GameSupportWebviewFragment extends BaseFragment {
    private String mTitle;
    private String mUrl;
    private boolean mShowWebTitle;

    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            mTitle = getArguments().getString("extra_webview_title");
            mUrl = getArguments().getString("extra_url_to_load");
            mShowWebTitle = getArguments().getBoolean("extra_wether_show_web_title", false);
        }
    }

    @Override
    protected View onInitView(View baseview) {
        // Forces the title bar on before any title is set on it.
        onInitTitle(true);
        if (mTitle != null) {
            mTitleLayout.setTitle(mTitle);
        }
        WebView webView = new WebView(mContext);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A fixed title always wins; the page title is used only when none was passed and
                // the flag is true, as in ActivityContainer's web intent.
                if (mShowWebTitle && mTitle == null) {
                    mTitleLayout.setTitle(title);
                }
            }
        });
        // Without a URL the view stays blank.
        if (mUrl != null) {
            webView.loadUrl(mUrl);
        }
        return webView;
    }
}
