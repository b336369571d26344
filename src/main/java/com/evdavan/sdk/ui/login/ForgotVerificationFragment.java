/*
 * Verification step of password recovery built on AuthCodeFragment. It sends a code by email when
 * the account contains "@" and through the phone endpoint otherwise, then checks the code on the
 * same channel. On success it replaces itself with ResetPasswordFragment and passes on the
 * account, the isFromSetting flag and the email auth-code type. The title depends on authCodeType
 * values 1 to 3; any other value keeps the base title and only logs an error.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AuthCodeFragment;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.util.StringUtil;

/**
 * Use for both phone and email verify
 */
public class ForgotVerificationFragment extends AuthCodeFragment {

	private Boolean fromSetting;
	
	@Override
	protected void onInitTitle(boolean isSip) {
		// The isSip argument is ignored; the base always receives true.
		super.onInitTitle(true);
		showSolideLine();
        // title should be different as send auth code type is different
        switch (authCodeType) {
        case 1:
        	mTitleLayout.setTitle(getResString("PasswordForgotVerificationFragment_1"));
            break;
        case 2:
        	mTitleLayout.setTitle(getResString("PasswordForgotVerificationFragment_2"));
            break;
        case 3:
        	mTitleLayout.setTitle(getResString("PasswordForgotVerificationFragment_3"));
            break;
		default:
			Log.e("ForgotVerification", "onInitTitle: mAuthCodeType not right is " + authCodeType);
			break;
        }
	}
	
	@Override
	protected void onInitData() {
		super.onInitData();
		Bundle data = getArguments();
		// Requires arguments, since getArguments() returning null would throw here; a missing flag
		// defaults to false.
		fromSetting = data.getBoolean("isFromSetting", false);
	}

	@Override
	protected final ApiResult<?> requestVoiceAuthCode(String area, String account) {
		ApiClient client = new ApiClient(mContext);
		// A null or empty account returns null and sends no request.
		if (TextUtils.isEmpty(account)) {
			return null;
		} else {
			if (account.contains("@")) {
				return client.sendEmailAuthCode(account);
			} else {
				// The 10 passed here matches the "10" returned by getAuthCodeType.
				return client.sendPhoneAuthCode(area, account, 10);
			}
		}
	}

	@Override
	protected final ApiResult requestVerifyCode(String area, String account,
			String code) {
		ApiClient client = new ApiClient(mContext);
		// Verification splits on "@" the same way as sending, so the code is checked on the path
		// it was sent by.
		if (!TextUtils.isEmpty(account) && !account.contains("@")) {
			return client.verifyPhoneAuthCode(account, code);
		} else {
			// An empty account lands on the email path here, whereas sending returned null for it.
			return client.verifyEmailAuthCode(account, code);
		}
	}

	@Override
	protected final void onVerifySuccess(String account) {
		// Only a BaseActivity host can drop the current fragment; with any other host this
		// fragment stays in place under the reset screen.
		if (mActivity instanceof BaseActivity) {
			((BaseActivity) mActivity).removeCurrentFragment();
		}
		Bundle data = new Bundle();
		data.putString("account", account);
		data.putBoolean("isFromSetting", fromSetting);
		data.putString("dfgaEmailAuthCodeType", emailAuthCodeType);
		switchFragment(ResetPasswordFragment.class, data);
	}

	@Override
	protected final String getAuthCodeType() {
		return "10";
	}

	@Override
	protected void goBack(Bundle data) {
		// Back closes the whole activity instead of returning to an earlier step.
		finishActivity();
	}

}
