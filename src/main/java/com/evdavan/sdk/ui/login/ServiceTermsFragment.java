/*
 * Shows the service terms in a WebView with agree and disagree buttons. onInitData reads the HTML
 * templates from assets and the link URLs from the arguments. onInitView inflates and injects the
 * views, then calls onInitViewDataAndAction, which fills a template through formatTerms and loads
 * it. A first disagree click loads the second page; a second click finishes the activity. Agree
 * reports the page to analytics, calls agreeServiceTerms in the background and resets the
 * platform's user info. Links containing contract.html or privacy.html open in a separate web view
 * activity.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseWebViewCertainFragment;
import com.evdavan.sdk.ui.BaseWebViewClient;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.util.EncodingUtil;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 同意以及不同意用户条款Fragment
 */
public class ServiceTermsFragment extends BaseWebViewCertainFragment {

    @ViewId(name = "lib_serveTerms_disagreeButton", type = "id")
    protected Button disagreeButton;
    @ViewId(name = "lib_serveTerms_agreeButton", type = "id")
    protected Button agreeButton;
    private String serviceTermsHtml;
    private String disagreeTermsHtml;
    /**
     * Becomes true after the first disagree click, not on agree. It selects page "2" for both
     * buttons' events and makes the next disagree click finish the activity.
     */
    private boolean agreed = false;
    /**
     * Value put into the template's format slot. When it is null, an empty string is used.
     */
    private String termsUrl = null;
    private String disagreeUrl = null;

    @Override
    protected void onInitData() {
        super.onInitData();
        setFragmentSize(BIG_FRAGMENT_DIALOG);
        if (getArguments() != null) {
            // The keys are read with the spelling "sevice", so callers must put the arguments
            // under exactly these names.
            termsUrl = getArguments().getString("sevice_terms_url", null);
            disagreeUrl = getArguments().getString("sevice_terms_disagree_url",
                    null);
        }
        // A template is null when its asset cannot be read. formatTerms then returns null and
        // loadHtml loads nothing.
        serviceTermsHtml = readAssetFile("kindlytips/lib_serviceTerms.html");
        disagreeTermsHtml = readAssetFile("kindlytips/lib_serviceTerms.html");
    }

    @Override
    protected void onInitTitle(boolean isAutoLogin) {
        super.onInitTitle(true);
        hideTitleLeftArrow();
        showSolideLine();
        mTitleLayout.setTitle(getResString("lib_serve_terms_tips"));
    }

