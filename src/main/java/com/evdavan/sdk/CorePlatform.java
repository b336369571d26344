/*
 * Singleton hub for the SDK's login outcomes, the current account, channel data and background
 * server calls. The login entry points (onLoginSuccess, switchAccount, hideLogin, logout) all end
 * in handleLoginResult. That method uses the result code to reset session state, start the
 * message-sync and account-check tasks, and report to the registered OnLoginListener and
 * LoginManager. The single instance holds shared mutable state: the cached current account, lazily
 * loaded channel info and the listeners. The nested BaseHttpTask subclasses fetch login URLs,
 * check the account and sync system messages, and write their results back through ComponentHub,
 * ChatDBManager and the auto-login config.
 */
package com.evdavan.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.evdavan.pay.PayConfig;
import com.evdavan.pay.PayFacade;
import com.evdavan.pay.PayInitializer;
import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.ChannelInfo;
import com.evdavan.sdk.bean.LoginUrls;
import com.evdavan.sdk.bean.UserInfo;
import com.evdavan.sdk.db.AccountDBManager;
import com.evdavan.sdk.db.ChatDBManager;
import com.evdavan.sdk.floatwindow.FloatServiceController;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.manager.CacheManager;
import com.evdavan.sdk.manager.ComponentHub;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.tencent.TencentHelper;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.ui.bind.ShareFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * SDK平台中转类
 */
public class CorePlatform {

    /**
     * Created eagerly at class load, so every caller of getInstance shares the one instance and
     * its state.
     */
    private static final CorePlatform instance = new CorePlatform();
    /**
     * Volatile so writes from any thread are seen; in this class it is only ever reset to false,
     * by resetLoginState.
     */
    private volatile boolean loginInProgress;

    private boolean loggedIn = false;
    private TencentHelper tencentHelper; // 腾讯SDK
    private ChannelInfo channelInfo;
    private UserInfo userInfo;
    /**
     * Filled lazily from AccountDBManager by getCurrentAccount and set to null by clearAccount;
     * access goes through synchronized methods.
     */
    private Account currentAccount; // 当前登录对象
    private ResetCallback resetCallback;// 重置回调
    private EvdavanPlatform.OnLoginListener loginListener; // 登录回调
    private EvdavanPlatform.OnRegisterSuccessListener registerListener; // 注册回调
    private EvdavanPlatform.OnShareListener shareListener;
    /**
     * Stays 0 until setRegisterType is called; it is stored here only for later reads through
     * getRegisterType.
     */
    private short registerType = 0; // 用于记录用户注册类型
    private String userToken;
    /**
     * Reset to 0 on each login-state reset; it is not read in this class.
     */
    private volatile float floatingAlpha;

    private CorePlatform() {
    }

    public static CorePlatform getInstance() {
        return instance;
    }

    public final boolean isLoggedIn() {
        return loggedIn;
    }

    public final void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public final void setResetCallback(ResetCallback callback) {
        this.resetCallback = callback;
    }

    /**
     * 通知重置回调
     */
    public final void notifyReset() {
        if (resetCallback != null) {
            resetCallback.onReset();
        }
    }

    /**
     * 隐藏登录界面
     *
     * @param context
     */
    public final void hideLogin(Context context) {
        // Code 4 only syncs messages and checks the account. It skips NetworkUtil.onLogin and the
        // state reset, and the listener is still called with 4.
        handleLoginResult(context, 4);
    }

    /***
     * 登录成功时调用
     *
     * @param context
     * @param curAccount 当前登录对象
     */
    public final void onLoginSuccess(Context context, Account curAccount) {
        Analytics.getInstance();
        // Records the login event for this account before closing the login screens and running
        // the code-1 flow.
        Analytics.onEvent(context, "loginSDK", ResourceHelper.buildUidParams(curAccount));
        // 关闭登录界面
        ActivityStack.getInstance().finishAll();
        handleLoginResult(context, 1);
    }

