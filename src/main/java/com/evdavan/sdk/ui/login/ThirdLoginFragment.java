/*
 * Runs third-party login, or binding to an existing account, inside a WebView. The fragment
 * arguments supply a platform number and an action type. buildUrl picks a bind URL when the action
 * is "account_type_complete" and a current account exists, and a login URL otherwise, but only for
 * platforms 2 and 3. The URLs come from fetchThirdAddress, either as its return value or later
 * through its listener, and every non-null delivery loads the page. The WebView client catches a
 * redirect containing "/m/home" and parses its query. When binding, it updates and saves the
 * current account. When logging in, it builds a new Account and runs ThirdLoginTask, which checks
 * the account, performs the login and then routes to success, phone binding, real-name entry or
 * closing.
 */
package com.evdavan.sdk.ui.login;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountCheckInfo;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.LoginUrls;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.ui.BaseWebViewCertainFragment;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.io.BufferedInputStream;
import java.net.URLDecoder;
import java.util.HashMap;

public class ThirdLoginFragment extends BaseWebViewCertainFragment {

    /**
     * A value of 0 means no platform was given. Only 2 and 3 produce a URL in buildUrl, and any
     * other value leaves it null.
     */
    private short platform;
    private boolean hasPlatform;
    private String actionType;

    @Override
    protected void onInitData() {
        super.onInitData();
        // Without arguments the fields keep their defaults: platform 0, actionType null and
        // hasPlatform false.
        if (null != getArguments()) {
            platform = getArguments().getShort("platform", (short) 0);
            actionType = getArguments().getString("action_type");
            if (0 != platform) {
                hasPlatform = true;
            } else {
                hasPlatform = false;
            }
        }
    }

    @Override
    protected void onInitTitle(boolean isSub) {
        // true is passed whatever isSub holds.
        super.onInitTitle(true);
        showSolideLine();
        // Only platform 3 tracks an analytics event and replaces the title.
        if (platform == 3) {
            Analytics.getInstance().trackEvent(mContext, "openTortaTixLoginView", ResourceHelper.buildEmptyParams());
            mTitleLayout.setTitle(getResString("ThirdLoginFragment_3"));
        }
    }

