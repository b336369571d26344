/*
 * Handles the password login button for an account the fragment already holds. It logs a click and
 * compares the account to a fixed eleven-zero string. Otherwise it starts PasswordLoginTask when
 * the account and the trimmed password are both non-empty and the network check passes; empty
 * input shows a toast.
 */
package com.evdavan.sdk.ui.login;

import android.text.TextUtils;
import android.view.View;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;

final class PasswordLoginClickListener implements View.OnClickListener {
    final PasswordLoginFragment fragment;

    PasswordLoginClickListener(PasswordLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Analytics.getInstance();
        Analytics.onEvent(fragment.mContext, "clickPwdLoginButton", ResourceHelper.buildEmptyParams());
        // The account is read from the fragment's field, which is set from arguments rather than
        // from an editable view; only the password is typed.
        final String account = fragment.account;
        final String password = fragment.etPassword.getText().toString().trim();
        // A special account shows the SDK build information instead of logging in
        if ("00000000000".equals(account)) {
            ToastUtil.show(fragment.mContext,
                    "\u8001\u864esdk\u7248\u672c\u53f7\uff1a4.2.0   GitVersion:961e1f0c54333e3810d5ec132360a42f90bf4520   BuildTime:2019-04-02 13:50");
        } else if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            if (NetworkUtil.getInstance(fragment.mContext).isNetworkAvailable()) {
                // The task decides for itself whether to report the phone or the email platform,
                // based on the account format.
                fragment.new PasswordLoginTask(fragment.mContext, account, password).execute();
            }
        } else {
            ToastUtil.show(fragment.mContext, fragment.getResString("lib_account_or_password_not_null"));
        }
    }
}
