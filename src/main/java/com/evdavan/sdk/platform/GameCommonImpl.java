/*
 * Implements the game-facing SDK calls on top of the CorePlatform singleton, LoginManager and
 * fragments hosted by ActivityContainer or ActivityLogin. Most entry points read the current
 * account from CorePlatform, show a toast when nobody is logged in or channel info cannot be
 * ensured, and otherwise open a page through an Intent. Login runs loginForGame, then
 * checkInitAndLogin, then tryAutoLogin, which starts either AutoLoginTask or the full login page;
 * onReset replays the check with the context and flag that loginForGame stored, so loginForGame
 * must come first. Accounts handed to the game pass through maskAccount, and autoLoginRunning
 * blocks a second login while an auto-login is in flight.
 */
package com.evdavan.sdk.platform;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evdavan.pay.PayConfig;
import com.evdavan.pay.PayFacade;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.PayUserInfo;
import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountCheckInfo;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.LoginResult;
import com.evdavan.sdk.bean.RealNameConfig;
import com.evdavan.sdk.db.AccountDBManager;
import com.evdavan.sdk.floatwindow.FloatServiceController;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.ui.bind.BindAuthFragment;
import com.evdavan.sdk.ui.bind.BindPhoneFragment;
import com.evdavan.sdk.ui.bind.ChangePhoneFragment;
import com.evdavan.sdk.ui.bind.RealNameFragment;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.EmailLoginFragment;
import com.evdavan.sdk.ui.login.ServiceTermsFragment;
import com.evdavan.sdk.ui.login.ThirdLoginFragment;
import com.evdavan.sdk.ui.scanCode.ScanCodeActivity;
import com.evdavan.sdk.ui.share.ShareWeiboFragment;
import com.evdavan.sdk.ui.share.SharePickerFragment;
import com.evdavan.sdk.ui.theme2.ThemeHomeFragment;
import com.evdavan.sdk.ui.theme2.ThemeListFragment;
import com.evdavan.sdk.util.ClickUtil;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.util.HashMap;

/**
 * 游戏接口的实现，组合{@link CorePlatform}以实现大部分接口
 */
public final class GameCommonImpl implements CorePlatform.ResetCallback, GameCommon {

    private static final String TAG = "GameCommonI";

    /**
     * Context from the most recent loginForGame call; onReset passes it back into
     * checkInitAndLogin, so it is null until loginForGame has run once.
     */
    private Context appContext;
    /**
     * Holds the listener from the latest payment call; the error callback reads this field when it
     * fires, so a newer payment call changes which listener receives errors from an earlier one.
     */
    private EvdavanPlatform.OnPayProcessListener payListener;
    /**
     * Auto-login flag from the latest loginForGame call, reused by onReset.
     */
    private boolean autoLogin;
    /**
     * Set in the AutoLoginTask constructor and cleared either in its onPostExecute or by its
     * cancel button; while it is true, loginForGame only records the context and flag and opens no
     * page.
     */
    private boolean autoLoginRunning;

    /**
     * Single listener slot: each getValidAccount call overwrites it, and
     * notifyValidAccountListener reports to whatever is stored when the result arrives.
     */
    private EvdavanPlatform.OnValidAccountListener validAccountListener;

    @Override
    public Account getCurrentAccount(Context activity) {
        // The account comes from CorePlatform and is then stripped by maskAccount before the game
        // sees it; null stays null.
        Account account = CorePlatform.getInstance().getCurrentAccount(activity);
        return maskAccount(account);
    }

    @Override
    public int getLoginStatus(Context activity) {
        // Result is 0 when nobody is logged in or the platform value is not listed below, 1 for
        // platforms 0 to 3 and 13, and 2 for platform -1; for example platform 13 gives 1 and
        // platform 5 gives 0.
        int status = 0;
        Account account = getCurrentAccount(activity);
        if (account != null) {
            switch (account.getPlatform()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 13:
                    status = 1;
                    break;
                case -1:
                    // 临时账号
                    status = 2;
                    break;
                default:
                    break;
            }
        }
        return status;
    }

    @Override
    public void setLoginListener(EvdavanPlatform.OnLoginListener callback) {
        CorePlatform.getInstance().setLoginListener(callback);
    }

    @Override
    public void setOnRegisterSuccessListener(EvdavanPlatform.OnRegisterSuccessListener registerListener) {
        CorePlatform.getInstance().setRegisterListener(registerListener);
    }

    @Override
    public void loginForGame(Context activity) {
        // The one-argument overloads pass a null listener and turn auto-login on; a null listener
        // replaces any earlier one, unless an auto-login is already running.
        loginForGame(activity, null, true);
    }

