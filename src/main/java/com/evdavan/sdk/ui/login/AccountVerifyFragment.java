/*
 * Runs a verification-code login screen on top of AuthCodeFragment. It supplies the requests that
 * send or check a code, choosing phone or email by whether the account contains '@'. Once a code
 * is confirmed, onVerifySuccess starts LoginTask. That task logs in by code, then checks the
 * account on the same thread and shapes the result code. Its callbacks then finish the login or
 * hand off to the password login screen, the real-name flow or the failure report.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountCheckInfo;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.AuthCodeFragment;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.util.StringUtil;

import java.util.HashMap;

public class AccountVerifyFragment extends AuthCodeFragment {

	@Override
	protected void onInitTitle(boolean isHorizontal) {
		// Always passes true to the base, whatever isHorizontal the caller gave.
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("SmsDynamicCodeVerifyFragment_1"));
		showSolideLine();
	}


	@Override
	protected final void onCountdownStateChanged(boolean isCountingdown) {
		// Both controls are enabled and drawn red while counting down, and disabled and gray
		// otherwise; the divider line follows the same colour.
		authCodeProblemView.setEnabled(isCountingdown);
		voiceAuthCodeButton.setEnabled(isCountingdown);
		if (isCountingdown) {
			voiceAuthCodeButton.setTextColor(ResourceHelper.getColor(mContext, "lib_verify_red"));
			authCodeProblemView.setTextColor(ResourceHelper.getColor(mContext, "lib_verify_red"));
			solidLine.setBackgroundResource(ResourceHelper.getDrawableId(mContext,"lib_divider_solid_red_line_background"));
		} else {
			voiceAuthCodeButton.setTextColor(ResourceHelper.getColor(mContext, "lib_text_gray"));
			authCodeProblemView.setTextColor(ResourceHelper.getColor(mContext, "lib_text_gray"));
			solidLine.setBackgroundResource(ResourceHelper.getDrawableId(mContext,"lib_divider_solid_gray_line_background"));
		}

	}


	@Override
	protected final ApiResult requestVerifyCode(String countryId, String account, String authCode) {
		ApiClient apiClient = new ApiClient(mContext);
		// Phone versus email is split on '@' as in the send methods, so the code is checked on the
		// path it was sent by.
		ApiResult apiResult = !TextUtils.isEmpty(account) && !account.contains("@") ? apiClient.verifyPhoneAuthCode(account, authCode): apiClient.verifyEmailAuthCode(account, authCode);
		return apiResult;
	}

	@Override
	protected final void onVerifySuccess(String verify) {
		// The task receives mCountryId as its userName and mAccount as its password, in that
		// constructor order.
		new LoginTask(mCountryId,mAccount).execute(0);
	}



	@Override
	protected final ApiResult<?> requestVoiceAuthCode(String countryId, String account) {
		ApiClient apiClient = new ApiClient(mContext);
		// An empty account returns null without any network call, so no code is sent.
		if (TextUtils.isEmpty(account)) {
			return null;
		} else {
			// Phone sends pass 18 when countryId is empty and 16 otherwise; email sends ignore the
			// country entirely.
			if(StringUtil.isEmpty(countryId)) {
				return !account.contains("@")?apiClient.sendPhoneAuthCode(countryId, account, 18) : apiClient.sendEmailAuthCode(account);
			} else {
				return !account.contains("@")?apiClient.sendPhoneAuthCode(countryId, account, 16) : apiClient.sendEmailAuthCode(account);
			}

		}
	}

	@Override
	protected final ApiResult<?> requestAuthCode(String countryId, String account) {
		ApiClient apiClient = new ApiClient(mContext);
		if (TextUtils.isEmpty(account)) {
			return null;
		} else {
			// Text-code sends use 17 for phones, while emails go through the same email call as
			// voice requests.
			return !account.contains("@")?apiClient.sendPhoneAuthCode(countryId, account, 17) : apiClient.sendEmailAuthCode(account);
		}
	}

	@Override
	protected final String getAuthCodeType() {
		// Matches the value requestVoiceAuthCode passes for a phone with a country id.
		return "16";
	}

	@Override
	protected void goBack(Bundle bundle) {
		// Ignores the bundle and closes the whole activity rather than stepping back one fragment.
		finishActivity();
	}

	private final class LoginTask extends BaseHttpTask {
		private String password;
		private String userName;

		public LoginTask(String userName, String password) {
			super(mContext, getResString("SendEmailOrPhoneFragment_10"), true, true);
			this.password = password;
			this.userName = userName;
		}

		@Override
		protected final Object doInBackground(Object[] object) {
			LoginManager.getInstance();
			Context context = mContext;
			ApiClient apiClient = new ApiClient(context);
			// The first code gate: any nonzero login code skips the account check and returns
			// loginResult unchanged.
			ApiResult<Account> loginResult = apiClient.loginByAuthCode(userName, password);
			if (loginResult.getCode() == 0) {
				Account account = loginResult.getData();
				// A first-time login also reports a registration for the account's platform before
				// the check runs.
				if (account != null && account.isNewLogin()) {
					CorePlatform.getInstance().notifyRegisterSucceeded(account.getPlatform());
				}
				ApiResult<Account> result = new ApiResult<>();
				ApiResult<AccountCheckInfo> checkResult = apiClient.checkAccount(account);
				// Code 0 is the only path that saves the account as current; the fresh result
				// carries code 0 and the account.
				if (checkResult.getCode() == 0) {
					AccountStore.getInstance().saveCurrentAccount(context, account);
					result.setCode(checkResult.getCode());
					result.setData(account);
					return result;
				}
				// 12004: keep the login token and the returned check info
				if (checkResult.getCode() == 12004) {
					// Temporary credentials are kept only when the login returned an account, but
					// the check info is saved either way.
					if (account != null) {
						LoginManager.saveTempCredentials(context, account.getUserId(), account.getToken());
					}
					LoginManager.saveLoginTempInfo(context, checkResult.getData());
					result.setCode(checkResult.getCode());
					result.setData(account);
					return result;
				}
				// For 12001 the result keeps the check's message but no account, so onSucceed
				// would find no data and do nothing.
				if (checkResult.getCode() == 12001) {
					result.setCode(checkResult.getCode());
					result.setMessage(checkResult.getMessage());
					return result;
				}
				// Any other check code replaces the login code, so the caller sees the check
				// failure alongside the login's own data and message.
				loginResult.setCode(checkResult.getCode());
			}
			return loginResult;
		}

		@Override
		protected final void onSucceed(ApiResult apiResult) {
			// The activity's isValid() result is used as the orientation flag for the next screen.
			final boolean isHorizontal = ((LoginManager.Validator) getActivity()).isValid();
			Account account = (Account) apiResult.getData();
			if (account != null) {
				// An account without a password counts as a finished login; one with a password
				// goes to ActivityLogin with its user name instead.
				if (!account.isSetPwd()) {
					HashMap<String,String> extrasMap = ResourceHelper.buildUidParams(mContext);
					extrasMap.put("type", ResourceHelper.PLATFORM_PHONE);
					extrasMap.put(ResourceHelper.KEY_LOGIN_WAY,ResourceHelper.KEY_USER);
					Analytics.getInstance().onEvent(mContext, "loginSuccessSDK", extrasMap);
					// A valid activity completes the login through LoginManager; otherwise the
					// account is refreshed and this activity closes.
					if(((LoginManager.Validator)getActivity()).isValid()) {
						LoginManager.getInstance().onLoginSuccess(mContext);
					} else {
						LoginManager.getInstance().refreshAccount(mContext);
						finishActivity();
					}
				} else {
					ActivityLogin.start(mContext, account.getUserName(), isHorizontal);
					finishActivity();
				}
			}

		}

		@Override
		protected final void onRetryRequired() {
			// Runs the base behaviour first, then opens the real-name flow as a phone/user login.
			super.onRetryRequired();
			boolean isHorizontal = ((LoginManager.Validator) getActivity()).isValid();
			LoginManager.getInstance().startRealNameFull(mContext, true, isHorizontal, ResourceHelper.MODULE_LOGIN, false, ResourceHelper.KEY_USER, ResourceHelper.PLATFORM_PHONE);
		}

		@Override
		protected final void onFailed(ApiResult<?> apiResult) {
			LoginManager.getInstance().reportLoginFailure(mContext, ResourceHelper.PLATFORM_PHONE, ResourceHelper.KEY_USER, apiResult);
		}
	}


}