    /**
     * 需要显示Toast的成功登录
     */
    public final void onLoginSuccessWithTip(Context context, final Account curAccount, String tip) {
        Analytics.getInstance();
        Analytics.onEvent(context, "loginSDK", ResourceHelper.buildUidParams(curAccount));
        ActivityStack.getInstance().finishAll();
        LogUtil.debug("CorePlatform", "ResponseCode.PLATFORM_LOGIN_SUCCESS_AND_TIP");
        // Repeats the steps of handleLoginResult case 1 inline so the caller's own tip can be
        // shown instead of the fixed resource string used by code 7.
        NetworkUtil.getInstance(context).onLogin();
        // 登录初始操作
        resetLoginState(context);
        // 同步消息记录
        syncAccountData(context, null);
        // 检查账号状态
        checkAccountState(context);
        ToastUtil.show(context, tip);
        // The listener gets code 1 here as for a normal login, but LoginManager gets
        // notifyLoginSuccessWithTip rather than notifyLoginSuccess.
        if (loginListener != null) {
            loginListener.finishLoginProgress(1);
        } else {
            LogUtil.error("CorePlatform", "OnLoginListener is null");
        }
        LoginManager.getInstance();
        LoginManager.notifyLoginSuccessWithTip(context);
    }

    /*************** 登录处理 *************/

    /**
     * 切换账号
     *
     * @param context
     */
    public final void switchAccount(Context context, Account account) {
        Analytics.getInstance();
        // The account is used only for the analytics event; it is not stored as the current
        // account here.
        Analytics.onEvent(context, "loginSDK", ResourceHelper.buildUidParams(account));
        // 切换登录完成,更新UI操作
        handleLoginResult(context, 6);
    }

    /**
     * 详细处理登录返回状态,顺序不能变动
     *
     * @param context
     * @param loginResult
     */
    public final void handleLoginResult(final Context context, int loginResult) {
        // Codes handled: 1 normal login, 4 hide login UI, 5 logout, 6 account switch, 7 login with
        // tip; any other code only logs and still reaches the listener. Within each login case,
        // NetworkUtil.onLogin and the cache reset run before the sync and check tasks start, so
        // those tasks start after the clear.
        switch (loginResult) {
            case 1: {// 普通成功登录
                LogUtil.debug("CorePlatform", "ResponseCode.PLATFORM_LOGIN_SUCCES");
                NetworkUtil.getInstance(context).onLogin();
                // 登录初始操作
                resetLoginState(context);
                // 同步消息记录
                syncAccountData(context, null);
                // 检查账号状态
                checkAccountState(context);
            }
            break;
            case 5: {// 登出操作
                LogUtil.debug("CorePlatform", "ResponseCode.PLATFORM_LOGOUT");
                NetworkUtil.getInstance(context).onLogout();
                // 停止浮动
                FloatServiceController.getInstance().stopFloatService2(context);
            }
            break;
            case 6: {// 切换账号
                LogUtil.debug("CorePlatform", "ResponseCode.PLATFORM_CHANGE_ACCOUNT");
                NetworkUtil.getInstance(context).onLogin();
                // 登录初始操作
                resetLoginState(context);
                // 同步
                syncAccountData(context, null);
                // 检查账号状态
                checkAccountState(context);
                // Only the account-switch path closes the login activities after the new session
                // is set up.
                ActivityStack.getInstance().finishLoginActivities();
            }
            break;
            case 4: {// 隐藏登录界面
                syncAccountData(context, null);
                checkAccountState(context);
                LogUtil.debug("CorePlatform", "ResponseCode.PLATFORM_HIDDEN");
            }
            break;
            case 7: {// 登录成功并提示
                LogUtil.debug("CorePlatform", "ResponseCode.PLATFORM_LOGIN_SUCCESS_AND_TIP");
                NetworkUtil.getInstance(context).onLogin();
                // 登录初始操作
                resetLoginState(context);
                // 同步
                syncAccountData(context, null);
                // 检查账号状态
                checkAccountState(context);
                ToastUtil.show(context, ResourceHelper.getString(context, "lib_set_password_next_time_tips"));
                // 回调时按普通登录成功返回
                loginResult = 1;
            }
            break;
            default:
                LogUtil.debug("CorePlatform", "Default");
                break;
        }

        // Called for every code, including unknown ones, after the per-code work above has been
        // started.
        if (loginListener != null) {
            loginListener.finishLoginProgress(loginResult);
        } else {
            LogUtil.error("CorePlatform", "OnLoginListener is null");
        }

        // Only code 1, including 7 after remapping, notifies LoginManager of success; codes 4, 5
        // and 6 stop at the listener.
        switch (loginResult){
            case 1: {
                LoginManager.getInstance();
                LoginManager.notifyLoginSuccess(context);
            }
            break;
        }
    }