    @Override
    public void loginForGame(Context activity, boolean autoAuthLogin) {
        loginForGame(activity, null, autoAuthLogin);
    }

    @Override
    public void loginForGame(Context activity, EvdavanPlatform.OnLoginListener callback) {
        loginForGame(activity, callback, true);
    }

    @Override
    public void loginForGame(Context activity, EvdavanPlatform.OnLoginListener callback,
                             boolean autoCheckAndLogin) {
        // Register type 0 marks the game login path. Registering this object as the reset callback
        // is what lets CorePlatform call onReset later.
        CorePlatform.getInstance().setRegisterType((short) 0);
        CorePlatform.getInstance().setResetCallback(this);

        // Both values are stored before the running check so that onReset uses the latest ones
        // even when this call itself does nothing else.
        this.appContext = activity;
        this.autoLogin = autoCheckAndLogin;
        // While AutoLoginTask is running, the call neither replaces the login listener nor opens a
        // page.
        if (!autoLoginRunning) {
            CorePlatform.getInstance().setLoginListener(callback);

            // When CorePlatform already holds user info, the terms page opens with its stored name
            // and password, and the channel check and auto-login are skipped.
            if (null != CorePlatform.getInstance().getUserInfo()) {
                ActivityLogin.startPage(appContext, ServiceTermsFragment.class,
                        CorePlatform.getInstance().getUserInfo().getUserName(),
                        CorePlatform.getInstance().getUserInfo().getUserPassword());
            } else {
                checkInitAndLogin(appContext, autoLogin);
            }
        }
    }

