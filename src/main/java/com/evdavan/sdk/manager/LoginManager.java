/*
 * Drives SDK login: checking a saved token, logging in with credentials, opening login-related
 * screens, reporting outcomes to Analytics and keeping login data in SharedPreferences.
 * verifyToken and verifyTokenSimple start a LoginTask. Its background step runs doAutoLogin, which
 * checks the token and then fetches the account, and reduces the outcome to 1 for success, 4 when
 * account fields must be completed, or 0 for failure. handleResponse then finishes the login,
 * opens the real-name screen or shows a failure toast. When the server answers 12004, the user id,
 * token and check info are saved under lib_loginTempInfo so getLoginTempInfoEntity can rebuild the
 * account later.
 */
package com.evdavan.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.RealNameConfig;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.AccountCheckInfo;
import com.evdavan.sdk.bean.LoginResult;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.ui.bind.BindPhoneFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.ActivityRealName;
import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.evdavan.sdk.ui.login.ThirdLoginFragment;
import com.evdavan.sdk.ui.login.GameActivateFragment;
import com.evdavan.sdk.ui.login.PasswordLoginFragment;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.TimeUtils;
import com.evdavan.sdk.util.ToastUtil;

import java.util.HashMap;

public class LoginManager {

    /**
     * Canonical class name, used as the log tag when reportLoginSuccess meets an unknown platform.
     */
    private static final String tag = LoginManager.class.getCanonicalName();

    /**
     * Only one listener is held; each set replaces the previous one, and
     * notifyIdentificationFinished just logs when none is set.
     */
    private EvdavanPlatform.OnIdentificationListener identificationListener;

    public void setIdentificationListener(EvdavanPlatform.OnIdentificationListener identificationListener) {
        this.identificationListener = identificationListener;
    }

    public void notifyIdentificationFinished() {
        if (identificationListener != null) {
            identificationListener.identificationFinished();
        } else {
            LogUtil.debug("LoginManager", "identificationFinished is null!");
        }
    }

    private static final LoginManager instance = new LoginManager();

