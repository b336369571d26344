/*
 * Proves ownership of the currently bound email or phone with a code, unbinds it, then opens the
 * screen for binding a new one. Codes are sent and checked against the current Account, and
 * StringUtil.isEmail tells email from phone. After success, the bindPhoneType read in onInitData
 * is forwarded to BindPhoneFragment with a change-phone source and the "13-2" code type.
 */
package com.evdavan.sdk.ui.bind;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.AuthCodeFragment;
import com.evdavan.sdk.util.StringUtil;

public class CancelBindAuthFragment extends AuthCodeFragment {

    private short bindPhoneType;

    @Override
    protected void onInitTitle(boolean isFullScreen) {
        super.onInitTitle(true);
        if (StringUtil.isEmail(mAccount)) {
            mTitleLayout.setTitle(getResString("CancelBindAuthFragment_1"));
        } else {
            mTitleLayout.setTitle(getResString("CancelBindAuthFragment_2"));
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            bindPhoneType = getArguments().getShort("extra_bind_phone_type");
        }
    }

    @Override
    protected final ApiResult<?> requestVoiceAuthCode(String countryId, String account) {
        ApiClient apiClient = new ApiClient(mContext);
        ApiResult<?> result = null;
        // An empty account sends nothing and returns null; a phone code request passes 13, like
        // BindAuthFragment's resend with a current Account.
        if (TextUtils.isEmpty(account)) {
        } else if (StringUtil.isEmail(account)) {
            // 解绑邮箱流程
            Account tmpAccount = mCorePlatform.getCurrentAccount(mContext);
            result = apiClient.sendEmailAuthCode(tmpAccount, account);
        } else {
            // 换绑流程
            Account tmpAccount = mCorePlatform.getCurrentAccount(mContext);
            result = apiClient.sendBindPhoneAuthCode(tmpAccount, countryId, account, 13);
        }
        return result;
    }

    @Override
    protected final String getAuthCodeType() {
        // Returns the field as it is, so it may be null, unlike BindAuthFragment's String.valueOf
        // form.
        return dfgaAuthCodeType;
    }

    @Override
    protected final ApiResult<?> requestVerifyCode(String countryId, String account, String authCode) {
        ApiClient apiClient = new ApiClient(mContext);
        ApiResult<?> result = null;
        if (StringUtil.isEmail(account)) {
            Account tmpAccount = mCorePlatform.getCurrentAccount(mContext);
            // 解绑邮箱流程
            result = apiClient.unbindEmail(tmpAccount, account, authCode);
        } else {
            // unbindPhone gets no country id, unlike the code request.
            Account tmpAccount = mCorePlatform.getCurrentAccount(mContext);
            // 换绑流程
            result = apiClient.unbindPhone(tmpAccount, account, authCode);
        }
        return result;
    }

    @Override
    protected final void onVerifySuccess(String account) {
        if (StringUtil.isEmail(account)) {
            // Email leads to BindEmailFragment with no arguments; a phone leads to
            // BindPhoneFragment, whose onInitData reads these three keys.
            switchFragment(BindEmailFragment.class, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putShort("extra_bind_phone_type", bindPhoneType);
            bundle.putString("source", ResourceHelper.ACTION_CHANGE_PHONE);
            bundle.putString("dfgaAuthCodeType", "13-2");
            switchFragment(BindPhoneFragment.class, bundle);
        }
    }

}
