/*
 * Validates the new password on the reset screen and starts the fragment's reset task. A click
 * event is logged first, and its name depends on whether the code type is "findpwd". The trimmed
 * password must have 6 to 16 characters; otherwise a toast explains the problem and nothing is
 * sent.
 */
package com.evdavan.sdk.ui.login;

import android.text.TextUtils;
import android.view.View;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;

final class ResetPasswordConfirmClickListener implements View.OnClickListener {
    final ResetPasswordFragment fragment;

    ResetPasswordConfirmClickListener(ResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if ("findpwd".equals(fragment.authCodeType)) {
            Analytics.getInstance();
            Analytics.onEvent(fragment.mContext, "clickEvdaVanEmailNewPwdButton", ResourceHelper.buildEmptyParams());
        } else {
            Analytics.getInstance();
            Analytics.onEvent(fragment.mContext, "clickPwdOkButton", ResourceHelper.buildUidParams(fragment.mContext));
        }

        final String password = fragment.etPassword.getText().toString().trim();
        // The new password must be 6 to 16 characters long
        boolean checkPasswordOk = false;
        // Example: "abc" fails the length check and shows the second toast, while "abcdef" passes
        // and becomes the fragment's newPassword.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(fragment.mContext, fragment.getResString("PasswordForgotResetPasswordFragment_2"));
        } else if (password.length() >= 6 && password.length() <= 16) {
            checkPasswordOk = true;
        } else {
            ToastUtil.show(fragment.mContext, fragment.getResString("PasswordForgotResetPasswordFragment_3"));
        }
        if (checkPasswordOk) {
            // newPassword is stored on the fragment before the task starts, because
            // ResetPasswordTask reads it from there in doInBackground.
            fragment.newPassword = password;
            if (NetworkUtil.getInstance(fragment.mContext).isNetworkAvailable()) {
                fragment.new ResetPasswordTask().execute();
            }
        }
    }
}