    private LoginManager() {

    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * @return 1 登录成功 4 需补填限制字段 0 登录失败
     */
    public static LoginResult autoLogin(Context context, Account account) {

        // Fails with code 0 and makes no network call when there is no account or its token is
        // empty.
        if (account == null || TextUtils.isEmpty(account.getToken())) {
            LoginResult result = new LoginResult();
            result.setCode(0);
            return result;
        }

        long userId = account.getUserId();
        String token = account.getToken();
        return doAutoLogin(context, userId, token);
    }

    /**
     * @return 1 登录成功 4 需补填限制字段 0 登录失败
     */
    private static LoginResult doAutoLogin(Context context, long userId, String token) {
        // Makes its network calls on the calling thread; LoginTask runs it from doInBackground.
        // Trace: checkToken 0 and getAccountInfo 0 with data give 1; checkToken 0 with a failed
        // account fetch falls through to 0; checkToken 10004 logs an analytics event and gives 0;
        // 12004 saves the temporary credentials and check info and gives 4; any other code gives
        // 0.
        ApiClient apiClient = new ApiClient(context);
        ApiResult<AccountCheckInfo> apiResult = apiClient.checkToken(String.valueOf(userId), token);
        LoginResult result = new LoginResult();
        if (apiResult.getCode() == 0) {
            ApiResult<Account> aResult = apiClient.getAccountInfo(String.valueOf(userId), token);
            if (aResult.getCode() == 0 && aResult.getData() != null) {
                
                // When the fetched account is flagged as a new login, CorePlatform's registration
                // notification fires with its platform before the account is saved.
                if (aResult.getData() != null && aResult.getData().isNewLogin()) {
                    CorePlatform.getInstance().notifyRegisterSucceeded(aResult.getData().getPlatform());
                }

                AccountStore.getInstance(); AccountStore.saveCurrentAccount(context, aResult.getData());
                CorePlatform.getInstance().setCurrentAccount(aResult.getData());
                result.setCode(1);
                return result;
            }
        } else if (apiResult.getCode() == 10004) {
            // token 失效
            Analytics.getInstance();
            Analytics.onEvent(context, "autoLoginTokenError", ResourceHelper.buildUidParams(context));
            AccountStore.getInstance(); AccountStore.invalidateAccount(context, null);
        } else if (apiResult.getCode() == 12004) {
            // Persisted so getLoginTempInfoEntity can later rebuild the account from these values.
            saveTempCredentials(context, userId, token);
            saveLoginTempInfo(context, apiResult.getData());
            result.setCode(4);
            return result;
        }
        result.setCode(0);
        return result;
    }

    /**
     * Returns the login result unchanged when the login call itself fails. Otherwise the account
     * is checked again and a new result is built: 0 saves it as current and returns it; 12004
     * saves the temporary credentials and check info and returns the account with that code; 12001
     * returns the code and server message with no account; any other check code returns the
     * original result with its code rewritten to 10004.
     */
    public static ApiResult<Account> loginWithCredentials(Context context, String username, String password) {
        ApiClient apiClient = new ApiClient(context);
        ApiResult<Account> result = apiClient.login(username, password);

        if (result.getCode() == 0) {
            Account account = result.getData();
            // The registration notification fires before the account check below, whatever that
            // check returns.
            if (account != null && account.isNewLogin()) {
                CorePlatform.getInstance().notifyRegisterSucceeded(account.getPlatform());
            }
            
            ApiResult<Account> aResult = new ApiResult<Account>();
            //user-token check
            ApiResult<AccountCheckInfo> apiResult = apiClient.checkAccount(account);

            if (apiResult.getCode() == 0) {
                AccountStore.getInstance(); AccountStore.saveCurrentAccount(context, account);

                aResult.setCode(apiResult.getCode());
                aResult.setData(account);
            } else if (apiResult.getCode() == 12004) {
                saveTempCredentials(context, account.getUserId(), account.getToken());
                saveLoginTempInfo(context, apiResult.getData());

                aResult.setCode(apiResult.getCode());
                aResult.setData(account);
            } else if (apiResult.getCode() == 12001) {
                aResult.setCode(apiResult.getCode());
                aResult.setMessage(apiResult.getMessage());
            } else {
                result.setCode(10004);
                return result;
            }

            return aResult;
        }

        return result;

    }

    /**
     * Picks the first login screen from CorePlatform's register type: 0 opens the account start
     * screen with normalLogin, 1 the password login fragment, 2 the third-party login fragment;
     * any other value opens nothing.
     */
    public static void startLogin(Context context, boolean normalLogin) {
        switch (CorePlatform.getInstance().getRegisterType()) {
            case 0:
                ActivityStartAccount.start(context, normalLogin);
                break;
            case 1:
                ActivityLogin.start(context, PasswordLoginFragment.class);
                break;
            case 2:
                ActivityLogin.open(context, ThirdLoginFragment.class);
                break;

            default:
                break;
        }
    }
    
    public static void startAccountLogin(Context context) {
        ActivityStartAccount.start(context, false);
    }

    /**
     * Does nothing without a current account. Otherwise it stamps the last login time, saves and
     * broadcasts the account, then opens the game activation screen when getActiveState is false,
     * or else lets CorePlatform finish the login.
     */
    public static void onLoginSuccess(Context context) {

        Account account = CorePlatform.getInstance().getCurrentAccount(context);

        if (account != null) {
            account.setLastLoginTime(TimeUtils.formatTime(System.currentTimeMillis()));
            AccountStore.getInstance(); AccountStore.saveCurrentAccount(context, account);
            AccountStore.getInstance().notifyAccountChanged(account);
            if (!account.getActiveState()) {
                context.startActivity(ActivityContainer
                        .createIntent(context, GameActivateFragment.class));
            } else {
                CorePlatform.getInstance().onLoginSuccess(context, account);
            }
        }
    }

    public static void updateAccount(Context context, String from) {
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account != null) {
            CorePlatform.getInstance().onLoginSuccessWithTip(context, account, from);
        }
    }

