/*
 * Offers to set a password for the account named in the arguments, or to skip it. onInitData reads
 * the arguments, and onInitView injects the views, logs an analytics event and wires three
 * listeners: the eye toggle, confirm and skip. Confirm checks the length and the network, then
 * runs SetPasswordTask. On success the task marks the current account as having a password, saves
 * it and verifies its token before closing. The typed text and focus survive a configuration
 * change through the save/restore pair. Only fragmentType 0 sets a dialog title or sends a
 * request.
 */
package com.evdavan.sdk.ui.login;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class SetPasswordFragment extends BaseFragment {
	private String accountName;		//账号
	/**
	 * Passed on to verifyToken after a successful set; it is null when the arguments lack the
	 * login-way key.
	 */
	private String extraInfo;
	private String extraSource;
	/** 
	 * 0 设置密码
	 */
	int fragmentType;
	
	private String dialogTitle;				//提示标题

	@ViewId(name = "lib_skip",type="id")
	private TextView skipView;
	@ViewId(name = "lib_confirm",type="id")
	private Button confirmButton;
	@ViewId(name = "lib_password",type="id")
	EditText passwordEdit;
	@ViewId(name = "lib_account",type="id")
	private TextView accountView;
	/**
	 * 上次密码编辑
	 */
	private String savedPassword;

	/**
	 * Captured before a configuration change so restore can put focus back on the password field.
	 */
	private boolean passwordFocused;
	@ViewId(name = "lib_password_eye",type="id")
	ImageView passwordEyeView;
	@ViewId(name = "lib_password_eye_layout",type="id")
	private LinearLayout passwordEyeLayout;

	/**
	 * Tracks the eye toggle; starts hidden and flips on each tap.
	 */
	boolean passwordVisible = false;


	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
			savedPassword = passwordEdit.getText().toString();
		} else {
			// Storing "" for an empty field makes restore skip setText, leaving the new field as
			// inflated.
			savedPassword = "";
		}
		passwordFocused = passwordEdit.isFocused();
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		if (!TextUtils.isEmpty(savedPassword)) {
			passwordEdit.setText(savedPassword);
		}
		if (passwordFocused) {
			passwordEdit.requestFocus();
		}
	}

	protected void onInitData() {
		// Without arguments every field stays at its default, so fragmentType is 0 and accountName
		// is null.
		if(this.getArguments() != null){
			accountName = this.getArguments().getString("account");
			fragmentType = getArguments().getInt("extra_fragment_type");
			extraInfo = this.getArguments().getString(ResourceHelper.KEY_LOGIN_WAY);
			// Falls back to PLATFORM_PHONE when no platform key was supplied.
			extraSource = this.getArguments().getString(ResourceHelper.KEY_LOGIN_PLATFORM, ResourceHelper.PLATFORM_PHONE);
		}
	}

	@Override
	protected void onInitTitle(boolean isHorizontal) {
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("SetUserInfoFragment_5"));
	}

	@Override
	protected View onInitView(View parent) {
		// Activities that are not valid get an opaque background.
		if(!((LoginManager.Validator)getActivity()).isValid()) {
			setBackgroundNotTransparent();
		}
		View v = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_reset_password", "layout"), null);
		ViewInjector.inject(this, v);

		HashMap<String, String> commonMap = ResourceHelper.buildUidParams(mContext);
		commonMap.put("source", ResourceHelper.MODULE_LOGIN);
		Analytics.getInstance().onEvent(mContext, "openSetPwdView", commonMap);


		skipView.setVisibility(View.VISIBLE);

		accountView.setText(getResString("lib_is_setting_account") + StringUtil.formatAccount(accountName) + getResString("lib_is_setting_password"));
		// Any other type leaves dialogTitle null, and the task is built with that null title.
		switch (fragmentType) {
		case 0:
			dialogTitle = getResString("SetUserInfoFragment_2");
			break;
		}
		
		passwordEyeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!passwordVisible) {
					// After changing the input type the cursor is moved back to the end of the
					// text.
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordVisible = true;
					passwordEyeView.setImageDrawable(getResources().getDrawable(getResDrawableId("lib_password_open")));
					passwordEdit.setSelection(passwordEdit.getText().length());
				} else {
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordVisible = false;
					passwordEyeView.setImageDrawable(getResources().getDrawable(getResDrawableId("lib_password_hide")));// 恢复默认
					passwordEdit.setSelection(passwordEdit.getText().length());
				}
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.getInstance().onEvent(mContext, "clickPwdOkButton", ResourceHelper.buildUidParams(mContext));
				// Surrounding spaces are trimmed before validation, so they count neither toward
				// the length nor in the stored password.
				String password = passwordEdit.getText().toString().trim();
				if (!isPasswordValid(password)) {
					return;
				}
				if (!NetworkUtil.getInstance(mContext).checkNetwork()) {
					return;
				}
				// Type 0 passes the current account. Otherwise the task has no account and its
				// doInBackground returns null without any request.
				if(fragmentType == 0) {
					Account account = CorePlatform.getInstance().getCurrentAccount(mContext);
					new SetPasswordTask(account, password).execute();
				} else {
					new SetPasswordTask(password).execute();
				}
			}
		});
		skipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping logs the click and then also logs a login-success event, the same one
				// the set-password failure path sends.
				Analytics.getInstance().onEvent(mContext, "clickPwdJumpButton", ResourceHelper.buildUidParams(mContext));
				HashMap<String, String> extrasMap = ResourceHelper.buildUidParams(mContext);
				extrasMap.put("type", ResourceHelper.PLATFORM_PHONE);
				extrasMap.put(ResourceHelper.KEY_LOGIN_WAY, ResourceHelper.KEY_USER);
				Analytics.getInstance().onEvent(mContext, "loginSuccessSDK", extrasMap);

				// A valid activity updates the account with a skip message; otherwise the account
				// is refreshed and the activity closes.
				if(((LoginManager.Validator)getActivity()).isValid()) {
					LoginManager.getInstance().updateAccount(mContext, getResString("SetUserInfoFragment_6"));
				} else {
					LoginManager.getInstance().refreshAccount(mContext);
					finishActivity();
				}
			}
		});
		return v;
	}

	@Override
	protected void onInitViewData() {
		confirmButton.setText(getResString("lib_confirm"));
		passwordEdit.setHint(getResString("lib_forget_password_set_password"));
		skipView.setText(getResString("lib_no_need_set_password"));
	}

	/**
	 * Length is counted in GBK bytes, from 6 to 16 inclusive. "abc" is 3 bytes and fails; eight
	 * two-byte CJK characters make 16 and pass, nine make 18 and fail. If GBK is unavailable, the
	 * stack trace is printed and the password is accepted.
	 */
	final boolean isPasswordValid(String password) {
		boolean isValid = false;
		if (StringUtil.isEmpty(password)) {
			ToastUtil.show(mContext, getResString("SetUserInfoFragment_3"));
		} else {
			try {
				if (password.getBytes("GBK").length < 6
						|| password.getBytes("GBK").length > 16) {
					ToastUtil.show(mContext, getResString("SetUserInfoFragment_4"));
					return isValid;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			isValid = true;
		}
		return isValid;
	}


	/**
	 * Sends the new password off the UI thread with a progress dialog titled by dialogTitle, which
	 * onInitView must have set first.
	 */
	final class SetPasswordTask extends BaseHttpTask {
		private String password;
		private Account account;
		public SetPasswordTask(String password) {
			super(mContext, dialogTitle);
			this.password = password;
		}

		public SetPasswordTask(Account account, String password) {
			super(mContext, dialogTitle);
			this.password = password;
			this.account = account;
		}
		@Override
		protected final Object doInBackground(Object[] object) {
			ApiClient apiClient = new ApiClient(mContext);
			ApiResult apiResult = null;
			// Only type 0 sends a request; other types return a null result.
			switch (fragmentType) {
			case 0:
				apiResult = apiClient.setPassword(account,password);
				break;
			}
			return apiResult;
		}

		@Override
		protected final void onSucceed(ApiResult apiResult) {
			switch (fragmentType) {
			case 0: {
				final boolean isHorizontal = ((LoginManager.Validator) getActivity()).isValid();
				// Re-reads the current account rather than using the task's field. It sets hasPwd
				// and saves it before verifying the token with the user id turned into a string.
				// The activity closes only when verifyToken calls back.
				final Account account = CorePlatform.getInstance().getCurrentAccount(mContext);
				account.setHasPwd(true);
				AccountStore.getInstance().saveCurrentAccount(mContext, account);
				LoginManager.getInstance().verifyToken(mContext, account.getUserId() + "", account.getToken(), new LoginManager.ResultCallback() {
					@Override
					public void onResult() {
						finishActivity();
					}
				}, isHorizontal, extraInfo, extraSource, false);
			}
			break;
			}


		}

		@Override
		protected final void onFailed(ApiResult<?> apiResult) {
			//登录失败流程
			if(apiResult != null && !TextUtils.isEmpty(apiResult.getMessage())) {
				HashMap<String,String> extrasMap = ResourceHelper.buildUidParams(mContext);
				extrasMap.put("type", ResourceHelper.PLATFORM_PHONE);
				extrasMap.put(ResourceHelper.KEY_LOGIN_WAY,ResourceHelper.KEY_USER);
				Analytics.getInstance().onEvent(mContext, "loginSuccessSDK", extrasMap);

				if(((LoginManager.Validator)getActivity()).isValid()) {
					LoginManager.getInstance().updateAccount(mContext, apiResult.getMessage());
				} else {
					LoginManager.getInstance().refreshAccount(mContext);
					finishActivity();
				}
			}
		}
	}
}
