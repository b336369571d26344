/*
 * Handles callbacks from the WeChat OpenSDK. The activity hands its launch intent to WeChatHelper
 * and closes if the helper does not handle it. Share responses become a numeric result for
 * CorePlatform. A successful sign-in response with a code starts WxLoginTask, which logs in with
 * that code, checks the account and may fetch account info before saving credentials. Its
 * callbacks then route to login success, account refresh, phone binding or real-name verification.
 * normalState is set in onResp from the response's state string and read later by the task's
 * callbacks. The activity finishes once the response or the task result has been handled.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountCheckInfo;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.manager.ComponentHub;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.util.NetworkUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Static, so the device id read in onInitData stays readable after this activity closes; each
     * new instance overwrites it.
     */
    public static String deviceId = "";
    private WeChatHelper wxAuthHelper;
    /**
     * Holds whether the sign-in response carried the state "normal". When it did not, a plain
     * success refreshes the account instead of completing a new login.
     */
    private boolean normalState = true;

    @Override
    protected void onInitData(Intent intent) {
        deviceId = ComponentHub.getInstance().getDeviceId(mContext);
        wxAuthHelper = new WeChatHelper(mContext, ComponentHub.getWeixinAppId(mContext));

        boolean handle = false;
        try {
            // An exception from the helper is treated as not handled, so the activity finishes
            // instead of staying open with an empty screen.
            handle = wxAuthHelper.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!handle) {
            finishSelf();
        }
    }

    @Override
    protected void onInitViews() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so getIntent returns the newly delivered intent, not the
        // launch intent.
        setIntent(intent);
        wxAuthHelper.handleIntent(getIntent(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
        // RESULT_OK is passed on to this activity's caller before the result goes to the current
        // fragment.
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (ConstantsAPI.COMMAND_SENDAUTH != resp.getType()) {
            // Not a sign-in answer but a share's: the game hears 0 shared, 2 cancelled, 1 failed.
            CorePlatform.getInstance().notifyShareCallback(resp.errCode == BaseResp.ErrCode.ERR_OK ? 0
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? 2 : 1);
            finish();
            return;
        }
        String authCode = null;
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            if (ConstantsAPI.COMMAND_SENDAUTH == resp.getType()) {
                authCode = ((SendAuth.Resp) resp).code;
                Log.i("WXEntryActivity","onResp: code received");
                Log.i("WXEntryActivity","onResp: state== "+((SendAuth.Resp) resp).state);
            }
            // The state string is echoed back from the sign-in request; any other value, null
            // included, clears normalState.
            if ("normal".equals(((SendAuth.Resp) resp).state)) {
                normalState = true;
            } else {
                normalState = false;
            }
            // When offline, no request is sent and the activity closes at once.
            if (NetworkUtil.getInstance(mContext).isConnected())
                new WxLoginTask(mContext, authCode).execute();
            else
                finish();
            break;
        default:
            break;
        }
        // Non-OK responses close the activity here. On OK, the login task's handleResponse closes
        // it (offline, the activity closes at once).
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        req.getType();
    }

    private final class WxLoginTask extends BaseHttpTask {

        private String authCode;

        public WxLoginTask(Context context, String authCode) {
            super(context, ResourceHelper.getString(context, "lib_login_tips"), true, true);
            this.authCode = authCode;
        }

        @Override
        protected final void handleResponse(ApiResult<?> result) {
            // The superclass handles the result first, so the success, failure or retry callbacks
            // below run before the activity closes.
            super.handleResponse(result);
            WXEntryActivity.this.finish();
        }

        @Override
        protected final Object doInBackground(Object... params) {
            LoginManager.getInstance();
            Context context = WXEntryActivity.this.mContext;
            String code = authCode;
            ApiClient apiClient = new ApiClient(context);
            ApiResult<Account> loginResult = apiClient.wxLogin(code);
            ApiResult<Account> result;
            if (loginResult.getCode() == 0) {
                if (loginResult.getData() != null && loginResult.getData().isNewLogin()) {
                    // This fires before the account check, so it runs even when the check fails
                    // afterwards.
                    CorePlatform.getInstance().notifyRegisterSucceeded(loginResult.getData().getPlatform());
                }
                Account account = loginResult.getData();
                result = new ApiResult<>();
                ApiResult<AccountCheckInfo> checkResult = apiClient.checkAccount(account);
                if (checkResult.getCode() == 0) {
                    ApiResult<Account> infoResult = apiClient.getAccountInfo("" + account.getUserId(), account.getToken());
                    // The phone flag is copied onto the account only when the info call succeeds
                    // and reports it set. Temporary credentials and the platform are saved in that
                    // case; otherwise the account keeps its own flag.
                    if (infoResult.getCode() == 0 && infoResult.getData() != null && infoResult.getData().isSetThirdCellphone()) {
                        LoginManager.saveTempCredentials(context, account.getUserId(), account.getToken());
                        LoginManager.saveAccountPlatform(context, account.getPlatform());
                        account.setSetThirdCellphone(infoResult.getData().isSetThirdCellphone());
                    }
                    AccountStore.getInstance().saveCurrentAccount(context, account);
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
                            LoginManager.saveLoginTempInfo(context, checkInfo.getInfo());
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
                // Any other check code returns the login result itself, relabelled. For example, a
                // check answering 12003 gives code 10004 while the data is still the logged-in
                // account.
                loginResult.setCode(10004);
            }
            result = loginResult;
            return result;
        }

        @Override
        protected final void onPostExecute(Object result) {
            handleResponse((ApiResult) result);
        }

        @Override
        protected final void onSucceed(ApiResult result) {
            // With no account in the result, nothing is reported and no screen is started.
            Account account = (Account) result.getData();
            if (account != null) {
                LoginManager.getInstance().reportLoginSuccess(WXEntryActivity.this.mContext, ResourceHelper.KEY_USER);
                // No phone flag and normal state leads to onLoginSuccess, and no phone flag
                // otherwise leads to refreshAccount. A set flag starts phone binding, with
                // normalState passed along.
                if (!account.isSetThirdCellphone()) {
                    if (normalState) {
                        LoginManager.getInstance().onLoginSuccess(WXEntryActivity.this.mContext);
                    } else {
                        LoginManager.getInstance().refreshAccount(WXEntryActivity.this.mContext);
                    }
                } else {
                    LoginManager.getInstance().startBindPhone(WXEntryActivity.this.mContext, normalState);
                }
            }
        }

        @Override
        protected final void onFailed(ApiResult<?> result) {
            LoginManager.getInstance().reportLoginFailure(WXEntryActivity.this.mContext, ResourceHelper.PLATFORM_WECHAT, ResourceHelper.KEY_USER, result);
        }

        @Override
        protected final void onRetryRequired() {
            super.onRetryRequired();
            // normalState is passed on so real-name verification knows which kind of sign-in it
            // follows.
            LoginManager.getInstance().startRealName(WXEntryActivity.this.mContext, normalState, ResourceHelper.MODULE_LOGIN);
        }

    }

}
