/*
 * Collects an email address to start password recovery and requests a recovery code for it.
 * onInitData reads the mode flags from the arguments; onInitTitle and onInitView set the title,
 * hint and button for fragment type 1. The confirm button checks the input and runs
 * SendFindPwdCodeTask, which opens the verification screen when it succeeds. The typed text and
 * focus are kept across configuration changes, and goBack can replace leaving with a warning
 * screen when binding a phone during login cannot be cancelled.
 */
package com.evdavan.sdk.ui.login;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.annotation.ViewId;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.BaseHttpTask;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class SendEmailOrPhoneFragment extends BaseFragment {
    @ViewId(name = "lib_account", type = "id")
    EditText accountInput;

    @ViewId(name = "lib_select_country_layout", type = "id")
    private LinearLayout countryLayout;

    @ViewId(name = "lib_select_country_text", type = "id")
    private TextView countryText;

    @ViewId(name = "lib_confirm", type = "id")
    private Button nextButton;

    /**
     * Only type 1 has behaviour; with any other value the confirm button does nothing when tapped,
     * and the title and hint stay at their defaults.
     */
    int fragmentType;

    /**
     * Chooses between two titles and two hints in type 1; only value 1 tracks the open event.
     */
    private int forgetPasswordType;

    /**
     * Read only by goBack, where they decide whether going back is allowed.
     */
    private boolean bindPhoneWhenLogin;

    private boolean bindPhoneCancelable;

    private boolean bindPhoneLoggedInWhenCanceled;

    // For orientation changed
    private String savedAccount;
    private boolean savedFocus;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Empty input is stored as an empty string, and restoreDataFromLastConfiguration skips
        // empty values, so the text is only restored when something was typed.
        if (!TextUtils.isEmpty(accountInput.getText().toString())) {
            savedAccount = accountInput.getText().toString();
        } else {
            savedAccount = "";
        }

        savedFocus = accountInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedAccount)) {
            accountInput.setText(savedAccount);
        }

        if (savedFocus) {
            accountInput.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        // Without arguments every field keeps its Java default, so fragmentType and
        // forgetPasswordType are both 0. The default of 1 for the password type only applies when
        // arguments exist but lack that key.
        if (getArguments() != null) {
            fragmentType = getArguments().getInt(
                    "extra_fragment_type");

            forgetPasswordType = getArguments().getInt(
                    "forget_password_type", 1);

            bindPhoneWhenLogin = getArguments()
                    .getBoolean("extra_type_info_bind_phone_when_login", false);

            bindPhoneCancelable = getArguments()
                    .getBoolean("EXTRA_BIND_PHONE_IS_CANCELABLE", false);

            bindPhoneLoggedInWhenCanceled = getArguments()
            		.getBoolean("EXTRA_BIND_PHONE_IS_LOGINED_WHEN_BE_CANCELED", false);
        }

        setFragmentSize(BIG_FRAGMENT_DIALOG);
    }

    @Override
    protected void onInitTitle(boolean reset) {
        super.onInitTitle(true);
        showSolideLine();
        // Outside type 1 with password type 1 or 2, the title stays as the base class set it.
        switch (fragmentType) {
            case 1:
                switch (forgetPasswordType) {
                    case 1:
                        mTitleLayout
                                .setTitle(getResString("SendEmailOrPhoneFragment4_1"));
                        break;
                    case 2:
                        mTitleLayout
                                .setTitle(getResString("SendEmailOrPhoneFragment4_2"));
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected View onInitView(View v) {
        setBackgroundTransparent();
        View view = mActivity.getLayoutInflater().inflate(
                getResId("lib_fragment_send_email_or_phone", "layout"), null);
        ViewInjector.inject(this, view);

        switch (fragmentType) {
            case 1:
                countryLayout.setVisibility(View.GONE);

                nextButton.setText("下一步");
                switch (forgetPasswordType) {
                    case 1:
                        Analytics.init();
                        Analytics.trackEvent(mContext, "openEvdaVanEmailFindPwdView", ResourceHelper.buildEmptyParams());
                        accountInput.setHint(getResString("SendEmailOrPhoneFragment4_3"));
                        break;
                    case 2:
                        accountInput.setHint(getResString("SendEmailOrPhoneFragment4_4"));
                        break;
                }
                break;
            default:
                break;
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View paramView) {
                String account = accountInput.getText().toString()
                        .trim();

                // When offline the tap is ignored silently, with no toast.
                if (NetworkUtil.getInstance(mContext).isConnected()) {
                    switch (fragmentType) {
                        case 1:
                            boolean isValid = true;
                            // Empty input and input that fails StringUtil.isValidEmail each show
                            // their own toast; only input that passes both checks starts the task.
                            if (TextUtils.isEmpty(account)) {
                                ToastUtil.show(mContext,
                                        getResString("SendEmailOrPhoneFragment_7"));
                                isValid = false;
                            } else if (!StringUtil.isValidEmail(account)) {
                                ToastUtil.show(mContext,
                                        getResString("SendEmailOrPhoneFragment_8"));
                                isValid = false;
                            }

                            if (isValid) {
                                Analytics.init();
                                Analytics.trackEvent(mContext, "clickEvdaVanEmailNextButton", ResourceHelper.buildEmptyParams());
                                new SendFindPwdCodeTask(account).execute(0);
                            }
                            break;
                    }
                }
            }
        });

        return view;
    }

    @Override
    protected void onInitViewData() {
        // Sets the same hint and button text as the type-1 branch of onInitView, so whichever
        // method the base class calls later decides what is shown.
        accountInput.setHint(getResString("lib_evdavan_email_tips"));
        countryText.setText(getResString("lib_default_area_code"));
        nextButton.setText(getResString("lib_confirm"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void goBack() {
        // Only a phone binding during login that cannot be cancelled blocks going back; it shows
        // TipsWarnFragment with the exit-account warning instead.
        if (bindPhoneWhenLogin) { // 登录时绑定手机
            if (bindPhoneCancelable) { // 可返回
                super.goBack();
            } else { // 不可返回
                Bundle bundle = new Bundle();
                bundle.putShort(TipsWarnFragment.EXTRA_TYPE_OF_TIPS,
                        TipsWarnFragment.TYPE_EXIT_ACCOUNT);
                bundle.putString(TipsWarnFragment.EXTRA_CONTENT_OF_TIPS,
                        getResString("lib_bind_phone_tips_before_login"));
                switchFragment(TipsWarnFragment.class, bundle);
            }
        } else {
            super.goBack();
        }
    }

    /**
     * 发送验证码
     */
    private class SendFindPwdCodeTask extends BaseHttpTask {
        /**
         * authType is set to 0 in the constructor and never changed, so the task always sends a
         * recovery code rather than an auth code.
         */
        private String account;

        private int authType;

        public SendFindPwdCodeTask(String account) {
            super(mContext, getResString("SendEmailOrPhoneFragment_10"));
            this.account = account;
            authType = 0;
        }

        @Override
        protected final ApiResult doInBackground(Object[] params) {
            // Checks the account first. A code of 10008 leads to the send request, whose result is
            // returned. A code of 0 is rewritten to 1 with a message string. Any other result is
            // returned unchanged, and BaseHttpTask decides from the code whether onSucceed runs.
            ApiClient client = new ApiClient(mContext);
            ApiResult apiResult = client.checkAccountAvailable(account);
            if (apiResult.getCode() == 10008) {
                switch (authType) {
                    case 0:
                        apiResult = client.sendFindPwdCode(account);
                        break;
                    case 1:
                        apiResult = client.sendAuthCode(account, 10);
                        break;
                }
            } else if (apiResult.getCode() == 0) {
                apiResult.setCode(1);
                switch (authType) {
                    case 0:
                        apiResult.setMessage(getResString("SendEmailOrPhoneFragment_11"));
                        break;
                    case 1:
                        apiResult.setMessage(getResString("SendEmailOrPhoneFragment_12"));
                        break;
                }
            }
            return apiResult;
        }

        @Override
        protected final void onSucceed(ApiResult result) {
            // Passes the country id held by the base fragment, the trimmed email and the code
            // purpose to ForgotVerificationFragment, which does the next step of the recovery
            // flow.
            Bundle bundle = new Bundle();
            bundle.putString("countryId",
                    mCountryId);
            bundle.putString("account",
                    account);
            bundle.putString("dfgaEmailAuthCodeType",
                    "findpwd");
            bundle.putInt("auth_code_type",
                    1);

            ActivityAuthCode.start(mContext, ForgotVerificationFragment.class, bundle, true);
        }
    }
}
