/*
 * Binds the login buttons a subclass provides, then starts the matching sign-in flow. Email and
 * tortatix open ActivityLogin directly; QQ, Weibo and WeChat go through startLogin, which calls
 * each platform's SDK. QQ and Weibo results come back through their listeners, often by way of
 * onActivityResult. A usable token goes to WeiboLoginTask or QqLoginTask, which log in, check the
 * account and store it on a background thread. Their onSucceed then completes the login, refreshes
 * the account or starts phone binding. The tencent and ssoHandler fields link startLogin to the
 * later callbacks, so startLogin must run before a result can be handled.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountCheckInfo;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.manager.ComponentHub;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.manager.LoginManager.Validator;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Abstract base for login screens that offer third-party sign-in. Subclasses assign the button
 * fields they show before calling bindLoginButtons. The host activity must implement Validator,
 * because every flow casts getActivity() to it.
 */
public abstract class ThirdPartyLoginFragment extends BaseFragment {
    /**
     * Log tag used by startLogin, the QQ listener and the login tasks.
     */
    static final String TAG = ThirdPartyLoginFragment.class.getCanonicalName();

    /**
     * These IDs are static, so all instances share them. Each startLogin call for the matching
     * platform overwrites its ID from ComponentHub before use.
     */
    private static String weiboAppKey = "YOUR_WEIBO_APP_KEY";
    private static String weixinAppId = "";
    private static String qqAppId = "";
    /**
     * Created on the first QQ login and kept afterwards. handleQqAuthToken calls it without a null
     * check, so it relies on startLogin(1) having run first.
     */
    private Tencent tencent;
    /**
     * Rebuilt on every WeChat login and used only inside that startLogin branch.
     */
    private IWXAPI weixinApi;
    /**
     * Stays null until the first Weibo login. onActivityResult checks it before forwarding
     * results.
     */
    private SsoHandler ssoHandler;

    /**
     * Records the type passed to the most recent startLogin call, written before any branch runs.
     */
    private int loginType;
    protected int[] enabledLoginTypes = null;
    protected TextView emailLoginButton;
    protected TextView tortatixLoginButton;
    /**
     * Unlike the other button fields, this view is not wired by bindLoginButtons.
     */
    protected TextView ssoLoginView;
    protected TextView weiboLoginButton;
    protected TextView qqLoginButton;
    protected TextView wechatLoginButton;
    /**
     * Per-instance tap counter for the version view. It is not saved, so a new fragment instance
     * starts again at 0.
     */
    private int versionClickCount = 0;

    /**
     * Fills enabledLoginTypes from ComponentHub; it stays null until this runs.
     */
    protected final void loadLoginTypes() {
        // The returned instance is discarded; the types come from the static getter on the next
        // line.
        ComponentHub.getInstance();
        enabledLoginTypes = ComponentHub.getLoginTypes(mContext);
    }

