/*
 * Handles the email login button: it logs a click event, reads both inputs from the owning
 * fragment, and starts the fragment's login task only when both are non-empty and the network
 * check passes. Empty input shows a toast instead.
 */
package com.evdavan.sdk.ui.login;

import android.text.TextUtils;
import android.view.View;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;

final class EmailLoginClickListener implements View.OnClickListener {
    final EmailLoginFragment fragment;

    EmailLoginClickListener(EmailLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Analytics.getInstance();
        Analytics.onEvent(fragment.mContext, "clickEvdaVanEmailViewLoginButton", ResourceHelper.buildEmptyParams());

        // Trimming means input of only spaces counts as empty, and surrounding spaces are not sent
        // as part of the email or password.
        final String email = fragment.etEmail.getText().toString().trim();
        final String password = fragment.etPassword.getText().toString().trim();
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            if (NetworkUtil.getInstance(fragment.mContext).isNetworkAvailable()) {
                // When the network check fails, the click ends here: this method starts no task
                // and shows no toast.
                fragment.new EmailLoginTask(fragment.mContext, email, password).execute();
            }
        } else {
            ToastUtil.show(fragment.mContext, fragment.getResString("lib_account_or_password_not_null"));
        }
    }
}