    /*************** 用户回调 **************/

    /**
     * 设置登录回调
     *
     * @param loginListener
     */
    public final void setLoginListener(EvdavanPlatform.OnLoginListener loginListener) {
        // A null argument is ignored, so once set the login listener cannot be cleared through
        // this method.
        if (loginListener != null) {
            this.loginListener = loginListener;
        }
    }

    /**
     * 设置注册成功的回调
     *
     * @param registerSuccessListener
     */
    public final void setRegisterListener(final EvdavanPlatform.OnRegisterSuccessListener registerSuccessListener) {
        // Unlike setLoginListener, null is accepted here and turns off register notifications.
        this.registerListener = registerSuccessListener;
    }

    public final void notifyRegisterSucceeded(short type) {
        if (registerListener != null) {
            // The second argument is always true; a missing listener is only logged.
            registerListener.onRegisterSucceeded(type, true);
        } else {
            LogUtil.debug("LoginManager", "onRegisterSucceeded is null!");
        }
    }

    /*************** 分享回调 **************/
    public final void setShareListener(final EvdavanPlatform.OnShareListener listener) {
        this.shareListener = listener;
    }

    public final void setRegisterType(short registerType) {
        this.registerType = registerType;
    }

    public final short getRegisterType() {
        return registerType;
    }

    /*************** 公用属性 **************/

    public final int getChannelType(Context context) {
        // Falls back to 0 when there is no context or no channel info could be loaded;
        // getChannelId and getChannelName fall back to 0 and "" the same way.
        return ensureChannelInfo(context) ? channelInfo.getChannelType() : 0;
    }

    public final boolean ensureChannelInfo(Context context) {
        if (context == null) {
            LogUtil.error("CorePlatform", "context is null");
            return false;
        }
        // Loads from ComponentHub only while nothing is cached. A failed load (null) is retried on
        // the next call, and once set the value is reused.
        if (channelInfo == null) {
            ComponentHub.getInstance();
            channelInfo = ComponentHub.loadChannelInfo(context);
        }
        return channelInfo != null;
    }

    /**
     * 设置用户token
     */
    public final void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public final void notifyShareCallback(int statusCode) {
        // Share results are dropped silently when no listener is registered.
        if (shareListener != null) {
            shareListener.onShareCallBack(statusCode);
        }
    }

    /***************************** 前端转化方法 *********************************/

    public final ChannelInfo getChannelInfo(Context context) {
        // The result of ensureChannelInfo is ignored, so this returns null when loading fails or
        // the context is null.
        ensureChannelInfo(context);
        return channelInfo;
    }

    /**
     * 保存渠道信息
     */
    public final void saveChannelInfo(Context context, int cpId, String channelName, int cpType) {
        // Reuses the cached object, so instances already handed out by getChannelInfo see the new
        // id, name and type, which are then persisted through ComponentHub.
        if (channelInfo == null) {
            channelInfo = new ChannelInfo();
        }
        channelInfo.setChannelId(cpId);
        channelInfo.setChannelName(channelName);
        channelInfo.setChannelType(cpType);
        ComponentHub.getInstance();
        ComponentHub.saveChannelInfo(context, channelInfo);
    }

    public final UserInfo getUserInfo() {
        return userInfo;
    }

    public final void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public final int getChannelId(Context context) {
        return ensureChannelInfo(context) ? channelInfo.getChannelId() : 0;
    }

    public final String getChannelName(Context context) {
        return ensureChannelInfo(context) ? channelInfo.getChannelName() : "";
    }

    public final void initTencent(Context context, String string) {
        // Only the first call creates the helper; later calls with a different context or string
        // are ignored.
        if (tencentHelper == null) {
            tencentHelper = new TencentHelper(context, string);
        }
    }

