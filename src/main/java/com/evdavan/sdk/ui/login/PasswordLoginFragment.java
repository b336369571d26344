/*
 * Shows a fixed account with a password field and offers two routes: password login through
 * PasswordLoginTask, or sending an SMS code through SmsCodeTask and then opening the auth-code
 * screen. onInitData reads account and countryId from arguments. onInitView inflates and injects
 * the views, shows the formatted account and wires the login, eye and SMS listeners, and
 * onInitViewData sets the labels. Listeners in this package read account, etPassword and
 * passwordVisible directly, and the save and restore hooks keep the password text and its focus
 * across a configuration change.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector;

public class PasswordLoginFragment extends BaseFragment {

    /**
     * Fields marked with ViewId are filled by ViewInjector.inject from the named layout ids, so
     * they stay null until onInitView has run.
     */
    @ViewId(name = "lib_account_tips", type = "id")
    private TextView accountTipsView;
    @ViewId(name = "lib_account", type = "id")
    private TextView accountView;
    @ViewId(name = "lib_password", type = "id")
    EditText etPassword;
    @ViewId(name = "lib_password_hide_layout", type = "id")
    private LinearLayout passwordEyeLayout;
    @ViewId(name = "lib_password_eye", type = "id")
    ImageView passwordEye;
    @ViewId(name = "lib_login_button", type = "id")
    private Button loginButton;
    @ViewId(name = "lib_sms_login_button", type = "id")
    private Button smsLoginButton;

    /**
     * countryId is used only as a value forwarded in the bundle for the auth-code screen.
     */
    private String countryId;
    String account;
    /**
     * Holds the typed password across a configuration change; each task keeps its own copy in its
     * own field.
     */
    private String password;
    private boolean passwordFocused;
    boolean passwordVisible = false;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // An empty account is stored as "" so restore can skip it with an isEmpty check.
        if (TextUtils.isEmpty(account)) {
            account = "";
        }
        if (!TextUtils.isEmpty(etPassword.getText())) {
            password = etPassword.getText().toString();
        } else {
            password = "";
        }
        // Only the password field's focus is saved, since this screen has no editable account
        // field.
        passwordFocused = etPassword.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(account)) {
            accountView.setText(StringUtil.formatAccount(account));
        }
        if (!TextUtils.isEmpty(password)) {
            etPassword.setText(password);
        }
        if (passwordFocused) {
            etPassword.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        setFragmentSize(BIG_FRAGMENT_DIALOG);
        if (getArguments() != null) {
            // Either key may be absent, leaving the field null; the login listener and the display
            // code check for emptiness, while the SMS listener passes the value as stored.
            account = getArguments().getString("account");
            countryId = getArguments().getString("countryId");
        }
    }

    @Override
    protected void onInitTitle(boolean changeLanguageOrOrietation) {
        super.onInitTitle(true);
        showSolideLine();
        mTitleLayout.setTitle(getResString("lib_LocalLoginFragment_user_login"));
    }

    @Override
    protected View onInitView(View parentView) {
        setBackgroundTransparent();
        final View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_local_login", "layout"), null);
        ViewInjector.inject(this, view);

        Analytics.getInstance();
        Analytics.onEvent(mContext, "openPwdLoginView", ResourceHelper.buildEmptyParams());
        if (!TextUtils.isEmpty(account)) {
            // formatAccount produces the display form; the raw account stays in the field and is
            // what requests use.
            accountView.setText(StringUtil.formatAccount(account));
        }

        loginButton.setOnClickListener(new PasswordLoginClickListener(this));
        passwordEyeLayout.setOnClickListener(new PasswordLoginEyeClickListener(this));
        smsLoginButton.setOnClickListener(new SmsCodeClickListener(this));

        return view;
    }

    @Override
    protected void onInitViewData() {
        etPassword.setHint(getResString("lib_password"));
        accountTipsView.setText(getResString("lib_LocalLoginFragment_account"));
        loginButton.setText(getResString("lib_login"));
        smsLoginButton.setText(getResString("lib_sms_login"));
    }

    /**
     * Sends an auth code for the account and, on success, opens the auth-code activity hosting
     * AccountVerifyFragment.
     */
    final class SmsCodeTask extends BaseHttpTask {
        private String account;

        public SmsCodeTask(String account) {
            // Uses the two-argument base constructor, whereas the login task also passes two true
            // flags.
            super(PasswordLoginFragment.this.mContext, PasswordLoginFragment.this.getResString("lib_sending"));
            this.account = account;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The code type 18 is passed to sendAuthCode as is.
            return new ApiClient(PasswordLoginFragment.this.mContext).sendAuthCode(account, 18);
        }

        @Override
        protected final void onSucceed(ApiResult result) {
            Bundle bundle = new Bundle();
            // The bundle carries the country id, the fragment's account and the code type string
            // "16".
            bundle.putString("countryId", countryId);
            bundle.putString("account", PasswordLoginFragment.this.account);
            bundle.putString("dfgaAuthCodeType", "16");
            // The hosting activity must implement LoginManager.Validator; its validity is
            // forwarded to the started activity.
            final boolean currentValidity = ((LoginManager.Validator) getActivity()).isValid();
            ActivityAuthCode.start(PasswordLoginFragment.this.mContext, AccountVerifyFragment.class, bundle, currentValidity);
        }
    }

    /**
     * Logs in with the displayed account and the typed password, and reports failure and retry
     * under a platform chosen from the account format.
     */
    final class PasswordLoginTask extends BaseHttpTask {
        private String account;
        private String password;
        private String platform;

        public PasswordLoginTask(Context context, String account, String password) {
            super(context, PasswordLoginFragment.this.getResString("lib_verifying_account_and_password"), true, true);
            this.account = account;
            this.password = password;
            // For example, an account that StringUtil.isPhoneNumber accepts is reported as the
            // phone platform, and any other account, an email included, as the email platform.
            if (StringUtil.isPhoneNumber(account)) {
                platform = ResourceHelper.PLATFORM_PHONE;
            } else {
                platform = ResourceHelper.PLATFORM_EMAIL;
            }
        }

        @Override
        protected final Object doInBackground(Object[] object) {
            return LoginManager.getInstance().loginWithCredentials(PasswordLoginFragment.this.mContext, account, password);
        }

        @Override
        protected final void onSucceed(final ApiResult result) {
            // Unlike the email screen, this task sends no success analytics event; the activity's
            // validity chooses between completing the login and refreshing the account.
            final boolean currentValidity = ((LoginManager.Validator) getActivity()).isValid();
            if (currentValidity) {
                LoginManager.getInstance().onLoginSuccess(PasswordLoginFragment.this.mContext);
            } else {
                LoginManager.getInstance().refreshAccount(PasswordLoginFragment.this.mContext);
            }
        }

        @Override
        protected final void onFailed(ApiResult<?> result) {
            LoginManager.getInstance().reportLoginFailure(PasswordLoginFragment.this.mContext, platform, ResourceHelper.KEY_USER, result);
        }

        @Override
        protected final void onRetryRequired() {
            // Base handling runs first; then the real-name flow starts with the platform computed
            // in the constructor.
            super.onRetryRequired();

            final boolean currentValidity = ((LoginManager.Validator) getActivity()).isValid();
            LoginManager.getInstance().startRealNameFull(PasswordLoginFragment.this.mContext, true, currentValidity, ResourceHelper.MODULE_LOGIN, false, ResourceHelper.KEY_USER, platform);
        }
    }
}