    @Override
    protected void onInitViewDataAndAction() {
        mControlLayout.setVisibility(View.GONE);
        mWebView.setWebViewClient(new ThirdLoginWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                if (null != getActivity()) {
                    // WebView reports progress as 0..100, while Activity.setProgress expects
                    // 0..10000, so 45 becomes 4500.
                    getActivity().setProgress(newProgress * 100);
                }
            }
        });
        mControlLayout.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityLogin) getActivity()).onThirdLoginClosed(platform);
                ThirdLoginFragment.this.goBack();
            }
        });
        // loadLoginPage skips null URLs. If this call returns null, nothing loads here, and the
        // page loads only when the listener delivers URLs.
        LoginUrls loginUrls = mCorePlatform.fetchThirdAddress(mContext, new CorePlatform.AddressListener() {
            @Override
            public void onAddressReceived(LoginUrls loginUrls) {
                loadLoginPage(loginUrls);
            }
        });
        loadLoginPage(loginUrls);
    }

    private void loadLoginPage(LoginUrls loginUrls) {
        if (null != loginUrls) {
            // The URLs are kept so onStop and the -101 alert can rebuild and reload the same page.
            mWebViewUrl = loginUrls;
            String buildUrl = buildUrl(mWebViewUrl);
            mWebView.loadUrl(buildUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView's own history first and leaves the fragment only when no
        // history remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // If the confirm dialog is open when the fragment stops, it is dismissed and the page
        // built from the stored URLs is loaded again.
        if (null != mConfirmDialog && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
            mWebView.loadUrl(buildUrl(mWebViewUrl));
        }
    }

    /**
     * Bind URLs are used only with action "account_type_complete" and a current account. With that
     * action but no current account, the result is null. For example, platform 3 with no action
     * gives getPassportLoginUrl.
     */
    final String buildUrl(LoginUrls loginUrls) {
        String buildUrl = null;
        if (!TextUtils.isEmpty(actionType) && actionType.equals("account_type_complete")) {
            if (null != mCorePlatform.getCurrentAccount(mContext)) {
                // 绑定
                if (platform == 2) {
                    buildUrl = loginUrls.getBindUrl(mContext);
                } else if (platform == 3) {
                    buildUrl = loginUrls.getPassportBindUrl(mContext);
                }
            }
        } else {
            if (platform == 2) {
                buildUrl = loginUrls.getLoginUrl(mContext);
            } else if (platform == 3) {
                buildUrl = loginUrls.getPassportLoginUrl(mContext);
            }
        }
        return buildUrl;
    }

    private final class ThirdLoginWebViewClient extends MyBaseWebViewClient {
        @Override
        public boolean urlIntercept(WebView view, String url) {
            LogUtil.log("ThirdLoginOrComplete", "url:" + url);
            if (url.contains("/m/home")) {
                try {
                    // Everything after the first '?' is kept. With no '?', indexOf gives -1 and
                    // the whole URL is split.
                    url = url.substring(url.indexOf("?") + 1);
                    final String[] split = url.split("&");
                    for (int i = 0; i < split.length; i++) {
                        int eq = split[i].indexOf("=");
                        // Only the part after the first '=' is decoded, and the key keeps its '=',
                        // so "nickname=A%20B" becomes "nickname=A B". With no '=' in a piece, the
                        // whole piece is decoded.
                        split[i] = split[i].substring(0, eq + 1) + URLDecoder.decode(split[i].substring(eq + 1));
                    }
                    if (null != split && split.length > 0) {
                        if (!TextUtils.isEmpty(actionType)
                                && actionType.equals("account_type_complete")) {
                            Account account = mCorePlatform.getCurrentAccount(mContext);
                            final ApiResult<?> actionResult = new ApiResult<String>();
                            // Pieces are matched with contains rather than exact keys, so the
                            // first branch whose text appears anywhere in a piece takes it.
                            for (String key : split) {
                                if (key.contains("error=")) {
                                    url = key;
                                    // A non-numeric error value makes parseInt throw. The catch
                                    // below handles it and the method returns false.
                                    actionResult.setCode(Integer.parseInt(url.substring(url.indexOf("=") + 1)));
                                } else if (key.contains("msg=")) {
                                    url = key;
                                    actionResult.setMessage(url.substring(url.indexOf("=") + 1));
                                }
                            }
                            // Code -101 stops the current load and shows an alert whose button
                            // reloads the bind page. The fragment stays open in that case.
                            if (actionResult.getCode() == -101) {
                                showAlertDialog(getResString("ThirdLoginFragment_alert"), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mWebView.loadUrl(buildUrl(mWebViewUrl));
                                    }
                                });
                                mWebView.stopLoading();
                            } else {
                                // Code 0 copies the nickname into the current account, sets the
                                // platform to this fragment's platform, saves the account and sets
                                // activity result 2.
                                if (actionResult.getCode() == 0) {
                                    LogUtil.log("ThirdLoginOrComplete", "bind success");
                                    for (String key : split) {
                                        if (key.contains("nickname=")) {
                                            url = key;
                                            account.setNick(url.substring(url.indexOf("=") + 1));
                                        }
                                    }
                                    account.setPlatform(platform);
                                    AccountStore.getInstance().saveCurrentAccount(mContext, account);
                                    getActivity().setResult(2);
                                } else if (actionResult.getCode() == 10010) {
                                    LogUtil.log("ThirdLoginOrComplete", "bind failure " + split[0] + " "
                                            + split[1]);
                                    for (String key : split) {
                                        if (key.contains("nickname=")) {
                                            url = key;
                                            account.setNick(url.substring(url.indexOf("=") + 1));
                                        } else if (key.contains("flag=")) {
                                            url = key;
                                            account.setPlatform(Short.parseShort(url.substring(url.indexOf("=") + 1)));
                                            account.setPlatform(Short.parseShort(url.substring(url.indexOf("=") + 1)));
                                        }
                                    }
                                    AccountStore.getInstance().saveCurrentAccount(mContext, account);
                                }
                                ToastUtil.show(mContext, actionResult.getMessage());
                                finishLogin();
                            }
                        } else {
                            // 注册或者登录
                            String userMsg = null;
                            boolean phoneNumberExist = false;
                            // The login branch builds a fresh Account from the query instead of
                            // changing the current one.
                            Account account = new Account();
                            for (String key : split) {
                                if (key.contains("userId=")) {
                                    account.setUserId(Integer.parseInt(key.substring(key.indexOf("=") + 1)));
                                } else if (key.contains("username=")) {
                                    account.setUserName(key.substring(key.indexOf("=") + 1));
                                } else if (key.contains("nickname=")) {
                                    account.setNick(key.substring(key.indexOf("=") + 1));
                                } else if (key.contains("token=")) {
                                    account.setToken(key.substring(key.indexOf("=") + 1));
                                } else if (key.contains("flag=")) {
                                    account.setPlatform(Short.parseShort(key.substring(key.indexOf("=") + 1)));
                                } else if (key.contains("isActive=")) {
                                    account.setActiveState(Boolean.parseBoolean(key.substring(key.indexOf("=") + 1)));
                                } else if (key.contains("newLogin=")) {
                                    account.setNewLogin(Boolean.parseBoolean(key.substring(key.indexOf("=") + 1)));
                                } else if (key.contains("error=")) {
                                    // Only an error value of 1 sets phoneNumberExist; any other
                                    // error value is ignored here.
                                    if (Short.parseShort(key.substring(key.indexOf("=") + 1)) == 1) {
                                        phoneNumberExist = true;
                                    }
                                } else if (key.contains("msg=")) {
                                    userMsg = key.substring(key.indexOf("=") + 1);
                                }
                            }

                            // A positive userId starts the server login. Otherwise the user sees a
                            // message and the screen closes. When no msg was sent and error was 1,
                            // that message is a resource string; in every other case it is the msg
                            // value.
                            if (account.getUserId() > 0) {
                                new ThirdLoginTask(account).execute();
                            } else {
                                if (StringUtil.isEmpty(userMsg) && phoneNumberExist) {
                                    ToastUtil.show(mContext, getResString("ThirdLoginFragment_4"));
                                } else {
                                    ToastUtil.show(mContext, userMsg);
                                }
                                finishLogin();
                            }

                            // This check runs whether or not the login task started, so a new
                            // registration is reported even when userId is not positive.
                            if (account.isNewLogin()) {
                                CorePlatform.getInstance().notifyRegisterSucceeded(account.getPlatform());
                            }
                        }
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.contains("passport.example/password")) {
                // For platform 3, the password page opens in an external browser at a fixed
                // address instead of loading in the WebView.
                if (platform == 3) {
                    final String url2 = "https://passport.example/password/";
                    openOpenBrowser(url2);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Load failures go to the same analytics event as HTTP errors. They carry the
            // platform, the failing URL and "code description".
            final HashMap params = ResourceHelper.buildUidParams(mContext);
            params.put("type", String.valueOf(platform));
            params.put("url", failingUrl);
            params.put("error", String.valueOf(errorCode) + " " + description);
            Analytics.getInstance().trackEvent(mContext, "thirdLoginUrlError", params);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            // HTTP errors on favicon subresources are not reported. Main-frame requests, null
            // requests and all other paths are reported.
            if (request == null || request.isForMainFrame() || !request.getUrl().getPath().endsWith("/favicon.ico")) {
                final HashMap params = ResourceHelper.buildUidParams(mContext);
                params.put("type", String.valueOf(platform));
                if (request != null && request.getUrl() != null) {
                    params.put("url", request.getUrl().toString());
                }
                if (errorResponse != null) {
                    params.put("error", errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                }
                Analytics.getInstance().trackEvent(mContext, "thirdLoginUrlError", params);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Non-main-frame favicon requests are answered from the bundled empty_favicon.ico
            // asset. If that asset cannot be opened, null lets the request load normally.
            if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // This overload lowercases the URL and matches "/favicon.ico" anywhere in it,
            // including main-frame URLs.
            if (url.toLowerCase().contains("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }

    private final class ThirdLoginTask extends BaseHttpTask {

        private Account account;

        public ThirdLoginTask(Account self) {
            super(mContext, "", false, true);
            account = self;
        }

        @Override
        protected boolean isNetworkUnavailable() {
            if (!NetworkUtil.getInstance(mContext).isConnected()) {
                this.cancel(true);
                return true;
            }
            return super.isNetworkUnavailable();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            LoginManager.getInstance();
            Context context = mContext;
            Account self = account;
            short thirdPlatform = platform;
            ApiClient apiClient = new ApiClient(context);
            // The account is checked first. Only code 0 goes on to stamp this fragment's platform
            // onto the account and call thirdLogin. A login that returns code 0 with data saves
            // the returned account as current. When that account has a third cellphone set, its
            // temporary credentials and platform are also saved.
            ApiResult<AccountCheckInfo> checkResult = apiClient.checkAccount(self);
            ApiResult<Account> loginResult = new ApiResult<>();
            if (checkResult.getCode() == 0) {
                self.setPlatform(thirdPlatform);
                loginResult = apiClient.thirdLogin(self);
                if (loginResult.getCode() == 0 && loginResult.getData() != null) {
                    AccountStore.getInstance().saveCurrentAccount(context, loginResult.getData());
                    Account loggedAccount = loginResult.getData();
                    if (loggedAccount.isSetThirdCellphone()) {
                        LoginManager.saveTempCredentials(context, loggedAccount.getUserId(), loggedAccount.getToken());
                        LoginManager.saveAccountPlatform(context, loggedAccount.getPlatform());
                    }
                    checkResult.setCode(0);
                }
            } else if (checkResult.getCode() == 12004) {
                // Code 12004 saves temporary credentials from the parsed account together with the
                // check data. No login call is made for this code.
                LoginManager.saveTempCredentials(context, self.getUserId(), self.getToken());
                LoginManager.saveLoginTempInfo(context, checkResult.getData());
            }
            // A non-zero check code is copied onto the still-empty loginResult, so 12004 returns
            // code 12004 with no data. When the check passes, thirdLogin's own code is returned
            // instead.
            if (checkResult.getCode() != 0) {
                loginResult.setCode(checkResult.getCode());
            }
            return loginResult;
        }

        @Override
        protected void onSucceed(ApiResult<?> result) {
            Account loggedAccount = (Account) result.getData();
            // A result without data does nothing in this handler.
            if (null != loggedAccount) {
                LoginManager.getInstance().reportLoginSuccess(mContext, ResourceHelper.KEY_USER);
                // Without a third cellphone the screen closes. If the host activity reports itself
                // valid, login success is signalled; otherwise the account is refreshed and the
                // activity finished.
                if (!loggedAccount.isSetThirdCellphone()) {
                    finishLogin();
                    // The host activity must implement LoginManager.Validator, or this cast
                    // throws.
                    if (((LoginManager.Validator) getActivity()).isValid()) {
                        LoginManager.getInstance().onLoginSuccess(mContext);
                    } else {
                        LoginManager.getInstance().refreshAccount(mContext);
                        finishActivity();
                    }
                } else {
                    boolean validate = ((LoginManager.Validator) getActivity()).isValid();
                    // Accounts with a third cellphone go to phone binding. The host's validity is
                    // passed along, and this activity finishes.
                    LoginManager.getInstance().startBindPhone(mContext, validate);
                    finishActivity();
                }
            }
        }

        @Override
        protected void onFailed(ApiResult<?> result) {
            // The failure is reported with the platform key of the account parsed from the
            // redirect, and then the screen closes.
            LoginManager.getInstance().reportLoginFailure(mContext, ResourceHelper.getPlatformKey(account), ResourceHelper.KEY_USER, result);
            finishLogin();
        }

        @Override
        protected void onNullResponse() {
            super.onNullResponse();
            finishLogin();
        }

        @Override
        protected void onRetryRequired() {
            super.onRetryRequired();
            boolean isValid = ((LoginManager.Validator) getActivity()).isValid();
            // The real-name flow is started with the host's validity and this account's platform
            // key, and then the activity finishes.
            LoginManager.getInstance().startRealNameFull(mContext, true, isValid, ResourceHelper.MODULE_LOGIN, true, ResourceHelper.KEY_USER, ResourceHelper.getPlatformKey(account));
            finishActivity();
        }
    }

    private void finishLogin() {
        // Loading stops before the host finishes. getActivity() returns null once the fragment is
        // detached, so finish is called only while attached.
        mWebView.stopLoading();
        if (null != getActivity()) {
            getActivity().finish();
        }
    }

}