    /**
     * Re-applies the current account through CorePlatform.switchAccount; LoginTask calls this
     * instead of onLoginSuccess when normalLogin is false.
     */
    public static void refreshAccount(Context context) {
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account != null) {
            CorePlatform.getInstance().switchAccount(context, account);
        }
    }

    /**
     * A null context or no current account shows nothing; showUserCenterFull differs only by
     * passing true as the last argument.
     */
    public static void showUserCenter(Context context) {
        if (context == null) {
            return;
        }
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account != null) {
            ToastUtil.showAccountToast(context, account, false);
        }
    }

    public static void showUserCenterFull(Context context) {
        if (context == null) {
            return;
        }
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account != null) {
            ToastUtil.showAccountToast(context, account, true);
        }
    }

    /**
     * 验证 token
     */
    public static void verifyToken(Context context, String userId, String userToken, ResultCallback callback, boolean normalLogin, String tips, String platformTag, boolean forceRealName) {
        // Both ids must be non-empty, and userId must also parse as a long, because LoginTask
        // later passes it to Long.parseLong.
        if (context == null || StringUtil.isEmpty(userId) || StringUtil.isEmpty(userToken)) {
            throw new IllegalArgumentException("context / userId /userToken can't be null!");
        }
        new LoginTask(context, normalLogin, tips, platformTag, forceRealName, "验证token...", userId, userToken, callback).start();
    }
    
    /**
     * 验证 token
     */
    public static void verifyTokenSimple(Context context, String userId, String userToken, ResultCallback callback, boolean normalLogin) {
        // Same checks as verifyToken, but the task starts with no tips or platformTag and with
        // forceRealName false.
        if (context == null || StringUtil.isEmpty(userId) || StringUtil.isEmpty(userToken)) {
            throw new IllegalArgumentException("context / userId /userToken can't be null!");
        }
        new LoginTask(context, normalLogin, "验证token...", userId, userToken, callback).start();
    }
    
    private static final class LoginTask extends BaseHttpTask {
        private Context context;
        private String userId;
        private String token;
        private ResultCallback callback;
        /**
         * Both constructors set this to true; it is passed to the real-name screen when the code
         * is 4.
         */
        private final boolean fromAccount;
        private final boolean normalLogin;
        private String platformTag;
        private boolean forceRealName;
        private String tips;

        /**
         * Leaves tips and platformTag null, so analytics for this path record null type and login
         * way.
         */
        public LoginTask(Context ctx, boolean normalLogin, String tip, String userId, String userToken, ResultCallback callback) {
            super(ctx, tip);
            this.userId = userId;
            this.token = userToken;
            this.context = ctx;
            this.callback = callback;
            fromAccount = true;
            this.normalLogin = normalLogin;
            this.forceRealName = false;
        }
        
        public LoginTask(Context ctx, boolean normalLogin, String tips, String platformTag, boolean forceRealName, String tip, String userId, String userToken, ResultCallback callback) {
            super(ctx, tip);
            this.userId = userId;
            this.token = userToken;
            this.context = ctx;
            this.callback = callback;
            fromAccount = true;
            this.normalLogin = normalLogin;
            this.forceRealName = forceRealName;
            this.tips = tips;
            this.platformTag = platformTag;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The wrapper's code is fixed at 0 and the login outcome travels in its data as a
            // Short, which handleResponse unboxes.
            ApiResult result = new ApiResult();
            result.setCode(0);

            // returnCode:
            // 1 登录成功
            // 4 需补填限制字段
            // 0 登录失败

            LoginResult loginResult = LoginManager.getInstance().doAutoLogin(
                    context, Long.parseLong(userId), token);
            result.setData(Short.valueOf((short)loginResult.getCode()));
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((ApiResult) result);
        }

        @Override
        protected void handleResponse(ApiResult<?> result) {
            super.handleResponse(result);

            Short returnCode = (Short) result.getData();
            // The callback fires for every outcome, before any navigation or toast.
            if (callback != null) {
                callback.onResult();
            }

            // Code 1 completes the login: the success event is logged first, then onLoginSuccess
            // runs for a normal login and refreshAccount otherwise.
            if (returnCode == 1) { // 登录成功
                LoginManager.getInstance().reportLoginSuccess(context, tips);
                if (normalLogin) {
                    LoginManager.getInstance().onLoginSuccess(context);
                } else {
                    LoginManager.getInstance().refreshAccount(context);
                }
                
            } else if (returnCode == 4) { // 用户账号信息不完整

                LoginManager.getInstance().startRealNameFull(context, fromAccount, normalLogin, ResourceHelper.MODULE_LOGIN, forceRealName, tips, platformTag);

            } else if (returnCode == 0) {
                ToastUtil.showToast(context, ResourceHelper.getString(context, "lib_login_failed"));
            }

            // Every code other than 1, including 4, is reported as a failure, with platformTag as
            // the type and tips as the login way.
            if (returnCode != 1) {
                LoginManager.getInstance().reportLoginFailure(context, platformTag, tips, result);
            }
        }

    }

    /**
    *  验证回调
    */
    public interface ResultCallback {
        public void onResult();
    }
    
    public interface Validator {
        public boolean isValid();
    }

    public static void reportLoginSuccess(Context context, String from) {

        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        String type = null;
        if (account != null) {
            // Maps the platform to an analytics type: 0 is phone when a phone number is set and
            // email otherwise; 1, 2, 3 and 13 each map to their own constant; any other value is
            // logged and leaves the type null, as does a missing account.
            switch (account.getPlatform()) {
                case 0:
                    if (!StringUtil.isEmpty(account.getPhone())) {
                        type = ResourceHelper.PLATFORM_PHONE;
                    } else {
                        type = ResourceHelper.PLATFORM_EMAIL;
                    }

                    break;
                case 1:
                    type = ResourceHelper.PLATFORM_QQ;
                    break;

                case 2:
                    type = ResourceHelper.PLATFORM_WECHAT;
                    break;

                case 3:
                    type = ResourceHelper.PLATFORM_WEIBO;
                    break;
                case 13:
                    type = ResourceHelper.PLATFORM_EVDAVAN;
                    break;

                default:
                    LogUtil.error(tag, "platform ERROR is " + account.getPlatform());
                    break;
            }
        }
        // The from argument, which LoginTask fills with tips, is recorded under KEY_LOGIN_WAY.
        HashMap<String, String> params = ResourceHelper.buildUidParams(context);
        params.put("type", type);
        params.put(ResourceHelper.KEY_LOGIN_WAY, from);
        Analytics.getInstance();
        Analytics.onEvent(context, "loginSuccessSDK", params);

    }

    public static void reportLoginFailure(final Context context, String type, String from, ApiResult<?> result) {

        String error = null;
        if (result != null) {
            // A null result leaves the error null; code -1 is recorded as a network error and any
            // other code as a json error.
            if (result.getCode() == -1) {
                error = "network error";
            } else {
                error = "json error";
            }
        }
        HashMap<String, String> params = ResourceHelper.buildUidParams(context);
        params.put("type", type);
        params.put(ResourceHelper.KEY_LOGIN_WAY, from);
        params.put(ResourceHelper.KEY_ERROR, error);
        Analytics.getInstance();
        Analytics.onEvent(context, "loginFailSDK", params);

    }

    /**
     * 登录成功后通知账号监听者
     */
    public static void notifyLoginSuccess(Context context) {
        // Passes whatever CorePlatform holds as current, which may be null.
        AccountStore.getInstance().notifyAccountChanged(CorePlatform.getInstance().getCurrentAccount(context));
    }

    public static void notifyLoginSuccessWithTip(Context context) {
        notifyLoginSuccess(context);
    }

    /**
     * 登出后通知账号监听者（账号为null）
     */
    public static void notifyLogout(Context context, boolean byUser) {
        // Always broadcasts null to AccountListeners, whatever byUser is.
        AccountStore.getInstance().notifyAccountChanged(null);
    }

    /**
     * 重置登录状态
     */
    public static void reset() {
        CorePlatform.getInstance().notifyReset();
    }

    public static void startBindPhone(Context context, boolean normalLogin) {
        Intent intent = ActivityContainer.createIntent(context, BindPhoneFragment.class);
        // Sends bind type 3 as a short, the login module as the source and the normal-login flag
        // along with the intent.
        intent.putExtra("extra_bind_phone_type", (short) 3);
        intent.putExtra("source", ResourceHelper.MODULE_LOGIN);
        intent.putExtra("is_normal_login", normalLogin);
        context.startActivity(intent);
    }
    
    public static void startRealName(Context context, boolean finish, String from) {
        ActivityRealName.start(context, finish, from);
    }
    
    public static void startRealNameFull(Context context, boolean fromAccount, boolean normalLogin, String from, boolean forceRealName, String tips, String platformTag) {
        ActivityRealName.startWithOptions(context, fromAccount, normalLogin, from, forceRealName, tips, platformTag);
    }

    public static void saveRealNameConfig(Context context, RealNameConfig realNameConfig) {
        

        LogUtil.debug("cacheRealNameConfig",
                "thread:" + Thread.currentThread().getName() + "; realNameCOnfig=" + realNameConfig);
        SharedPreferences spf = context.getSharedPreferences("lib_real_name_configs",
                Context.MODE_PRIVATE);
        // Each value gets its own synchronous commit; realNameConfig must not be null, as both
        // getters are called on it.
        spf.edit().putString("tips", realNameConfig.getTips()).commit();
        spf.edit().putInt("status", realNameConfig.getStatus()).commit();

    }

    public static RealNameConfig loadRealNameConfig(Context context) {

        RealNameConfig config = new RealNameConfig();
        SharedPreferences spf = context.getSharedPreferences("lib_real_name_configs",
                Context.MODE_PRIVATE);
        // Missing keys default to status 0 and the localized un-enforced real-name tip, so a
        // config that was never saved still yields usable values.
        int status = spf.getInt("status", 0);
        config.setStatus(status);

        String tips = spf.getString("tips",
                ResourceHelper.getString(context, "lib_un_enforce_realname_default_tips"));
        config.setTips(tips);

        return config;
    }

    public static String getTips(Context context) {
        SharedPreferences spf = context.getSharedPreferences("lib_real_name_configs",
                Context.MODE_PRIVATE);
        String tips = spf.getString("tips", ResourceHelper.getString(context, "lib_un_enforce_realname_default_tips"));
        return tips;
    }
    
    public static AccountCheckInfo loadTempLoginInfo(Context context) {
       
        SharedPreferences sp = context.getSharedPreferences("lib_loginTempInfo", Context.MODE_PRIVATE);
        AccountCheckInfo tempLoginInfo = new AccountCheckInfo();
        // Absent values come back as empty strings, and isOversea as 0 narrowed to short.
        tempLoginInfo.setShowEmail(sp.getString("showEmail", ""));
        tempLoginInfo.setShowPhone(sp.getString("showPhone", ""));
        tempLoginInfo.setIsOversea((short) sp.getInt("isOversea", 0));
        return tempLoginInfo;
    }
    
    public static boolean saveTempCredentials(Context context, long userId, String userToken) {
       
        // A null token is rejected as well as a null context; the id is stored as its decimal
        // string, e.g. 123456 becomes "123456", and the commit result is returned.
        if (context == null || userToken == null) {
            throw new IllegalArgumentException("context can't be null!");
        }
        SharedPreferences sp = context.getSharedPreferences("lib_loginTempInfo", Context.MODE_PRIVATE);
        return sp.edit().putString("userId", String.valueOf(userId)).putString("token", userToken).commit();
    }
    
    public static LoginTempInfo getTempCredentials(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null!");
        }
        SharedPreferences sp = context.getSharedPreferences("lib_loginTempInfo", Context.MODE_PRIVATE);
        // Missing entries come back as empty strings, which getLoginTempInfoEntity treats as
        // absent.
        return new LoginTempInfo(sp.getString("userId", ""), sp.getString("token", ""));
    }

    /**
     * 临时登录信息组成的账号（用户id、token、平台），没有时为null
     */
    public Account getLoginTempInfoEntity(Context context) {
        // Returns null when either stored value is empty; otherwise it parses the stored id as a
        // long and attaches the platform saved by saveAccountPlatform, or -10 narrowed to short
        // when none was saved.
        LoginTempInfo info = getTempCredentials(context);
        if (TextUtils.isEmpty(info.getUserId()) || TextUtils.isEmpty(info.getToken())) {
            return null;
        }
        Account account = new Account();
        account.setUserId(Long.parseLong(info.getUserId()));
        account.setToken(info.getToken());
        account.setPlatform((short) getAccountPlatform(context));
        return account;
    }
    
    public static void clearTempInfo(Context ctx) {

        if (ctx == null) {
            throw new IllegalArgumentException("context can't be null !");
        }
        SharedPreferences sp = ctx.getSharedPreferences("lib_loginTempInfo", Context.MODE_PRIVATE);
        // Clears every key in lib_loginTempInfo, which in this class holds the check info and
        // account platform as well as the credentials.
        sp.edit().clear().commit();
    }
    public static void saveLoginTempInfo(Context context, AccountCheckInfo tempInfo) {
        SharedPreferences sp = context.getSharedPreferences("lib_loginTempInfo",
                Context.MODE_PRIVATE);
        // Stores the check info in the same file as the credentials so loadTempLoginInfo can read
        // it back.
        sp.edit().putString("showEmail", tempInfo.getShowEmail()).putString("showPhone", tempInfo.getShowPhone())
                .putInt("isOversea", tempInfo.getIsOversea()).commit();
    }
    
    public static void saveAccountPlatform(Context context, int platform) {

        if (context == null) {
            throw new IllegalArgumentException("context can't be null!");
        }
        SharedPreferences sp = context.getSharedPreferences("lib_loginTempInfo", Context.MODE_PRIVATE);
        sp.edit().putInt("accountPlatform", platform).commit();
    }
    
    public static int getAccountPlatform(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("context can't be null!");
        }
        
        SharedPreferences sp = context.getSharedPreferences("lib_loginTempInfo", Context.MODE_PRIVATE);
        // -10 is returned when no platform has been saved.
        return sp.getInt("accountPlatform", -10);
    }
    
    /**
     * 保存登录成功用户的一些临时信息， 用于SDK内部各派生流程间信息传递
     * 
     */
    public static class LoginTempInfo implements Parcelable {


        /**
         * Rebuilds instances through the Parcel constructor, which must read fields in the order
         * writeToParcel writes them: userId, then token.
         */
        public static final Parcelable.Creator<LoginTempInfo> CREATOR = new Parcelable.Creator<LoginTempInfo>() {
            public LoginTempInfo createFromParcel(Parcel source) {
                return new LoginTempInfo(source);
            }
            
            public LoginTempInfo[] newArray(int size) {
                return new LoginTempInfo[size];
            }
        };
        
        private String userId;
        private String token;
        
        public LoginTempInfo() {
            super();
        }

        public LoginTempInfo(String userId, String token) {
            super();
            this.userId = userId;
            this.token = token;
        }
        
        public LoginTempInfo(Parcel source) {
            
            // Read order must match writeToParcel, or userId and token would swap.
            userId = source.readString();
            token = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userId);
            dest.writeString(token);
        }
        
        

        public final String getUserId() {
            return userId;
        }

        public final String getToken() {
            return token;
        }

        @Override
        public String toString() {
            return "LoginTempInfo [ userId=" + userId + ", token=" + token + "]";
        }
        
    }
}