    /**
     * When channel info cannot be ensured, the game is told through handleLoginResult with code 2
     * right after the toast, so it gets a login result instead of waiting.
     */
    private void checkInitAndLogin(Context activity, boolean autoCheckAndLogin) {
        if (CorePlatform.getInstance().ensureChannelInfo(activity)) {
            tryAutoLogin(activity, autoCheckAndLogin);
        } else {
            // 弹出提示信息
            Toast.makeText(activity, ResourceHelper.getString(activity, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            CorePlatform.getInstance().handleLoginResult(activity, 2);
        }
    }

    @Override
    public void logoutAccount(Context activity) {
        // Reads the account straight from CorePlatform instead of through maskAccount; with no
        // account logged in the call does nothing, not even tracking.
        Account account = CorePlatform.getInstance().getCurrentAccount(activity);
        if (account != null) {
            HashMap<String, String> trackEventParams = ResourceHelper.buildUidParams(activity);
            // The tracked event carries type "3" together with the uid parameters built from the
            // context.
            trackEventParams.put("type", "3");
            Analytics.init();
            Analytics.trackEvent(activity, "logoutSDK", trackEventParams);
            // 清除当前账户缓存信息
            CorePlatform.getInstance().clearAccount(activity, account);
            // Code 5 is reported to the login listener only after the account has been cleared.
            CorePlatform.getInstance().handleLoginResult(activity, 5);
        }
    }

    @Override
    public void startAccountHome(Context activity) {
        // Rapid repeat taps are dropped before any account or channel check runs.
        if (ClickUtil.isFastClick()) {
            return;
        }
        Account account = CorePlatform.getInstance().getCurrentAccount(activity);
        if (account != null) {
            if (CorePlatform.getInstance().ensureChannelInfo(activity)) {
                // After the home page opens, account data is synced with a null callback and the
                // account state is checked, then the tap is tracked with uid parameters built from
                // the account.
                activity.startActivity(ActivityContainer.buildIntent(activity, ThemeHomeFragment.class));

                CorePlatform.getInstance().syncAccountData(activity, null);
                CorePlatform.getInstance().checkAccountState(activity);
                Analytics.init();
                Analytics.trackEvent(activity, "pressUser", ResourceHelper.buildUidParams(account));
            } else {
                // 弹出提示信息
                Toast.makeText(activity, ResourceHelper.getString(activity, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            }
        } else {
            // Without a logged-in account, the tap starts the default game login instead of
            // opening the home page.
            loginForGame(activity);
        }
    }

    @Override
    public void startAccountForum(Context activity) {
        // Both forum entry points share openForumPage and differ only in the show-type extra.
        openForumPage(activity, "forum_show_normal");
    }

    @Override
    public void startCustomerForum(Context activity) {
        openForumPage(activity, "forum_show_customer");
    }

    @Override
    public void payment(final Context context, EvdavanOrder order,
                        EvdavanPlatform.OnPayProcessListener listener) {
        // A fast repeat tap returns without calling the listener at all.
        if (ClickUtil.isFastClick()) {
            return;
        }
        final Account account = CorePlatform.getInstance().getCurrentAccount(context);
        // Payment needs a logged-in account, channel info and a non-null order; when any is
        // missing, the else branch only toasts for the missing account and logs.
        if (account != null && CorePlatform.getInstance().getChannelInfo(context) != null && order != null) {
            // An account with no identification or an empty real name is checked against the
            // loaded real-name config before payment.
            if (null == account.getIdentification() || StringUtil.isEmpty(account.getIdentification().getRealName())) {
                RealNameConfig config = LoginManager.getInstance().loadRealNameConfig(context);
                // For any config type other than TYPE_REQUIRED, the real-name page opens with the
                // pay source and the method returns without paying; with TYPE_REQUIRED, payment
                // goes ahead.
                if (config.getType() != RealNameConfig.TYPE_REQUIRED) {
                    Intent intent = ActivityContainer.buildIntent(context, RealNameFragment.class);
                    intent.putExtra("source", ResourceHelper.MODULE_PAY);
                    context.startActivity(intent);
                    return;
                }
            }

            // The floating window service is stopped before the pay flow starts.
            FloatServiceController.getInstance().stopFloatService2(context);
            payListener = listener;
            // Only the user id, token and temporary flag of the account go to the pay module.
            PayUserInfo userInfo = new PayUserInfo();
            userInfo.setUserId(account.getUserId());
            userInfo.setToken(account.getToken());
            userInfo.setTempAccount(account.isTempAccount());
            CorePlatform.getInstance().getPayManager(context)
                    .pay(order, userInfo, new PayConfig.LogoutCallback() {
                        @Override
                        public void onLogout() {
                            // When the pay module asks for a logout, the whole platform is logged
                            // out with the captured context.
                            CorePlatform.getInstance().logout(context);
                        }
                    }, new PayConfig.ErrorCallback() {
                        @Override
                        public void onError(int errorCode) {
                            // Pay errors reach the game only through the stored listener; with
                            // none stored, the error code is only logged.
                            if (payListener != null) {
                                payListener.finishPayProcess(errorCode);
                            } else {
                                LogUtil.warn(TAG, "OnPayProcessListener is null");
                            }
                        }
                    });
            // Account data is synced right after pay is called, with no callback.
            CorePlatform.getInstance().syncAccountData(context, null);
        } else {
            // Only the missing account gets a toast; a missing channel info or order is only
            // logged.
            if (account == null) {
                Toast.makeText(context, ResourceHelper.getString(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
            }
            LogUtil.warn(TAG, "not login or no AppInfo or no EvdavanOrder");
        }
    }

    @Override
    public void openPickerToShare(Context context, String title, String shareUrl,
                                  String content, String picUrl, String picPath,
                                  EvdavanPlatform.OnShareListener listener) {
        // The share listener is set on CorePlatform before the picker opens so the picker flow can
        // report to it.
        CorePlatform.getInstance().setShareListener(listener);
        Intent intent = ActivityContainer.buildIntent(context, SharePickerFragment.class);
        intent.putExtra("share_title", title);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_content", content);
        intent.putExtra("share_pic_url", picUrl);
        intent.putExtra("share_pic_path", picPath);
        // SINGLE_TOP reuses the picker when it is already on top instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void shareToSinaWeibo(Context activity, String content, String picPath) {
        // The share attempt is tracked before any check, so it is counted even when no account is
        // logged in.
        HashMap<String, String> trackEventParams = ResourceHelper.buildUidParams(activity);
        trackEventParams.put("type", "weibo");
        Analytics.init();
        Analytics.trackEvent(activity, "callSingleShare", trackEventParams);
        Account currentAccount = CorePlatform.getInstance().getCurrentAccount(activity);
        if (currentAccount == null) {
            Toast.makeText(activity, ResourceHelper.getString(activity, "lib_no_user_login"), Toast.LENGTH_LONG).show();
        } else if (currentAccount.getBindInfo() == null) {
            Toast.makeText(activity, ResourceHelper.getString(activity, "lib_not_get_bind_info"), Toast.LENGTH_LONG).show();
        } else if (!currentAccount.getBindInfo().isBound()) {
            // When the account is not bound, the share text and picture path go to the login
            // activity in a bundle instead of to the share page.
            Bundle bundle = new Bundle();
            bundle.putString("share_content", content);
            bundle.putString("share_pic_path", picPath);
            CorePlatform.getInstance().openLoginActivity(activity, bundle);
        } else {
            Intent intent = ActivityContainer.buildIntent(activity, ShareWeiboFragment.class);
            intent.putExtra("share_content", content);
            intent.putExtra("share_pic_path", picPath);
            activity.startActivity(intent);
        }
    }

    @Override
    public void shareToSinaWeibo(Context activity, String content, String picPath, EvdavanPlatform.OnShareListener listener) {
        // The listener is stored before delegating, so a later call to the three-argument overload
        // keeps it.
        CorePlatform.getInstance().setShareListener(listener);
        shareToSinaWeibo(activity, content, picPath);
    }

    @Override
    public void initWeixin(Context context, String appId) {
        CorePlatform.getInstance().initTencent(context, appId);
    }

    @Override
    public void shareToWeixinFriend(Context context, String shareUrl, String title, String content, String iconUrl) {
        // Item 0 selects the friend share, and shareToWeixinCommunity passes item 1.
        shareToWeixinChannel(context, (short) 0, shareUrl, title,
                content, iconUrl);
    }

    @Override
    public void shareToWeixinCommunity(Context context, String shareUrl, String title, String content, String iconUrl) {
        shareToWeixinChannel(context, (short) 1, shareUrl, title,
                content, iconUrl);
    }

    @Override
    public void doTortatixLogin(Context context) {
        doTortatixLogin(context, null);
    }

    @Override
    public void doTortatixLogin(Context context, EvdavanPlatform.OnLoginListener listener) {
        // Register type 2 marks this path; loginForGame uses 0 and doEvdavanLogin uses 1. A null
        // listener from the one-argument overload replaces any earlier one.
        CorePlatform.getInstance().setRegisterType((short) 2);
        CorePlatform.getInstance().setLoginListener(listener);
        ActivityLogin.startPage(context, ThirdLoginFragment.class);
    }

    @Override
    public void doEvdavanLogin(Context context) {
        doEvdavanLogin(context, null);
    }

    @Override
    public void doEvdavanLogin(Context context, EvdavanPlatform.OnLoginListener listener) {
        // Type 1 marks this path, and the email login page starts with startPageNewTask rather
        // than startPage.
        CorePlatform.getInstance().setRegisterType((short) 1);
        CorePlatform.getInstance().setLoginListener(listener);
        ActivityLogin.startPageNewTask(context, EmailLoginFragment.class);
    }

    /**
     * Checks the stored login account's token with the server off the main thread; the result is 1
     * when the account is valid and 0 in every other case.
     */
    private final class ValidAccountTask extends AsyncTask<Void, Void, Short> {

        private Context context;

        public ValidAccountTask(Context context) {
            this.context = context;
        }

        @Override
        protected Short doInBackground(Void... params) {
            // The account is read from the account database, not from CorePlatform, and only a
            // valid one is copied into CorePlatform below.
            Account account = AccountDBManager.getInstance(context).getCurrentLoginAccount();
            ApiClient apiClient = new ApiClient(context);

            // With no stored account or an empty token, the task returns 0 without any network
            // call.
            if (account != null && !StringUtil.isEmpty(account.getToken())) {
                ApiResult<AccountCheckInfo> apiResult = apiClient.checkAccount(account);
                // Codes 0 and 12004 are both accepted, and either one makes this account the
                // current account on CorePlatform.
                if ((apiResult.getCode() == 0) || (apiResult.getCode() == 12004)) {
                    CorePlatform.getInstance().setCurrentAccount(account);
                    return (short) 1;
                } else {
                    // Any failing code other than 10004 leaves the stored account untouched.
                    if (10004 == apiResult.getCode()) {
                        // token过期， 引导用户重新登录
                        AccountStore.getInstance().invalidateAccount(context, account);
                    }
                }
            }

            return (short) 0;
        }

        @Override
        protected void onPostExecute(Short result) {
            super.onPostExecute(result);
            // On 1 the account is read back from CorePlatform and masked before it is reported;
            // any other value reports null.
            switch (result) {
                case 1:
                    Account account = CorePlatform.getInstance().getCurrentAccount(context);
                    notifyValidAccountListener(maskAccount(account));
                    break;
                default:
                    notifyValidAccountListener(null);
                    break;
            }
        }
    }

    @Override
    public void getValidAccount(Context context, EvdavanPlatform.OnValidAccountListener listener) {
        // The listener is stored before the channel check so that both the failure path and the
        // task can report to it.
        this.validAccountListener = listener;

        if (CorePlatform.getInstance().ensureChannelInfo(context)) {
            new ValidAccountTask(context).execute();
        } else {
            // 弹出提示信息
            Toast.makeText(context, ResourceHelper.getString(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            // Without channel info the listener gets null right away, after the toast.
            notifyValidAccountListener(null);
        }
    }

    @Override
    // GameCommon
    public String getExternalInviteUrl(Context context) {
        // Null is returned when nobody is logged in.
        String result = null;
        final int defaultType = 1;
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account == null) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_toast_not_login"), Toast.LENGTH_LONG).show();
        } else {
            // 格式：sign=channelId:userid:type
            String url = "http://user.gamesdk.example/m/toApp?sign=%s:%s:%d";
            // The placeholders are filled with the channel id, the user id and the fixed type; for
            // example channel 7 and user 1234 give sign=7:1234:1.
            result = String.format(url, CorePlatform.getInstance().getChannelId(context) + "", account.getUserId() + "", defaultType);
        }

        return result;
    }

    @Override
    // GameCommon
    public boolean isHasBindCellphone(Context context) {
        // False is returned, with a toast, when nobody is logged in; true only when the phone is
        // non-empty.
        boolean result = false;
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account == null) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_toast_not_login"), Toast.LENGTH_LONG).show();
        } else {
            if (!StringUtil.isEmpty(account.getPhone())) {
                result = true;
            }
        }
        return result;
    }

    @Override
    // GameCommon
    public boolean isHasBindEmail(Context context) {
        boolean result = false;
        // Reads the account through CorePlatform, not through maskAccount; the result is true only
        // when the email is non-empty.
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account == null) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_toast_not_login"), Toast.LENGTH_LONG).show();
        } else {
            if (!StringUtil.isEmpty(account.getEmail())) {
                result = true;
            }
        }

        return result;
    }

    @Override
    // GameCommon
    public boolean isHasIdentification(Context context) {
        boolean result = false;
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account == null) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_toast_not_login"), Toast.LENGTH_LONG).show();
        } else {
            // Both a non-null identification and a non-empty real name are needed for true.
            if (account.getIdentification() != null
                    && !StringUtil.isEmpty(account.getIdentification().getRealName())) {
                result = true;
            }
        }

        return result;
    }

