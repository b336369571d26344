/*
 * Builds the email login screen and runs its credential login. Setup runs in this order:
 * onInitData reads an optional prefilled account from arguments, onInitView inflates and injects
 * the views, wires the three click listeners and applies the prefill, and onInitViewData sets the
 * hint and label text. The package-private fields are shared with the listeners: the login
 * listener reads the two inputs and starts EmailLoginTask, and the eye listener flips
 * passwordVisible. Typed text and focus are copied into fields before a configuration change and
 * written back afterwards.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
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
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

public class EmailLoginFragment extends BaseFragment {

    /**
     * Fields marked with ViewId are filled by ViewInjector.inject from the named layout ids, so
     * they stay null until onInitView has run.
     */
    @ViewId(name = "lib_email", type = "id")
    EditText etEmail;
    @ViewId(name = "lib_password", type = "id")
    EditText etPassword;
    @ViewId(name = "lib_password_hide_layout", type = "id")
    private LinearLayout passwordEyeLayout;
    @ViewId(name = "lib_password_eye", type = "id")
    ImageView passwordEye;
    @ViewId(name = "lib_login_button", type = "id")
    private Button loginButton;
    @ViewId(name = "lib_forget_password", type = "id")
    private TextView forgetPasswordView;
    /**
     * savedAccount serves both as the prefill read from arguments and as the email text saved
     * across a configuration change.
     */
    private String savedAccount;
    private boolean emailFocused;
    private String savedPassword;
    private boolean passwordFocused;
    /**
     * Shared with EmailPasswordEyeClickListener, which flips it on each eye tap; the password
     * starts hidden.
     */
    boolean passwordVisible = false;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // Empty fields are stored as "" so restore can skip them with an isEmpty check and leave
        // the hint visible.
        if (!TextUtils.isEmpty(etEmail.getText())) {
            savedAccount = etEmail.getText().toString();
        } else {
            savedAccount = "";
        }
        emailFocused = etEmail.isFocused();
        if (!TextUtils.isEmpty(etPassword.getText())) {
            savedPassword = etPassword.getText().toString();
        } else {
            savedPassword = "";
        }
        passwordFocused = etPassword.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(savedAccount)) {
            etEmail.setText(savedAccount);
        }
        // Focus is restored after the text; if both flags were true, the password field would end
        // up focused because it is requested last.
        if (emailFocused) {
            etEmail.requestFocus();
        }
        if (!TextUtils.isEmpty(savedPassword)) {
            etPassword.setText(savedPassword);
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
            // getString returns null when the key is absent; onInitView checks for emptiness
            // before using the value.
            savedAccount = getArguments().getString("account");
        }
    }

    @Override
    protected void onInitTitle(boolean changeLanguageOrOrietation) {
        super.onInitTitle(true);
        showSolideLine();
        mTitleLayout.setTitle(getResString("lib_evdavan_email_account"));
    }

    @Override
    protected View onInitView(View parentView) {
        setBackgroundTransparent();
        final View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_evdavan_email_login", "layout"), null);
        ViewInjector.inject(this, view);

        Analytics.getInstance();
        Analytics.onEvent(mContext, "openEvdaVanEmailLoginView", ResourceHelper.buildEmptyParams());

        loginButton.setOnClickListener(new EmailLoginClickListener(this));
        passwordEyeLayout.setOnClickListener(new EmailPasswordEyeClickListener(this));
        forgetPasswordView.setOnClickListener(new ForgetPasswordClickListener(this));
        // With a prefilled email, the cursor goes straight to the password field.
        if (!StringUtil.isEmpty(savedAccount)) {
            etEmail.setText(savedAccount);
            etPassword.requestFocus();
        }
        return view;
    }

    @Override
    protected void onInitViewData() {
        etEmail.setHint(getResString("lib_evdavan_email_tips"));
        etPassword.setHint(getResString("lib_password"));
        forgetPasswordView.setText(getResString("lib_forget_password"));
        loginButton.setText(getResString("lib_login"));
    }

    /**
     * Runs loginWithCredentials in doInBackground and overrides the BaseHttpTask callbacks for
     * success, failure and retry with the email platform fixed.
     */
    final class EmailLoginTask extends BaseHttpTask {
        private String username;
        private String password;

        public EmailLoginTask(Context context, String username, String password) {
            // Passes the verifying message and two true flags to the base task constructor.
            super(context, EmailLoginFragment.this.getResString("lib_verifying_account_and_password"), true, true);
            this.username = username;
            this.password = password;
        }

        @Override
        protected final Object doInBackground(Object[] object) {
            return LoginManager.getInstance().loginWithCredentials(EmailLoginFragment.this.mContext, username, password);
        }

        @Override
        protected final void onSucceed(final ApiResult result) {
            HashMap<String, String> params = ResourceHelper.buildUidParams(EmailLoginFragment.this.mContext);
            // The success event adds the email platform as type and the user key as login way to
            // the uid params.
            params.put("type", String.valueOf(ResourceHelper.PLATFORM_EMAIL));
            params.put(ResourceHelper.KEY_LOGIN_WAY, String.valueOf(ResourceHelper.KEY_USER));
            Analytics.getInstance();
            Analytics.onEvent(EmailLoginFragment.this.mContext, "loginSuccessSDK", params);
            // getActivity() must implement LoginManager.Validator, or this cast throws
            // ClassCastException; its isValid result decides between completing the login and only
            // refreshing the account.
            final boolean currentValidity = ((LoginManager.Validator) getActivity()).isValid();
            if (currentValidity) {
                LoginManager.getInstance().onLoginSuccess(EmailLoginFragment.this.mContext);
            } else {
                LoginManager.getInstance().refreshAccount(EmailLoginFragment.this.mContext);
            }
        }

        @Override
        protected final void onFailed(ApiResult<?> result) {
            // Failure reporting is delegated with a fixed email platform and the user key.
            LoginManager.getInstance().reportLoginFailure(EmailLoginFragment.this.mContext, ResourceHelper.PLATFORM_EMAIL, ResourceHelper.KEY_USER, result);
        }

        @Override
        protected final void onRetryRequired() {
            // Base retry handling runs first; then the real-name flow starts with the activity's
            // validity, the login module and the email platform.
            super.onRetryRequired();

            final boolean currentValidity = ((LoginManager.Validator) getActivity()).isValid();
            LoginManager.getInstance().startRealNameFull(EmailLoginFragment.this.mContext, true, currentValidity, ResourceHelper.MODULE_LOGIN, false, ResourceHelper.KEY_USER, ResourceHelper.PLATFORM_EMAIL);
        }
    }
}