    public final TencentHelper getTencentHelper() {
        return tencentHelper;
    }

    /******************************* 账号操作逻辑 *******************************/

    public final synchronized Account getCurrentAccount(Context context) {
        // Queries the database only while nothing is cached; clearAccount nulls the cache, so the
        // next call reads the database again.
        if (currentAccount == null) {
            AccountDBManager accountDBManager = AccountDBManager.getInstance(context);
            currentAccount = accountDBManager.getCurrentLoginAccount();
        }
        // The value returned goes through Account.newAccount rather than being the cached field
        // itself.
        return Account.newAccount(currentAccount);
    }

    public final Account getLoginAccount(Context context) {
        return getCurrentAccount(context);
    }

    /**
     * 是否有未读消息
     */
    public final boolean hasNewMessage(Context context) {
        // True when the message manager reports unread system messages for this context.
        return ComponentHub.getInstance().getMessageManager().isSystemUnread(context);
    }

    public final synchronized void setCurrentAccount(Account account) {
        currentAccount = account;
    }

    /**
     * 登出当前账号
     */
    public final void logout(Context context) {
        Account account = getCurrentAccount(context);
        // Only an account with a positive user id triggers the state clear, the LoginManager
        // logout notice and the code-5 listener call.
        if (account != null && account.getUserId() > 0) {
            clearAccount(context, account);
            // 回调
            LoginManager.getInstance();
            LoginManager.notifyLogout(context, true);
            handleLoginResult(context, 5);
        }
    }

    public final void logoutQuietly(Context context) {
        Account account = getCurrentAccount(context);
        // Unlike logout, there is no user id check and LoginManager.notifyLogout is not called;
        // only the clear and the code-5 handling run.
        if (account != null) {
            clearAccount(context, account);
            handleLoginResult(context, 5);
        }
    }

    public final void clearAccount(Context context, Account account) {
        // The cache is cleared first, then the account is marked logged out in the database, and
        // last the cached account is dropped so later reads go back to the database.
        resetLoginState(context);
        AccountDBManager.getInstance(context).setAccountLogout(account);
        setCurrentAccount(null);
    }

    private void resetLoginState(Context context) {
        // Also used on each login path, so every new session and every logout starts with a
        // cleared CacheManager and loginInProgress false.
        CacheManager.getInstance().clear(context);
        floatingAlpha = 0;
        loginInProgress = false;
    }

    /******************* 静态方法调用 ***************************/

