/*
 * Lets the user set a new password for an account passed in arguments, then signs them in with the
 * account returned. onInitData reads the account, the code type and a from-settings flag;
 * onInitView logs an open event chosen by the code type, shows the formatted account and wires the
 * eye and confirm listeners. The confirm listener validates the input, stores it in newPassword
 * and runs ResetPasswordTask. That task resets the password by email or phone, checks the returned
 * account and saves either that account or temporary credentials.
 */
package com.evdavan.sdk.ui.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountCheckInfo;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

public class ResetPasswordFragment extends BaseFragment {

    /**
     * Fields marked with ViewId are filled by ViewInjector.inject from the named layout ids, so
     * they stay null until onInitView has run.
     */
    @ViewId(name = "lib_password_eye_layout", type = "id")
    private LinearLayout passwordEyeLayout;
    @ViewId(name = "lib_account", type = "id")
    private TextView accountView;
    @ViewId(name = "lib_password_eye", type = "id")
    ImageView passwordEye;
    @ViewId(name = "lib_password", type = "id")
    EditText etPassword;
    @ViewId(name = "lib_confirm", type = "id")
    private Button confirmButton;

    private String account;
    /**
     * Compared with "findpwd" to choose analytics event names; any other value, null included,
     * takes the settings-style events.
     */
    String authCodeType;
    /**
     * getBoolean returns false when the key is missing, so by default the fragment behaves as the
     * login path.
     */
    private boolean fromSetting;
    String newPassword;
    private String savedPassword;
    private boolean passwordFocused;
    boolean passwordVisible = false;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // The base hook runs first, and then the password field's own text and focus are saved.
        super.saveDataBeforeConfigurationChanged();
        if (!TextUtils.isEmpty(etPassword.getText().toString())) {
            savedPassword = etPassword.getText().toString();
        } else {
            savedPassword = "";
        }
        passwordFocused = etPassword.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedPassword)) {
            etPassword.setText(savedPassword);
        }
        if (passwordFocused) {
            etPassword.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            account = getArguments().getString("account");
            authCodeType = getArguments().getString("dfgaEmailAuthCodeType");
            fromSetting = getArguments().getBoolean("isFromSetting");
        }
    }

    @Override
    protected void onInitTitle(boolean withOrientationChanged) {
        super.onInitTitle(true);

        mTitleLayout.setTitle(getResString("PasswordForgotResetPasswordFragment_1"));
    }

    @Override
    protected View onInitView(View parentView) {

        final View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_reset_password", "layout"), null);
        ViewInjector.inject(this, view);

        if ("findpwd".equals(authCodeType)) {
            Analytics.getInstance();
            Analytics.onEvent(mContext, "openEvdaVanEmailNewPwdView", ResourceHelper.buildEmptyParams());
        } else {
            final HashMap<String, String> params = ResourceHelper.buildUidParams(mContext);
            params.put("source", ResourceHelper.MODULE_SETTING);
            Analytics.getInstance();
            Analytics.onEvent(mContext, "openSetPwdView", params);
        }

        // The formatted account is shown between two resource strings.
        accountView.setText(getResString("lib_is_setting_account") + StringUtil.formatAccount(account) + getResString("lib_is_setting_password"));

        passwordEyeLayout.setOnClickListener(new ResetPasswordEyeClickListener(this));
        confirmButton.setOnClickListener(new ResetPasswordConfirmClickListener(this));

        return view;
    }

    /**
     * Performs both the reset and the account check in doInBackground, so both network calls run
     * off the main thread, and returns a single ApiResult to the base task.
     */
    final class ResetPasswordTask extends BaseHttpTask {
        public ResetPasswordTask() {
            super(ResetPasswordFragment.this.mContext, ResetPasswordFragment.this.getResString("PasswordForgotResetPasswordFragment_5"), true, true);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            final ApiClient client = new ApiClient(ResetPasswordFragment.this.mContext);
            ApiResult<Account> result;
            if (StringUtil.isEmail(account)) {
                result = client.resetPasswordByEmail(account, newPassword);
            } else {
                result = client.resetPasswordByPhone(account, newPassword);
            }
            // Only a zero code with account data continues; in every other case the reset result
            // is returned unchanged.
            if (result.getCode() == 0 && result.getData() != null) {
                if ("findpwd".equals(authCodeType)) {
                    Analytics.getInstance();
                    Analytics.onEvent(ResetPasswordFragment.this.mContext, "setNewEvdaVanNewPwdSuccess", ResourceHelper.buildEmptyParams());
                }
                final Account loginAccount = result.getData();
                // The returned account is checked before anything is saved.
                ApiResult<AccountCheckInfo> loginCheckResult = client.checkAccount(loginAccount);
                if (loginCheckResult.getCode() == 0) {
                    AccountStore.getInstance().saveCurrentAccount(ResetPasswordFragment.this.mContext, loginAccount);
                } else if (loginCheckResult.getCode() == 12004) {
                    LoginManager.getInstance().saveTempCredentials(ResetPasswordFragment.this.mContext, loginAccount.getUserId(), loginAccount.getToken());
                    LoginManager.getInstance().saveLoginTempInfo(ResetPasswordFragment.this.mContext, loginCheckResult.getData());
                }
                // The task reports the account check's status code
                result.setCode(loginCheckResult.getCode());
            }
            return result;
        }

        @Override
        protected final void onSucceed(ApiResult result) {
            // From settings the activity simply closes; from the login path, success is reported
            // and then either completed or followed by an account refresh, depending on the
            // activity's validity.
            if (fromSetting) {
                finishActivity();
            } else {
                LoginManager.getInstance().reportLoginSuccess(ResetPasswordFragment.this.mContext, ResourceHelper.KEY_USER);
                final boolean currentValidity = ((LoginManager.Validator) getActivity()).isValid();
                if (currentValidity) {
                    LoginManager.getInstance().onLoginSuccess(ResetPasswordFragment.this.mContext);
                } else {
                    LoginManager.getInstance().refreshAccount(ResetPasswordFragment.this.mContext);
                }
            }
        }

        @Override
        protected final void onRetryRequired() {
            // Validity is read before the branch, and the activity is finished in both cases,
            // after the real-name flow has started on the login path.
            final boolean currentValidity = ((LoginManager.Validator) getActivity()).isValid();
            if (!fromSetting) {
                LoginManager.getInstance().startRealNameFull(ResetPasswordFragment.this.mContext, true, currentValidity, ResourceHelper.MODULE_LOGIN, false, ResourceHelper.KEY_USER, ResourceHelper.PLATFORM_EMAIL);
            }
            finishActivity();
        }
    }
}
