/*
 * Verifies a code sent to an email address or phone number. Once the code is accepted, it binds
 * that address to the account or completes a phone check. requestVoiceAuthCode sends the code,
 * requestVerifyCode submits it, and onVerifySuccess updates local state, all steered by the
 * bindPhoneType and verifyPhoneState values read in onInitData. When bindPhoneType is 3, phone
 * calls use the user id and token from LoginManager's temporary credentials instead of the current
 * Account, and success completes a login. Other successes update the cached and stored Account,
 * send local broadcasts, and then finish or move to BindStateFragment.
 */
package com.evdavan.sdk.ui.bind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.db.AccountDBManager;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.AuthCodeFragment;
import com.evdavan.sdk.util.StringUtil;

public class BindAuthFragment extends AuthCodeFragment {

    /**
     * Read from the extra_bind_phone_type argument. 3 switches phone binding and the success path
     * to LoginManager temporary credentials. 2 makes a plain bind finish the activity instead of
     * opening BindStateFragment. Without an argument it stays 0.
     */
    private short bindPhoneType = 0;// 3：使用登录临时凭证绑定手机
    private String comeFrom;
    /**
     * When true, a phone code is requested as a verification (auth type "8") rather than a bind,
     * and success sends the verify-success broadcast.
     */
    private boolean verifyPhoneState;