    @Override
    protected void onInitViewDataAndAction() {
        mServeTermsLayout.setVisibility(View.VISIBLE);
        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        HashMap<String, String> openParams = ResourceHelper.buildUidParams(mContext);
        openParams.put("result", "success");
        Analytics.getInstance().onEvent(mContext, "openPPTipsView", openParams);
        // JavaScript must be enabled for the javascript: URL run in onPageFinished to execute.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new TermsWebViewClient());
        loadHtml(formatTerms(serviceTermsHtml, termsUrl));

        disagreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String page;
                if (!agreed) {
                    page = "1";
                    HashMap<String, String> params = ResourceHelper.buildUidParams(mContext);
                    params.put("result", "success");
                    Analytics.getInstance().onEvent(mContext, "openSecondPPTipsView", params);
                    loadHtml(formatTerms(disagreeTermsHtml, disagreeUrl));
                    agreed = true;
                } else {
                    page = "2";
                    finishActivity();
                }
                // The disagree event is sent after the branch, so the first click reports page 1
                // and the closing click reports page 2.
                HashMap<String, String> params = ResourceHelper.buildUidParams(mContext);
                params.put("page", page);
                Analytics.getInstance().onEvent(mContext, "clickPPTipsDisagreeButton", params);
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String page;
                if (!agreed) {
                    page = "1";
                } else {
                    page = "2";
                }
                HashMap<String, String> params = ResourceHelper.buildUidParams(mContext);
                params.put("page", page);
                Analytics.getInstance().onEvent(mContext, "clickPPTipsAgreeButton", params);
                // The server call runs in the background and onPostExecute only calls super. The
                // platform reset and user-info clearing below happen at once, without waiting for
                // it.
                new TermsLoadTask(mContext).execute();
                CorePlatform.getInstance().notifyReset();
                CorePlatform.getInstance().setUserInfo(null);
            }
        });
    }

    @Override
    protected View onInitView(View rootView) {
        setBackgroundTransparent();
        rootView = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_fragment_webview_serve_terms"), null);
        ViewInjector.inject(this, rootView);
        // Must follow inject, because the click listeners are attached to the injected buttons.
        onInitViewDataAndAction();
        return rootView;
    }

    /**
     * Null data is skipped. It comes from an unreadable asset through formatTerms.
     */
    private void loadHtml(String data) {
        if (data != null) {
            mWebView.loadData(data, "text/html", "UTF-8");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. Returns
     * null if opening or reading throws IOException; the stream is closed whenever it was opened.
     */
    private String readAssetFile(String path) {
        String fileString = null;
        InputStream ips = null;
        try {
            ips = mContext.getAssets().open(path);
            byte[] buffer = new byte[ips.available()];
            ips.read(buffer);
            fileString = EncodingUtil.getString(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ips != null) {
                try {
                    ips.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileString;
    }

    /**
     * The template is used as a String.format pattern, so any literal percent sign in it must be
     * written as %% or formatting throws. A null template returns null.
     */
    public static String formatTerms(String format, String termUrl) {
        // The URL is decoded with Html.fromHtml first, so entities such as &amp; become plain
        // characters in the page.
        if (format == null) {
            return null;
        }
        return encodeUrls(String.format(format,
                termUrl == null ? "" : Html.fromHtml(termUrl).toString()));
    }

    private static String encodeUrls(String html) {
        if (TextUtils.isEmpty(html)) {
            html = "";
        } else {
            try {
                html = html.replaceAll("=http://",
                        URLEncoder.encode("=http://", "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return html;
    }

    private final class TermsWebViewClient extends BaseWebViewClient {
        protected TermsWebViewClient() {
            super(ServiceTermsFragment.this.mContext);
        }

        @Override
        public boolean urlIntercept(WebView webView, String url) {
            LogUtil.debug("UserTermsFragment", "url:" + url);
            if (url.contains("contract.html")) {
                LogUtil.debug("UserTermsFragment", "?contract:" + url);
                // Both branches put the same extras on the intent from ActivityContainer.a: title,
                // type 2, the URL, refresh and next/previous hidden, and the web title shown.
                Intent intent = ActivityContainer.a(
                        mContext, GameSupportWebviewFragment.class);
                intent.putExtra(
                        "extra_webview_title",
                        getResString("lib_serve_items"));
                intent.putExtra(
                        "extra_webview_type",
                        2);
                intent.putExtra(
                        "extra_url_to_load",
                        url);
                intent.putExtra(
                        "extra_wether_show_refresh_button",
                        false);
                intent.putExtra(
                        "extra_wether_show_next_previous_button",
                        false);
                intent.putExtra(
                        "extra_wether_show_web_title",
                        true);

                HashMap<String, String> params = ResourceHelper.buildUidParams(mContext);
                params.put("url", url);
                Analytics.getInstance().onEvent(mContext, "openPPTipsSubpageView", params);

                getActivity().startActivity(intent);
            } else if (url.contains("privacy.html")) {
                LogUtil.debug("UserTermsFragment", "?privacy:" + url);
                Intent intent = ActivityContainer.a(
                        mContext, GameSupportWebviewFragment.class);
                intent.putExtra(
                        "extra_webview_title", getResString("lib_serve_items"));
                intent.putExtra(
                        "extra_webview_type", 2);
                intent.putExtra(
                        "extra_url_to_load", url);
                intent.putExtra(
                        "extra_wether_show_refresh_button", false);
                intent.putExtra(
                        "extra_wether_show_next_previous_button", false);
                intent.putExtra(
                        "extra_wether_show_web_title", true);

                HashMap<String, String> params = ResourceHelper.buildUidParams(mContext);
                params.put("url", url);
                Analytics.getInstance().onEvent(mContext, "openPPTipsSubpageView", params);

                getActivity().startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.loadUrl("javascript:window.java_obj.showDescription(document" +
                    ".querySelector('meta[name=\"disagreeAlert\"]').getAttribute('content'));");
        }
    }

    /**
     * Posts the terms agreement through ApiClient.agreeServiceTerms on a background thread, using
     * the context captured at construction.
     */
    private final class TermsLoadTask extends AsyncTask<Integer, Integer, ApiResult> {
        private Context context;

        public TermsLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected ApiResult doInBackground(Integer... params) {
            ApiClient apiClient = new ApiClient(context);
            return apiClient.agreeServiceTerms();
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            super.onPostExecute(result);
        }
    }
}
