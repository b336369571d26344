/*
 * Collects an email address, validates it when confirm is clicked and, with a network, runs
 * SendEmailCodeTask on it. The task checks the address is free, then requests a code under the
 * current account, and its onSucceed opens BindAuthFragment with the address. The email and
 * emailFocused fields carry the typed text and focus across a configuration change, from
 * saveDataBeforeConfigurationChanged to restoreDataFromLastConfiguration.
 */
package com.evdavan.sdk.ui.bind;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

/**
 * First step of setting an email. It validates the input, checks the address is available,
 * requests a code, then hands off to BindAuthFragment.
 */
public class BindEmailFragment extends BaseFragment {

    /**
     * These views are null until ViewInjector.inject fills them in onInitView, so nothing may
     * touch them earlier.
     */
    @ViewId(name = "lib_select_country_layout", type = "id")
    private LinearLayout countryLayout;
    @ViewId(name = "lib_bind_account", type = "id")
    private EditText emailInput;
    @ViewId(name = "lib_confirm", type = "id")
    private Button confirmButton;

    /**
     * Holds the trimmed input after a confirm click, but the raw input after a save, since both
     * paths write it.
     */
    private String email;
    private boolean emailFocused;

    @Override
    protected View onInitView(View view) {
        View rootView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_bind", "layout"), null);
        // Must run before the view setup below, which dereferences the injected fields.
        ViewInjector.inject(this, rootView);
        // BindPhoneFragment inflates the same layout, so the country picker is hidden here, where
        // no country is needed.
        countryLayout.setVisibility(View.GONE);
        emailInput.setHint(getResString("lib_input_email"));
        confirmButton.setText(getResString("lib_next"));
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptiness is checked before format, so an empty field gets its own message.
                boolean isValid = true;

                email = emailInput.getText().toString().trim();
                if (StringUtil.isEmpty(email)) {
                    isValid = false;
                    ToastUtil.show(mContext, getResString("BindEmailFragment_1"));
                } else if (!StringUtil.isEmail(email)) {
                    isValid = false;
                    ToastUtil.show(mContext, getResString("BindEmailFragment_2"));
                }

                if (isValid) {
                    NetworkUtil networkUtil = NetworkUtil.getInstance(mContext);
                    // Without a network nothing is sent, and no message is shown from here.
                    if (networkUtil.isNetworkAvailable()) {
                        new SendEmailCodeTask(mContext, email).execute();
                    }
                }
                // Logged on every click, whether or not the input passed validation.
                Analytics.getInstance().onEvent(mContext, "clickSetEmailNextButton",
                        ResourceHelper.buildUidParams(mContext));
            }
        });
        Analytics.getInstance().onEvent(mContext, "openSetEmailView", ResourceHelper.buildUidParams(mContext));
        return rootView;
    }

    @Override
    protected void onInitTitle(boolean fullScreenable) {
        super.onInitTitle(true);
        // Reuses the code screen's email title string, so both steps show the same heading.
        mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // The raw, untrimmed text is saved. Trimming happens only on confirm.
        if (!TextUtils.isEmpty(emailInput.getText().toString())) {
            email = emailInput.getText().toString();
        } else {
            // An empty string makes restore skip setText.
            email = "";
        }
        // Stored separately so focus comes back even when the field was empty and its text is not
        // restored.
        emailFocused = emailInput.isFocused();
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(email))
            emailInput.setText(email);
        if (emailFocused) {
            emailInput.requestFocus();
        }
    }

    final class SendEmailCodeTask extends BaseHttpTask {
        /**
         * Captured when the task is built, so later changes to the fragment's email field, such as
         * a save during a rotation, do not alter the address that is checked and sent.
         */
        private String email;

        public SendEmailCodeTask(Context context, String email) {
            // The string passed to BaseHttpTask comes from the fragment's resources, because the
            // task has none of its own.
            super(context, BindEmailFragment.this.getResString("BindEmailFragment_3"));
            this.email = email;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(BindEmailFragment.this.mContext);
            ApiResult result = apiClient.checkAccountAvailable(email);
            // A code is requested only when the availability check returns 0. Otherwise the
            // check's own result is returned.
            if (result.getCode() == 0) {
                // The current account is read on the background thread at send time, not when the
                // button is clicked.
                result = apiClient.sendEmailAuthCode(
                        BindEmailFragment.this.mCorePlatform.getCurrentAccount(BindEmailFragment.this.mContext), email);
            }
            return result;
        }

        @Override
        protected final void onSucceed(ApiResult<?> result) {
            Bundle bundle = new Bundle();
            // No countryId, bind type or verify flag is added, so BindAuthFragment reads 0 and
            // false for them. Its resend, verify and success steps then take the current-account,
            // non-verify branches, and success opens BindStateFragment.
            bundle.putString("account", email);
            bundle.putString("dfgaEmailAuthCodeType", "set");
            bundle.putInt("auth_code_type", 7);
            switchFragment(BindAuthFragment.class, bundle);
        }
    }
}