    @Override
    protected void onInitTitle(boolean isFullScreen) {
        // Always passes true whatever isFullScreen is; the title depends on whether mAccount is an
        // email address.
        super.onInitTitle(true);
        if (StringUtil.isEmail(mAccount)) {
            mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
        } else {
            mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // countryId, extra_bind_phone_type and is_verify_phone_state match the keys
        // BindPhoneFragment.SendPhoneCodeTask puts in its bundle; with no arguments, bindPhoneType
        // stays 0 and verifyPhoneState false.
        if (getArguments() != null) {
            mCountryId = getArguments().getString("countryId");
            bindPhoneType = getArguments().getShort("extra_bind_phone_type");
            comeFrom = getArguments().getString("comeFrom");
            verifyPhoneState = getArguments().getBoolean("is_verify_phone_state", false);
        }
    }

    @Override
    protected final ApiResult<?> requestVoiceAuthCode(String countryId, String account) {
        ApiClient apiClient = new ApiClient(mContext);
        ApiResult<?> result = null;
        // An empty account skips every request and the method returns null. An email always goes
        // through sendEmailAuthCode with the current account, whatever bindPhoneType is.
        if (TextUtils.isEmpty(account)) {
        } else if (StringUtil.isEmail(account)) {
            Account tmpAccount = mCorePlatform.getCurrentAccount(mContext);
            result = apiClient.sendEmailAuthCode(tmpAccount, account);
        } else {
            if (verifyPhoneState) {
                // dfgaAuthCodeType is set as a side effect so getAuthCodeType reports the kind of
                // the last request: "8" for verification, "12-1" for the temporary-credential
                // bind. The other branches leave it at its previous value.
                dfgaAuthCodeType = "8";
                result = apiClient.sendVerifyPhoneAuthCode(mCorePlatform.getCurrentAccount(mContext), countryId, account);
            } else {
                // 绑定手机流程
                if (bindPhoneType == 3) {
                    LoginManager loginManager = LoginManager.getInstance();
                    LoginManager.LoginTempInfo tempInfo = LoginManager.getTempCredentials(mContext);
                    dfgaAuthCodeType = "12-1";
                    // User id and token come from the stored temporary credentials instead of an
                    // Account object.
                    result = apiClient.sendBindPhoneAuthCodeWithTempInfo(tempInfo.getUserId(), tempInfo.getToken(),
                            countryId, account, 13);
                } else {
                    Account tmpAccount = mCorePlatform.getCurrentAccount(mContext);
                    result = apiClient.sendBindPhoneAuthCode(tmpAccount, countryId, account, 13);
                }
            }
        }
        return result;
    }

    @Override
    protected final String getAuthCodeType() {
        // String.valueOf turns a null field into the text "null" rather than returning null.
        return String.valueOf(dfgaAuthCodeType);
    }

    @Override
    protected final ApiResult<?> requestVerifyCode(String countryId, String account, String authCode) {
        ApiClient apiClient = new ApiClient(mContext);
        ApiResult<?> result;
        // Unlike requestVoiceAuthCode, verifyPhoneState plays no part here, so a phone number is
        // always bound: with temporary credentials for type 3, otherwise against the current
        // Account. Email binds always use the current Account.
        if (StringUtil.isEmail(account)) {
            Account tmpAccount = mCorePlatform.getCurrentAccount(mContext);
            result = apiClient.bindEmail(tmpAccount, account, authCode);
        } else {
            // 绑定手机流程
            if (bindPhoneType == 3) {
                LoginManager loginManager = LoginManager.getInstance();
                LoginManager.LoginTempInfo tempInfo = LoginManager.getTempCredentials(mContext);
                result = apiClient.bindPhoneWithTempInfo(tempInfo.getUserId(), tempInfo.getToken(), countryId, account,
                        authCode);
            } else {
                Account tmpAccount = mCorePlatform.getCurrentAccount(mContext);
                result = apiClient.bindPhone(tmpAccount, countryId, account, authCode);
            }
        }
        return result;
    }

    @Override
    protected final void onVerifySuccess(String account) {
        if (bindPhoneType == 3) {
            LoginManager loginManager = LoginManager.getInstance();
            // Platform values 1, 2, 3 and 13 complete the login directly and 0 verifies the
            // temporary token first; any other value does nothing further.
            int accountPlatform = loginManager.getAccountPlatform(mContext);
            if (accountPlatform == 1 || accountPlatform == 2
                    || accountPlatform == 3
                    || accountPlatform == 13) {
                loginManager = LoginManager.getInstance();
                loginManager.reportLoginSuccess(mContext, ResourceHelper.KEY_USER);
                // The host activity must implement LoginManager.Validator or this cast throws
                // ClassCastException. isValid chooses between onLoginSuccess and refreshing the
                // account before closing.
                if (((LoginManager.Validator) getActivity()).isValid()) {
                    loginManager.onLoginSuccess(mContext);
                } else {
                    loginManager.refreshAccount(mContext);
                    finishActivity();
                }
            } else if (accountPlatform == 0) {
                loginManager = LoginManager.getInstance();
                // The credentials are read into tempInfo before clearTempInfo runs, so the user id
                // and token passed to verifyTokenSimple are taken first.
                LoginManager.LoginTempInfo tempInfo = LoginManager.getTempCredentials(mContext);
                LoginManager.clearTempInfo(mContext);
                loginManager.verifyTokenSimple(mContext, tempInfo.getUserId(), tempInfo.getToken(),
                        new LoginManager.ResultCallback() {
                            @Override
                            public void onResult() {
                                // The activity closes only when verifyTokenSimple invokes this
                                // callback.
                                finishActivity();
                            }
                        }, ((LoginManager.Validator) getActivity()).isValid());
            }
        } else {
            Account currentAccount = mCorePlatform.getCurrentAccount(mContext);
            // With no current account, nothing is updated, broadcast or finished.
            if (currentAccount != null) {
                if (StringUtil.isEmail(account)) {
                    // 绑定邮箱
                    currentAccount.setEmail(account);
                    // The new address goes into the platform's current account and the account
                    // database; the phone branch mirrors this with updatePhone.
                    mCorePlatform.setCurrentAccount(currentAccount);
                    AccountDBManager.getInstance(mContext).updateEmail(currentAccount);
                } else {
                    // 绑定手机
                    currentAccount.setPhone(account);
                    mCorePlatform.setCurrentAccount(currentAccount);
                    AccountDBManager.getInstance(mContext).updatePhone(currentAccount);
                }
                // The score is kept as text. For example, "60" parses to 60, becomes 80 and is
                // stored as "80"; a non-numeric or null score makes Integer.valueOf throw
                // NumberFormatException.
                currentAccount.setSecureScore(Integer.valueOf(currentAccount.getSecureScore()) + 20 + "");
                AccountStore.getInstance().saveCurrentAccount(mContext, currentAccount);
                AccountStore.getInstance().notifyAccountChanged(currentAccount);

                // The bind-success broadcast is sent only when the account is a valid number for
                // mCountryId, so email binds send none.
                if (StringUtil.isPhoneNumber(mCountryId, account)) {
                    Intent intent = new Intent();
                    intent.setAction(EvdavanPlatform.ACTION_BIND_OR_VERIFY_PHONE_BROADCAST);
                    intent.putExtra(EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY, EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_BIND_SUCCESS);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }

                // Type 2 always finishes, first sending the verify-success broadcast when
                // verifyPhoneState is set. Other types do the same broadcast and finish for a
                // verification, or open BindStateFragment with the bound account for a plain bind.
                if (bindPhoneType == 2) {
                    if (verifyPhoneState) {
                        Intent intent = new Intent();
                        intent.setAction(EvdavanPlatform.ACTION_BIND_OR_VERIFY_PHONE_BROADCAST);
                        intent.putExtra(EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY, EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_SUCCESS);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    finishActivity();
                } else {
                    Bundle bundle = new Bundle();
                    if (verifyPhoneState) {
                        Intent intent = new Intent();
                        intent.setAction(EvdavanPlatform.ACTION_BIND_OR_VERIFY_PHONE_BROADCAST);
                        intent.putExtra(EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY, EvdavanPlatform.BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_SUCCESS);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        finishActivity();
                    } else {
                        bundle.putString("account", account);
                        bundle.putBoolean("bindEmailOrPhoneState", true);
                        switchFragment(BindStateFragment.class, bundle);
                    }
                }
            }
        }
    }

}