    /**
     * Buttons left null are skipped, so a subclass binds only the entries its layout has. Email
     * (type 0) and the tortatix entry (type 3) open ActivityLogin directly instead of going through
     * startLogin.
     */
    protected final void bindLoginButtons() {
        // Each button gets a listener only when the subclass has assigned it.
        if (emailLoginButton != null) {
            emailLoginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    // The Validator flag is read at tap time, so it reflects the host's state when
                    // the user taps, not when the button was bound.
                    ActivityLogin.start(
                            mContext,
                            EmailLoginFragment.class,
                            (short) 0,
                            ((Validator)getActivity()).isValid()
                    );
                    
                    // Logged after the screen is started, with an empty parameter set. Only the
                    // event name tells the buttons apart.
                    Analytics.getInstance();
                    Analytics.onEvent(mContext, "clickEvdaVanEmailLoginButton", 
                            ResourceHelper.buildEmptyParams());
                }
            });
        }
        
        if (tortatixLoginButton != null) {
            tortatixLoginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    // Type 3 is passed straight to ActivityLogin, so this entry never reaches
                    // startLogin's SDK branches.
                    ActivityLogin.start(
                            mContext,
                            ThirdLoginFragment.class,
                            (short) 3,
                            ((Validator)getActivity()).isValid()
                    );
                    
                    Analytics.getInstance();
                    Analytics.onEvent(mContext, "clickTortaTixLoginButton", 
                            ResourceHelper.buildEmptyParams());
                }
            });
        }

        // Weibo is type 2. The click event is logged only after startLogin returns.
        if (weiboLoginButton != null) {
            weiboLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    startLogin((short) 2);

                    Analytics.getInstance();
                    Analytics.onEvent(mContext, "clickWeiBoLoginButton", 
                            ResourceHelper.buildEmptyParams());
                }
            });
        }

        // QQ is type 1, with the same order as Weibo: login first, then the event.
        if (qqLoginButton != null) {
            qqLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    startLogin((short) 1);
                    Analytics.getInstance();
                    Analytics.onEvent(mContext, "clickQQLoginButton", 
                            ResourceHelper.buildEmptyParams());
                }
            });
        }

        // WeChat is type 13, which startLogin handles with the WeChat API.
        if (wechatLoginButton != null) {
            wechatLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Unlike the other buttons, the WeChat event is sent before startLogin, so it
                    // is recorded even if startLogin throws.
                    Analytics.getInstance();
                    Analytics.onEvent(mContext, "clickWeChatLoginButton", 
                            ResourceHelper.buildEmptyParams());
                    startLogin((short) 13);
                }
            });
        }
    }

    /**
     * The version toast appears on every 21st tap. Taps 1 to 20 raise the count to 20, and tap 21
     * shows the toast and resets the count to 0.
     */
    protected final void setVersionClickListener(View versionView) {
        // A null view is rejected when the listener is set up, not later on a tap.
        if(versionView == null)
            throw new IllegalArgumentException();

        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (versionClickCount < 20) {
                    versionClickCount += 1;
                } else {
                    // The toast text is a fixed literal; nothing in it is computed at runtime.
                    ToastUtil.showToast(mContext, "老虎sdk版本号：4.2.0   GitVersion:961e1f0c54333e3810d5ec132360a42f90bf4520   BuildTime:2019-04-02 13:50");
                    versionClickCount = 0;
                }
            }
        });
    }

    /**
     * Type 0 opens the password screen, 1 is QQ, 2 is Weibo, and 13 is WeChat. Any other type
     * opens ThirdLoginFragment with that type.
     */
    protected final void startLogin(short loginType) {
        this.loginType = loginType;
        // bindLoginButtons never passes 0, so this branch runs only when a subclass calls
        // startLogin(0) itself.
        if (loginType == 0) {
            ActivityLogin.start(
                    mContext,
                    PasswordLoginFragment.class,
                    loginType,
                    ((Validator)getActivity()).isValid()
            );
            // Only this branch records an event inside startLogin; the SDK branches rely on the
            // click listeners.
            Analytics.getInstance();
            Analytics.onEvent(mContext, "evdavanLogin", 
                    ResourceHelper.buildEmptyParams());
        } else if (loginType == 1) {
            ComponentHub.getInstance();
            // The QQ app ID is read again on every tap, though an existing Tencent instance keeps
            // the ID it was created with.
            qqAppId = ComponentHub.getQqAppId(mContext);

            // The Tencent instance is created once per fragment and reused. A later change to
            // qqAppId does not reach an instance that already exists.
            if (tencent == null) {
                // The check below keeps login from running when no instance could be obtained.
                tencent = Tencent.createInstance(qqAppId, mContext);
            }

            if (tencent != null) {
                // The QQ result comes back through onActivityResult, which forwards it to the same
                // qqListener.
                tencent.login(this.mActivity, "all", qqListener);
            }
        } else if (loginType == 2) {
            ComponentHub.getInstance();
            // The Weibo key is refreshed before WbSdk.install, so the AuthInfo built below uses
            // the current value.
            weiboAppKey = ComponentHub.getWeiboAppKey(mContext);

            // WbSdk must be installed with the app key before an SsoHandler is built. The handler
            // is kept in a field so onActivityResult can pass it the authorization result.
            WbSdk.install(
                    mContext,
                    new AuthInfo(mContext, weiboAppKey, "https://api.weibo.com/oauth2/default.html",
                            "email,direct_messages_read,direct_messages_write," +
                                    "friendships_groups_read,friendships_groups_write," +
                                    "statuses_to_me_read,follow_app_official_microblog,invitation_write")
            );

            // A new handler replaces the old one on every tap, so onActivityResult always forwards
            // to the handler of the latest attempt.
            ssoHandler = new SsoHandler(getActivity());
            // The outcome arrives in WeiboAuthListener, which may start WeiboLoginTask.
            ssoHandler.authorize(new WeiboAuthListener());
        } else if (loginType == 13) {
            ComponentHub.getInstance();
            // Unlike QQ, the WeChat API object is rebuilt each time, so a changed app ID takes
            // effect on the next tap.
            weixinAppId = ComponentHub.getWeixinAppId(mContext);

            Log.d(TAG, "loginOtherPlatform: mWeixinAppid = " + weixinAppId);
            weixinApi = WXAPIFactory.createWXAPI(mContext, weixinAppId, true);
            // The app ID is registered with the WeChat API before any request is sent.
            weixinApi.registerApp(weixinAppId);
            if (weixinApi != null) {
                // Without the WeChat app, the user sees a long toast and no request is sent.
                if (!weixinApi.isWXAppInstalled()) {
                    Toast.makeText(
                            mContext, 
                            ResourceHelper.getString(mContext, "lib_not_install_webchat"), 
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    SendAuth.Req req = new SendAuth.Req();
                    // This scope asks WeChat for an authorization that includes the user's
                    // profile.
                    req.scope = "snsapi_userinfo";
                    // The state value travels with the auth request and comes back in WeChat's
                    // response. The receiver can then tell which Validator mode started the login.
                    if (((Validator)getActivity()).isValid()) {
                        req.state = "normal";
                    } else {
                        req.state = "unormal";
                    }
                    // The response is not handled in this class; onActivityResult here routes only
                    // QQ and Weibo results.
                    weixinApi.sendReq(req);
                }
            }
        } else {
            // Any type other than 0, 1, 2 or 13 ends here, for example 3 or 5, and opens
            // ThirdLoginFragment with that type.
            ActivityLogin.start(
                    mContext,
                    ThirdLoginFragment.class, 
                    loginType,
                    ((Validator)getActivity()).isValid()
            );
        }
    }

    /**
     * Handles the Weibo authorization result. The success toast is shown even when the token is
     * null. With a null token or no network connection, no server login is attempted.
     */
    private final class WeiboAuthListener implements WbAuthListener {
        @Override
        public final void onSuccess(final Oauth2AccessToken token) {
            // The success toast comes first, before the token and network checks below.
            Toast.makeText(
                    mContext, 
                    getResString("lib_Sina_auth_success"), 
                    Toast.LENGTH_SHORT
            ).show();
            if (token != null) {
                LogUtil.debug(TAG, "onSuccess");
                final NetworkUtil networkUtil = NetworkUtil.getInstance(mContext);
                if (networkUtil.isConnected()) {
                    // The expiry time is turned into a string here; the task passes it unchanged
                    // to loginByWeibo.
                    new WeiboLoginTask(
                            mContext, 
                            token.getToken(), 
                            String.valueOf(token.getExpiresTime())
                    ).execute();
                }
            }
        }

        @Override
        public final void cancel() {
            // A cancelled authorization shows a long toast and starts no server call.
            Toast.makeText(
                    ThirdPartyLoginFragment.this.mContext, 
                    ThirdPartyLoginFragment.this.getResString("lib_Sina_auth_cancel"), 
                    Toast.LENGTH_LONG
            ).show();
        }

        @Override
        public final void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            // The failure toast shows the message text from the Weibo SDK's error object.
            Toast.makeText(
                    ThirdPartyLoginFragment.this.mContext, 
                    wbConnectErrorMessage.getErrorMessage(), 
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Handles the QQ login callback. A null or empty JSON response counts as failure and is only
     * logged. A non-empty response goes to onAuthJson, which does nothing here and is overridden
     * by qqListener.
     */
    private class QqAuthListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                LogUtil.debug(TAG, "onComplete: 返回为空 登录失败");
                return;
            }
            // The response is assumed to be a JSONObject; any other type throws ClassCastException
            // here.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                LogUtil.debug(TAG, "onComplete: 返回为空 登录失败");
                return;
            }
            LogUtil.debug(TAG, "onComplete: 登录成功");
            // Only a non-null, non-empty object reaches the hook.
            onAuthJson(jsonResponse);
        }

        /**
         * No-op by default. qqListener overrides it to pass the JSON to handleQqAuthToken.
         */
        protected void onAuthJson(JSONObject response) {
        }

        @Override
        public void onError(UiError e) {
            // The SDK's error detail is added after the localized error prefix.
            ToastUtil.showToast(ThirdPartyLoginFragment.this.mContext, ThirdPartyLoginFragment.this.getResString("lib_login_error") + e.errorDetail);

        }

        @Override
        public void onCancel() {
            ToastUtil.showToast(ThirdPartyLoginFragment.this.mContext, ThirdPartyLoginFragment.this.getResString("lib_user_cancel"));
        }
    }

    /**
     * Reports success for the given user. Then it either completes the login or only refreshes the
     * account, depending on the host's Validator state.
     */
    protected final void handleLoginSession(String userId) {
        // Success is reported before the branch, so both Validator states record it.
        LoginManager.getInstance().reportLoginSuccess(mContext, userId);
        if (((Validator)getActivity()).isValid()) {
            LoginManager.getInstance().onLoginSuccess(mContext);
        } else {
            LoginManager.getInstance().refreshAccount(mContext);
        }
    }

    /**
     * The host must be an ActivityStartAccount. The activity is finished first, and result code 3
     * is sent to CorePlatform only when the Validator is valid.
     */
    @Override
    public void onBackPressed() {
        ((ActivityStartAccount)mActivity).finishSelf();
        if (((Validator)getActivity()).isValid()) {
            CorePlatform.getInstance().handleLoginResult(mContext, 3);
        }
    }

    /**
     * The same listener is passed to tencent.login and to Tencent.onActivityResultData, so both
     * routes end in handleQqAuthToken.
     */
    IUiListener qqListener = new QqAuthListener(){
        protected void onAuthJson(JSONObject response) {
            // Logs the elapsed-realtime clock when the QQ auth JSON arrives.
            LogUtil.debug(TAG, "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            ThirdPartyLoginFragment.this.handleQqAuthToken(response);
        };
    };

    /**
     * A missing key makes getString throw; the exception is caught and printed, and the login
     * stops silently. All three values must be non-empty. The token and open ID are set on the
     * Tencent instance before the server login runs. Offline, nothing further happens.
     */
    public final void handleQqAuthToken(JSONObject jsonObject) {
        try {
            String access_token = jsonObject.getString("access_token");
            String expires_in = jsonObject.getString("expires_in");
            final String openID = jsonObject.getString("openid");

            // For example, a response whose expires_in is empty passes the key checks but stops
            // here, with no token set and no task started.
            if (!StringUtil.isEmpty(access_token) && !StringUtil.isEmpty(expires_in) && !StringUtil.isEmpty(openID)) {
                // The Tencent instance gets the token and open ID before the server call. The open
                // ID is not passed to QqLoginTask.
                tencent.setAccessToken(access_token, expires_in);
                tencent.setOpenId(openID);
                NetworkUtil networkUtil = NetworkUtil.getInstance(mContext);
                if (networkUtil.isConnected()) {
                    // The task gets the same token and expiry strings that were just set on the
                    // Tencent instance.
                    new QqLoginTask(mContext, access_token, expires_in).execute();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is logged with its request and result codes before routing.
        LogUtil.debug(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only these two request codes are handed to the Tencent SDK, which reports through
        // qqListener.
        if (requestCode == 11101 || requestCode == 10102) { // QQ登录
            Tencent.onActivityResultData(requestCode,resultCode,data, qqListener);
        }
        // Once an SsoHandler exists, it receives every activity result, including QQ ones.
        if (ssoHandler != null) { //微博登录
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // The base class gets the result after the SDK handlers have seen it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Background task that exchanges a Weibo token for an account.
     */
    private final class WeiboLoginTask extends BaseHttpTask {
        private String accessToken;

        private String expiresTime;

        public WeiboLoginTask(Context context, String accessToken,
                              String expiresTime) {
            // The loading text comes from resources, and the two flags go to BaseHttpTask
            // unchanged.
            super(context, ResourceHelper.getString(context, "lib_login_tips"), true, true);
            this.accessToken = accessToken;
            this.expiresTime = expiresTime;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The returned instance is unused; the login helpers below are called statically.
            LoginManager.getInstance();
            Context context = ThirdPartyLoginFragment.this.mContext;
            ApiClient apiClient = new ApiClient(context);
            ApiResult<Account> loginResult = apiClient.loginByWeibo(accessToken, expiresTime);
            ApiResult<Account> result;
            // A non-zero login code skips all checks, and loginResult is returned as it is.
            if (loginResult.getCode() == 0) {
                if (loginResult.getData() != null && loginResult.getData().isNewLogin()) {
                    // A new login notifies CorePlatform with the account's platform before the
                    // account check.
                    CorePlatform.getInstance().notifyRegisterSucceeded(loginResult.getData().getPlatform());
                }
                Account account = loginResult.getData();
                result = new ApiResult<>();
                // The check decides among three outcomes: stored as current (0), stored as
                // temporary (12004), or a message (12001).
                ApiResult<AccountCheckInfo> checkResult = apiClient.checkAccount(account);
                if (checkResult.getCode() == 0) {
                    // The numeric user ID is turned into a string by concatenating it with an
                    // empty string.
                    ApiResult<Account> infoResult = apiClient.getAccountInfo("" + account.getUserId(), account.getToken());
                    // When the account needs a third-party phone bound, the user ID, token and
                    // platform are stored as temporary login info. The flag is copied so onSucceed
                    // sends the user to phone binding.
                    if (infoResult.getCode() == 0 && infoResult.getData() != null && infoResult.getData().isSetThirdCellphone()) {
                        LoginManager.saveTempCredentials(context, account.getUserId(), account.getToken());
                        LoginManager.saveAccountPlatform(context, account.getPlatform());
                        account.setSetThirdCellphone(infoResult.getData().isSetThirdCellphone());
                    }
                    AccountStore.getInstance();
                    // The account is saved as current even when it is flagged for phone binding.
                    AccountStore.saveCurrentAccount(context, account);
                    // On this path the result code is always 0, the checkResult value.
                    result.setCode(checkResult.getCode());
                    result.setData(account);
                    return result;
                }
                // The credentials and the check data are saved as temporary info, and the account
                // is still attached to the result.
                if (checkResult.getCode() == 12004) {
                    LoginManager.saveTempCredentials(context, account.getUserId(), account.getToken());
                    if (checkResult.getCode() == 12004) {
                        LoginManager.saveLoginTempInfo(context, checkResult.getData());
                    } else {
                        AccountCheckInfo checkInfo = checkResult.getData();
                        if (checkInfo != null) {
                            LoginManager.saveLoginTempInfo(context, checkInfo.getDetail());
                        }
                    }
                    result.setCode(checkResult.getCode());
                    result.setData(account);
                    return result;
                }
                // The check message is carried over with no account data, so onSucceed would find
                // nothing to act on.
                if (checkResult.getCode() == 12001) {
                    result.setCode(checkResult.getCode());
                    result.setMessage(checkResult.getMessage());
                    return result;
                }
                // Any other check code, for example 500, rewrites loginResult's code to 10004, and
                // loginResult is returned with its account still attached.
                loginResult.setCode(10004);
            }
            result = loginResult;
            return result;
        }

        @Override
        protected final void onSucceed(ApiResult result) {
            // A result with no account, such as the 12001 case, makes this method do nothing.
            Account account = (Account) result.getData();
            if (account != null) {
                // Success is reported with the KEY_USER constant, not with the account's own user
                // ID.
                LoginManager.getInstance().reportLoginSuccess(ThirdPartyLoginFragment.this.mContext, ResourceHelper.KEY_USER);
                // Accounts that are not flagged for third-party phone binding finish the login, or
                // only refresh it, depending on the Validator.
                if (!account.isSetThirdCellphone()) {
                    if (((Validator)ThirdPartyLoginFragment.this.getActivity()).isValid()) {
                        LoginManager.getInstance().onLoginSuccess(ThirdPartyLoginFragment.this.mContext);
                    } else {
                        LoginManager.getInstance().refreshAccount(ThirdPartyLoginFragment.this.mContext);
                    }
                } else {
                    boolean valid = ((Validator)ThirdPartyLoginFragment.this.getActivity()).isValid();
                    LoginManager.getInstance().startBindPhone(ThirdPartyLoginFragment.this.mContext, valid);
                    // The hosting activity is finished after phone binding starts, so the user
                    // does not come back to this screen.
                    ThirdPartyLoginFragment.this.finishActivity();
                }
            }
        }
        @Override
        protected final void onFailed(ApiResult<?> result) {
            // Failures are reported under the Weibo platform with the full result, so its code and
            // message are passed on.
            LoginManager.getInstance().reportLoginFailure(ThirdPartyLoginFragment.this.mContext, ResourceHelper.PLATFORM_WEIBO, ResourceHelper.KEY_USER, result);
        }

        @Override
        protected final void onRetryRequired() {
            // After the base class runs, the real-name flow starts for the login module, using the
            // host's current Validator state.
            super.onRetryRequired();
            boolean valid = ((Validator)ThirdPartyLoginFragment.this.getActivity()).isValid();
            LoginManager.getInstance().startRealName(ThirdPartyLoginFragment.this.mContext, valid, ResourceHelper.MODULE_LOGIN);
        }
    }

    /**
     * Same flow as WeiboLoginTask, but it uses the QQ token and reports failures under the QQ
     * platform.
     */
    private final class QqLoginTask extends BaseHttpTask {
        private String accessToken;
        private String expiresIn;

        public QqLoginTask(Context context, String accessToken,
                           String expiresIn) {
            super(context, ResourceHelper.getString(context, "lib_login_tips"), true, true);
            this.accessToken = accessToken;
            this.expiresIn = expiresIn;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            LoginManager.getInstance();
            Context context = ThirdPartyLoginFragment.this.mContext;
            ApiClient apiClient = new ApiClient(context);
            // Only this call and the failure platform differ from WeiboLoginTask; the check
            // sequence is the same.
            ApiResult<Account> loginResult = apiClient.loginByQq(accessToken, expiresIn);
            ApiResult<Account> result;
            if (loginResult.getCode() == 0) {
                if (loginResult.getData() != null && loginResult.getData().isNewLogin()) {
                    CorePlatform.getInstance().notifyRegisterSucceeded(loginResult.getData().getPlatform());
                }
                Account account = loginResult.getData();
                result = new ApiResult<>();
                ApiResult<AccountCheckInfo> checkResult = apiClient.checkAccount(account);
                if (checkResult.getCode() == 0) {
                    ApiResult<Account> infoResult = apiClient.getAccountInfo("" + account.getUserId(), account.getToken());
                    // As in the Weibo task, temporary credentials and the platform are stored only
                    // when account info succeeds and the account is flagged.
                    if (infoResult.getCode() == 0 && infoResult.getData() != null && infoResult.getData().isSetThirdCellphone()) {
                        LoginManager.saveTempCredentials(context, account.getUserId(), account.getToken());
                        LoginManager.saveAccountPlatform(context, account.getPlatform());
                        account.setSetThirdCellphone(infoResult.getData().isSetThirdCellphone());
                    }
                    AccountStore.getInstance();
                    AccountStore.saveCurrentAccount(context, account);
                    result.setCode(checkResult.getCode());
                    result.setData(account);
                    return result;
                }
                if (checkResult.getCode() == 12004) {
                    LoginManager.saveTempCredentials(context, account.getUserId(), account.getToken());
                    if (checkResult.getCode() == 12004) {
                        LoginManager.saveLoginTempInfo(context, checkResult.getData());
                    } else {
                        AccountCheckInfo checkInfo = checkResult.getData();
                        if (checkInfo != null) {
                            LoginManager.saveLoginTempInfo(context, checkInfo.getDetail());
                        }
                    }
                    result.setCode(checkResult.getCode());
                    result.setData(account);
                    return result;
                }
                if (checkResult.getCode() == 12001) {
                    result.setCode(checkResult.getCode());
                    result.setMessage(checkResult.getMessage());
                    return result;
                }
                // Any check code other than 0, 12004 or 12001 becomes 10004 on loginResult, which
                // is returned.
                loginResult.setCode(10004);
            }
            result = loginResult;
            return result;
        }

        @Override
        protected final void onSucceed(ApiResult result) {
            // A result with no account, as in the 12001 case, ends this method without any action.
            Account account = (Account) result.getData();
            if (account != null) {
                LoginManager.getInstance().reportLoginSuccess(ThirdPartyLoginFragment.this.mContext, ResourceHelper.KEY_USER);
                if (!account.isSetThirdCellphone()) {
                    if (((Validator)ThirdPartyLoginFragment.this.getActivity()).isValid()) {
                        LoginManager.getInstance().onLoginSuccess(ThirdPartyLoginFragment.this.mContext);
                    } else {
                        LoginManager.getInstance().refreshAccount(ThirdPartyLoginFragment.this.mContext);
                    }
                } else {
                    boolean valid = ((Validator)ThirdPartyLoginFragment.this.getActivity()).isValid();
                    LoginManager.getInstance().startBindPhone(ThirdPartyLoginFragment.this.mContext, valid);
                    ThirdPartyLoginFragment.this.finishActivity();
                }
            }
        }

        @Override
        protected final void onFailed(ApiResult<?> result) {
            // Failures are reported under the QQ platform with the full result.
            LoginManager.getInstance().reportLoginFailure(ThirdPartyLoginFragment.this.mContext, ResourceHelper.PLATFORM_QQ, ResourceHelper.KEY_USER, result);
        }

        @Override
        protected final void onRetryRequired() {
            super.onRetryRequired();
            boolean valid = ((Validator)ThirdPartyLoginFragment.this.getActivity()).isValid();
            // Like WeiboLoginTask, this opens real-name verification for the login module after
            // the base class runs.
            LoginManager.getInstance().startRealName(ThirdPartyLoginFragment.this.mContext, valid, ResourceHelper.MODULE_LOGIN);
        }
    }
}