    public static void openLoginActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ActivityLogin.class);
        // Opens the login activity hosting ShareFragment, with bind type 2 and the caller's bundle
        // passed as share info.
        intent.putExtra("fragmentClazz", ShareFragment.class);
        intent.putExtra("extra_bind_type", (short) 2);
        intent.putExtra("extra_share_info", bundle);
        context.startActivity(intent);
    }

    public static String getAppName(Activity activity) {
        // Returns null when the activity's component cannot be found in the package manager.
        return readAppLabel(activity);
    }

    /**
     * 获取渠道ID
     */
    public static int resolveChannelId(Context context) {
        // The asset file takes priority; -1 means no usable asset value. In that case the manifest
        // meta-data value is read, and that yields 0 when the metadata is absent or the package
        // lookup fails.
        int tempChannelId = readChannelIdFromAssets();
        if (tempChannelId == -1) {
            tempChannelId = readChannelIdFromManifest(context);
        }
        return tempChannelId;
    }

    private static int readChannelIdFromManifest(Context context) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                // Bundle.getInt returns 0 when the key is missing or holds a non-int value, so
                // those cases also yield 0.
                return applicationInfo.metaData.getInt("evdavan_channelId");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static String readAppLabel(Activity activity) {
        ActivityInfo activityInfo;
        try {
            activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return activityInfo.loadLabel(activity.getPackageManager()).toString();
    }

    /**
     * Any failure leaves -1: no file, missing key (trim on null throws), or non-numeric text. For
     * example, "evdavan_channelId= 123 " is trimmed and parsed to 123.
     */
    private static int readChannelIdFromAssets() {
        int tempChannelId = -1;
        // Read as a classpath resource under /assets rather than through AssetManager, so it only
        // works if that path is packaged on the classpath.
        InputStream is = CorePlatform.class.getResourceAsStream("/assets/evdavan_game_sdk_opt.properties");
        Properties properties = new Properties();
        try {
            if (is != null) {
                properties.load(is);
                String cpIdStr = properties.getProperty("evdavan_channelId").trim();
                tempChannelId = Integer.parseInt(cpIdStr);
            }
        } catch (Exception e) {
            Log.e("CorePlatform", "getChannelIdFromAssetFile: can not get channelId from AssetFile !");
        } finally {
            if (is != null) {
                try {
                    // Closed in finally so the stream is released whether loading succeeded or
                    // threw.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tempChannelId;
    }

    /**********************************************************/

    public final void clearWebUrlCache(Context context) {
        ComponentHub.getInstance();
        // Removes the same preference key that ThirdAddressTask.onSucceed writes, then starts a
        // fresh fetch to refill it.
        SharedPreferences preferences = ComponentHub.getSharedPreferences(context, "evdavan_preference_app_info");
        SharedPreferences.Editor shareDataEditor = preferences.edit();
        shareDataEditor.remove("preference_webview_url");
        shareDataEditor.commit();
        // A null listener makes the task's third constructor argument false, so this refresh runs
        // without the progress text being shown.
        new ThirdAddressTask(context.getApplicationContext(), null).start();
    }

    /**
     * 接口返回网页地址
     *
     * @param context
     * @param addressListener
     * @return
     */
    public final LoginUrls fetchThirdAddress(Context context, final AddressListener addressListener) {
        // Returns the cached URLs at once when present. Otherwise a fetch is started and null is
        // returned, and the URLs arrive later through addressListener.
        LoginUrls urls = ComponentHub.getInstance().getLoginUrls(context);
        if (urls == null) {
            new ThirdAddressTask(context, addressListener).execute();
        }
        return urls;
    }

    /********************* 自动登录逻辑 **********************************************/
    public static boolean isLoginAvailable(Context context) {
        // When auto login is on, the login config's isAvailable check is skipped.
        return isAutoLogin(context) || ComponentHub.getInstance().getLoginConfig().isAvailable(context);
    }

    public static void setAutoLogin(Context context, boolean isAutoLogin) {
        // The flag is stored before callbacks run, so AccountStore listeners see the new value.
        ComponentHub.getInstance().getLoginConfig().setAutoLogin(context, isAutoLogin);
        AccountStore.getInstance().notifyCallbacks();
    }

    public static boolean isAutoLogin(Context context) {
        return ComponentHub.getInstance().getLoginConfig().isAutoLogin(context);
    }

    /**
     * 同步消息记录
     */
    public final void syncAccountData(Context context, SyncListener listener) {
        Account account = getCurrentAccount(context);
        // Skipped with no current account or no network; the listener is then never called.
        if (account != null && NetworkUtil.getInstance(context).isNetworkAvailable(false)) {
            // 同步消息记录数据
            new SyncRecordTask(context, account, listener).start();
        }
    }

    /**
     * 获取支付模块对外接口
     *
     * @param context
     * @return
     */
    public static PayConfig getPayManager(Context context) {
        // A PayInitializer is constructed and discarded before the pay config is fetched from
        // PayFacade.
        new PayInitializer();
        return PayFacade.getPayConfig(context);
    }

    /**
     * 检查账号状态
     */
    public final void checkAccountState(Context context) {
        Account account = getCurrentAccount(context);
        // The check task starts only when a current account exists; getCurrentAccount is called
        // again inside the task when it runs.
        if (account != null) {
            new AccountCheckTask(context).start();
        }
    }

    /**
     * 回调的地址接口
     */
    public static interface AddressListener {
        /**
         * Gets the URLs from ThirdAddressTask.onSucceed, which may be null when the response had
         * no data.
         */
        public void onAddressReceived(LoginUrls loginUrls);
    }

    /**
     * 重置回调
     */
    public interface ResetCallback {
        /**
         * Called by notifyReset when a callback has been registered.
         */
        public void onReset();
    }

    /**
     * 获取地址任务
     */
    private final class ThirdAddressTask extends BaseHttpTask {

        private Context appContext;
        private AddressListener listener;

        public ThirdAddressTask(Context appContext, AddressListener listener) {
            // The progress text is only shown when a listener exists; the clearWebUrlCache refresh
            // passes null and runs without it.
            super(appContext, ResourceHelper.getString(appContext, "lib_is_getting_third_address"), listener != null);
            this.appContext = appContext;
            this.listener = listener;
        }

        @Override
        protected void onSucceed(ApiResult<?> response) {
            ComponentHub.getInstance();
            Context context = appContext;
            LoginUrls urls = (LoginUrls) response.getData();
            // The URLs are cached as Gson JSON under the key that clearWebUrlCache removes, so a
            // later fetchThirdAddress can return them without a request.
            if (urls != null) {
                // 缓存地址信息
                SharedPreferences.Editor editor = ComponentHub.getSharedPreferences(context, "evdavan_preference_app_info").edit();
                editor.putString("preference_webview_url", new Gson().toJson(urls));
                editor.commit();
            }
            if (listener != null) {
                // Called even when the data is null; in that case nothing was cached.
                listener.onAddressReceived((LoginUrls) response.getData());
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ApiClient client = new ApiClient(appContext);
            return client.getThirdAddress();
        }

        @Override
        protected void onNullResponse() {
        }

        @Override
        protected void onFailed(ApiResult<?> response) {
        }
    }

    /**
     * 检查账号状态，结果用于设置自动登录
     */
    private final class AccountCheckTask extends BaseHttpTask {
        private Context appContext;

        public AccountCheckTask(Context appContext) {
            //不显示提示信息
            super(appContext.getApplicationContext(), "", false);
            // Keeps the application context so the task holds no reference to the activity that
            // started it.
            this.appContext = appContext.getApplicationContext();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ApiClient client = new ApiClient(appContext);
            // The account is read when the task runs, not when it is created, so a clear done in
            // between changes what is sent.
            return client.checkAccount(getCurrentAccount(appContext));
        }

        /**
         * The response data is not inspected; every success sets auto login on.
         */
        @Override
        protected void onSucceed(ApiResult<?> response) {
            // The data is the AccountCheckInfo; a passed check (code 0) allows auto login.
            // setAutoLogin also notifies AccountStore callbacks, so a check result immediately
            // changes isLoginAvailable.
            setAutoLogin(appContext, true);
        }
    }

    /**
     * 同步聊天任务类
     */
    private final class SyncRecordTask extends BaseHttpTask {
        private Account account;
        private Context appContext;
        private SyncListener listener;

        public SyncRecordTask(Context appContext, Account account, SyncListener listener) {
            //不显示提示信息
            super(appContext.getApplicationContext(), "", false);
            // Stores the application context and the account captured when syncAccountData ran.
            this.appContext = appContext.getApplicationContext();
            this.account = account;
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ApiClient client = new ApiClient(appContext);
            // Reads the newest stored system message id per type (2 reminder, 1 lebi, 3 official)
            // and sends them in that argument order, so the server can return only newer records.
            long reminderId = ChatDBManager.getInstance(appContext).getSystemMessageId(account, 2);
            long lebiId = ChatDBManager.getInstance(appContext).getSystemMessageId(account, 1);
            long officialId = ChatDBManager.getInstance(appContext).getSystemMessageId(account, 3);
            return client.syncSystemMessages(account, reminderId, lebiId, officialId);
        }

        @Override
        protected void onSucceed(ApiResult<?> response) {
            // Empty data saves nothing and does not call the listener.
            if (response.getData() != null) {
                List sessions = (List) response.getData();
                // Sessions are saved under the account the task was created with, even if the
                // current account has changed since then.
                ChatDBManager.getInstance(appContext).saveSystemSessions(account, sessions);
                if (listener != null) {
                    listener.onSynced();
                }
            }
        }
    }

    /**
     * 同步服务器数据回调
     */
    public static interface SyncListener {
        /**
         * Called only after synced sessions have been saved to ChatDBManager.
         */
        public void onSynced();
    }
}