    @Override
    // GameCommon
    public void identification(Context context, EvdavanPlatform.OnIdentificationListener listener) {
        // The listener is registered before the login check, so it stays set even when no account
        // is logged in.
        LoginManager.getInstance().setIdentificationListener(listener);
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account == null) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_toast_not_login"), Toast.LENGTH_LONG).show();
        } else {
            // An account that already has a real name only gets a toast; otherwise the real-name
            // page opens with the game source.
            if (account.getIdentification() != null
                    && !StringUtil.isEmpty(account.getIdentification().getRealName())) {
                Toast.makeText(context, ResourceHelper.getString(context, "lib_toast_has_realnamed_tips"), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = ActivityContainer.buildIntent(context, RealNameFragment.class);
                intent.putExtra("source", ResourceHelper.GAME_KEY);
                context.startActivity(intent);
            }
        }
    }

    @Override
    // GameCommon
    public void verifyPhoneState(Context context) {
        // Rapid repeat taps are ignored before any check.
        if (ClickUtil.isFastClick()) {
            return;
        }
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account != null) {
            if (CorePlatform.getInstance().ensureChannelInfo(context)) {
                // An account without a phone gets the bind-phone page, unless it is a GM account,
                // which only gets a failure toast.
                if (StringUtil.isEmpty(account.getPhone())) {
                    if (account.isGMAccount()) {
                        Toast.makeText(context, ResourceHelper.getString(context, "lib_verify_gm_failed"), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = ActivityContainer.buildIntent(context, BindPhoneFragment.class);
                        intent.putExtra("is_verify_phone_state", false);
                        intent.putExtra("dfgaAuthCodeType", "12-3");
                        intent.putExtra("extra_bind_phone_type", (short) 2);
                        intent.putExtra("source", ResourceHelper.GAME_KEY);
                        context.startActivity(intent);
                    }
                } else {
                    // With a phone on record, an auth code is sent to it first, and the verify
                    // page opens only when that request succeeds.
                    new SendAuthCodeTask(context, account).start();
                }
            } else {
                // 弹出提示信息
                Toast.makeText(context, ResourceHelper.getString(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onReset() {
        // Replays the channel check and auto-login with the context and flag from the last
        // loginForGame call.
        checkInitAndLogin(appContext, autoLogin);
    }

    /**
     * Runs LoginManager.autoLogin for the given account behind a loading dialog that can cancel
     * it, then routes on the result code.
     */
    private final class AutoLoginTask extends AsyncTask<Void, Void, LoginResult> {

        private Context context;
        private Account account;
        private Dialog progressDialog;

        public AutoLoginTask(Context context, Account account) {
            this.context = context;
            this.account = account;
            // The flag is set in the constructor, before execute, so loginForGame stops opening
            // pages from this point on.
            autoLoginRunning = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created once, and its button cancels the login.
            if (progressDialog == null) {
                progressDialog = DialogUtil.createLoadingDialog(context,
                        ResourceHelper.getString(context, "lib_auto_logining"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // After cancel, AsyncTask calls onCancelled instead of
                                // onPostExecute, so the flag is cleared here and the login
                                // listener gets code 3.
                                progressDialog.dismiss();
                                cancel(true);
                                autoLoginRunning = false;
                                CorePlatform.getInstance().handleLoginResult(context, 3);
                            }
                        });
            }
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected LoginResult doInBackground(Void... params) {
            // The login call runs on the background thread with the stored account.
            return LoginManager.getInstance().autoLogin(context, account);
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            super.onPostExecute(result);

            // The dialog is dismissed before routing so it never covers the next page.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The platform key is worked out before the switch because only the real-name branch
            // uses it.
            String partner = ResourceHelper.getPlatformKey(account);
            // Code 1 reports success with the token key, code 4 starts the full real-name flow,
            // and any other code opens the full login page.
            switch (result.getCode()) {
                case 1:
                    LogUtil.info(TAG, "Constants.LOGIN_SUCCESS");
                    LoginManager.getInstance().reportLoginSuccess(context, ResourceHelper.KEY_TOKEN);
                    LoginManager.getInstance().onLoginSuccess(context);
                    break;
                case 4:
                    // 实名
                    LoginManager.getInstance().startRealNameFull(context, true, true, ResourceHelper.MODULE_LOGIN, false, ResourceHelper.KEY_TOKEN, partner);
                    break;
                default:
                    LoginManager.getInstance().startLogin(context, true);
            }

            // Cleared on every result path, so a later loginForGame call can open pages again.
            autoLoginRunning = false;
        }
    }

    private void notifyValidAccountListener(Account account) {
        // Without a stored listener the result is only logged.
        if (null != validAccountListener) {
            validAccountListener.onValidAccount(account);
        } else {
            LogUtil.warn(TAG, "OnValidAccountListener is null");
        }
    }

    private void shareToWeixinChannel(Context context, short item, String shareUrl, String title,
                                      String content, String iconUrl) {

        // A missing WeChat install gives a toast; when WeChat is installed but there is no
        // network, nothing is shown and nothing is shared.
        if (!CorePlatform.getInstance().getTencentHelper().isWeixinInstalled()) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_not_install_webchat"), Toast.LENGTH_LONG).show();
        } else if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
            HashMap<String, String> trackEventParams = ResourceHelper.buildUidParams(context);
            // Item 0 shares with the last flag set to true and item 1 with false; any other item
            // is neither tracked nor shared.
            switch (item) {
                case 0: {
                    trackEventParams.put("type", "weixin");
                    Analytics.init();
                    Analytics.trackEvent(context, "callSingleShare", trackEventParams);
                    CorePlatform.getInstance().getTencentHelper().shareToWeixin(context, shareUrl, title,
                            content, iconUrl, true);
                }
                break;
                case 1:
                    trackEventParams.put("type", "weixin_timeline");
                    Analytics.init();
                    Analytics.trackEvent(context, "callSingleShare", trackEventParams);
                    CorePlatform.getInstance().getTencentHelper().shareToWeixin(context, shareUrl, title,
                            content, iconUrl, false);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Sends an auth code to the account's phone through BaseHttpTask with a progress message, then
     * opens the code entry page when the request succeeds.
     */
    private static final class SendAuthCodeTask extends BaseHttpTask {

        private Context context;
        private Account account;

        public SendAuthCodeTask(Context context, Account account) {
            super(context, ResourceHelper.getString(context, "lib_sending_auth_code"), true);
            this.context = context;
            this.account = account;
        }

        @Override
        protected ApiResult<?> doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(context);
            ApiResult<?> result = null;
            // The request is sent only for a non-empty phone; otherwise the result stays null.
            if (!TextUtils.isEmpty(account.getPhone())) {
                result = apiClient.sendAuthCode(account, account.getPhone());
            }

            return result;
        }

        @Override
        protected void onSucceed(ApiResult<?> result) {
            super.onSucceed(result);
            // The phone number goes into the account extra, together with the verify-state flag
            // and auth code type 6.
            Intent intent = ActivityContainer.buildIntent(context, BindAuthFragment.class);
            intent.putExtra("account", account.getPhone());
            intent.putExtra("is_verify_phone_state", true);
            intent.putExtra("auth_code_type", 6);
            intent.putExtra("dfgaAuthCodeType", "12-3");
            context.startActivity(intent);
        }
    }

    @Override
    public void openPolicyOnWebView(Context context, String url) {
        // Webview type 3 opens the given URL with the page title shown and the refresh and
        // previous/next buttons hidden.
        Intent intent = ActivityContainer.buildIntent(context, GameSupportWebviewFragment.class);
        intent.putExtra("extra_webview_type", 3);
        intent.putExtra("extra_url_to_load", url);
        intent.putExtra("extra_wether_show_refresh_button", false);
        intent.putExtra("extra_wether_show_next_previous_button", false);
        intent.putExtra("extra_wether_show_web_title", true);
        context.startActivity(intent);
    }

    private void openForumPage(Context context, String showType) {
        // The tap is tracked before the fast-click check, so suppressed repeat taps are still
        // counted.
        Analytics.init();
        Analytics.trackEvent(context, "pressForum", ResourceHelper.buildUidParams(context));
        if (ClickUtil.isFastClick()) {
            return;
        }

        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account != null) {
            if (CorePlatform.getInstance().ensureChannelInfo(context)) {
                Intent intent = ActivityContainer.buildIntent(context, ThemeListFragment.class);
                intent.putExtra("forum_show_type", showType);
                context.startActivity(intent);
                // After the forum opens, account data is synced and the account state is checked,
                // as on the home page.
                CorePlatform.getInstance().syncAccountData(context, null);
                CorePlatform.getInstance().checkAccountState(context);
            } else {
                // 弹出提示信息
                Toast.makeText(context, ResourceHelper.getString(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            }
        } else {
            loginForGame(context);
        }
    }

    private void tryAutoLogin(Context activity, boolean autoCheckAndLogin) {
        // Without a network connection, nothing happens: no page opens and no login result is
        // reported.
        if (NetworkUtil.getInstance(activity).isNetworkAvailable()) {
            // 如果有登陆用户，尝试静默登陆，否则直接跳到统一登陆页
            Account account = CorePlatform.getInstance().getCurrentAccount(activity);
            // A missing account or auto-login turned off goes straight to the full login page;
            // otherwise the start is tracked and a silent login is attempted.
            if (account == null || !autoCheckAndLogin) {
                LoginManager.getInstance().startLogin(activity, true);
            } else {
                Analytics.init();
                Analytics.trackEvent(activity, "autoLoginStart", ResourceHelper.buildUidParams(activity));
                new AutoLoginTask(activity, account).execute();
            }
        }
    }

    @Override
    public boolean isCurrentAccountTemporary(Context context) {
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        // Calling this before login throws instead of returning false.
        if (account == null) {
            throw new IllegalStateException("必须登录后才可调用isCurrentAccountTemporary方法！");
        }

        // Only platform -1 counts as temporary, matching the status 2 case in getLoginStatus.
        return account.getPlatform() == -1;
    }

    /**
     * Changes the object it is given and returns the same reference: email and user identification
     * become empty, identification becomes null, and the phone keeps only its last four
     * characters.
     */
    private static Account maskAccount(Account account) {
        if (account == null) {
            return null;
        }

        account.setEmail("");
        account.setIdentification(null);
        account.setUserIdentification("");
        // 电话号码只保留末4位
        if (!StringUtil.isEmpty(account.getPhone())) {
            String phone = account.getPhone();
            // A phone of four characters or fewer is kept as it is; for example "5551234567"
            // becomes "4567", while "1234" stays unchanged.
            if (phone.length() > 4) {
                account.setPhone(phone.substring(phone.length() - 4));
            }
        }

        return account;
    }

    @Override
    public void startBindOrChangeBindPhone(Context context) {
        // Fast repeat taps are dropped before the login check.
        if (ClickUtil.isFastClick()) {
            return;
        }
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account == null) {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
        } else if (CorePlatform.getInstance().ensureChannelInfo(context)) {
            // Here a GM account is refused before its phone is looked at; in verifyPhoneState a GM
            // account is refused only when it has no phone.
            if (account.isGMAccount()) {
                Toast.makeText(context, ResourceHelper.getString(context, "lib_verify_gm_failed"), Toast.LENGTH_LONG).show();
            } else if (StringUtil.isEmpty(account.getPhone())) {
                Intent intent = ActivityContainer.buildIntent(context, BindPhoneFragment.class);
                intent.putExtra("extra_bind_phone_type", (short) 2);
                intent.putExtra("source", ResourceHelper.GAME_KEY);
                intent.putExtra("dfgaAuthCodeType", "12-3");
                context.startActivity(intent);

            } else {
                // An account with a phone gets the change-phone page with its current number and
                // the same bind type 2.
                Intent intent = ActivityContainer.buildIntent(context, ChangePhoneFragment.class);
                intent.putExtra("account", account.getPhone());
                intent.putExtra("extra_bind_phone_type", (short) 2);
                context.startActivity(intent);
            }
        } else {
            // 弹出提示信息
            Toast.makeText(context, ResourceHelper.getString(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setRoleAndServer(Context activity, String roleId, String roleName, int serverId, String serverName) {
        // The role and server go into the static FloatView.KEFUINFO, which startCustomer later
        // reads to build its URL.
        FloatView.KEFUINFO.setRoleId(roleId);
        FloatView.KEFUINFO.setRoleName(roleName);
        FloatView.KEFUINFO.setServerId(serverId);
        FloatView.KEFUINFO.setServerName(serverName);

        // The same role and server are passed to the pay facade as well.
        PayFacade.getInstance(activity).setRoleInfo(roleId, roleName, serverId, serverName);

        HashMap<String, String> trackEventParams = ResourceHelper.buildUidParams(activity);
        // The tracked event adds the role id and the server id as text to the uid parameters.
        trackEventParams.put("roleid", roleId);
        trackEventParams.put("serverid", String.valueOf(serverId));
        Analytics.init();
        Analytics.trackEvent(activity, "roleLoginSuccess", trackEventParams);
    }

    @Override
    public void startScanCode(final Context context) {
        final Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account != null) {
            // Scanning runs only for an account marked as the current login account, and only
            // after camera permission is granted; otherwise nothing is shown.
            if (account.isCurrentLoginAccount()) {
                ResourceHelper.requestCameraPermission(context, new ResourceHelper.PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean result) {
                        if (result) {
                            new ScanCodeTask(context, account).execute();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void startCustomer(Context context) {
        if (ClickUtil.isFastClick()) {
            return;
        }

        // The account is read again after channel info is ensured, and the read result is what
        // feeds the customer URL.
        Account account = CorePlatform.getInstance().getCurrentAccount(context);
        if (account != null) {
            if (CorePlatform.getInstance().ensureChannelInfo(context)) {
                ApiClient apiClient = new ApiClient(context);
                account = CorePlatform.getInstance().getCurrentAccount(context);
                // The URL combines the user id, the token and the role fields from KEFUINFO, which
                // hold whatever setRoleAndServer last stored.
                Intent intent = ActivityContainer.buildIntent(context, apiClient.buildCustomerUrl(account.getUserId() + "", account.getToken(),
                        FloatView.KEFUINFO.getRoleId(), FloatView.KEFUINFO.getRoleName(), FloatView.KEFUINFO.getServerId(),
                        FloatView.KEFUINFO.getServerName()));
                context.startActivity(intent);
            } else {
                // 弹出提示信息
                Toast.makeText(context, ResourceHelper.getString(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, ResourceHelper.getString(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the account with the server behind a cancellable dialog and opens the scanner only
     * when the check passes.
     */
    private static final class ScanCodeTask extends AsyncTask<Void, Void, ApiResult<AccountCheckInfo>> {

        private Context context;
        private Account account;
        private Dialog progressDialog;

        @Override
        protected ApiResult<AccountCheckInfo> doInBackground(Void... params) {
            ApiClient apiClient = new ApiClient(context);
            // The same check call as in ValidAccountTask, but here a failure changes no stored
            // account.
            return apiClient.checkAccount(account);
        }

        @Override
        protected void onPostExecute(ApiResult<AccountCheckInfo> result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Codes 0 and 12004 open the scanner, code 10004 opens the full login page, and any
            // other code only shows a toast.
            switch (result.getCode()) {
                case 0:
                case 12004:
                    ScanCodeActivity.startScanCode(context);
                    break;
                case 10004:
                    LoginManager.getInstance().startLogin(context, true);
                    break;
                default:
                    ToastUtil.show(context, ResourceHelper.getString(context, "lib_verify_failed"));
            }
        }

        public ScanCodeTask(Context context, Account account) {
            this.context = context;
            this.account = account;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = DialogUtil.createLoadingDialog(context,
                        ResourceHelper.getString(context, "lib_loading_wait_msg"),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Cancelling means onPostExecute does not run, so neither the
                                // scanner nor the login page opens.
                                progressDialog.dismiss();
                                cancel(true);
                            }
                        });

            }
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }
}
