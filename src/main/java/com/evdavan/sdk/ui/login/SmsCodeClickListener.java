/*
 * Logs an SMS-code click and, when the network check passes, starts the fragment's SmsCodeTask for
 * the fragment's current account.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.NetworkUtil;

final class SmsCodeClickListener implements View.OnClickListener {
    final PasswordLoginFragment fragment;

    SmsCodeClickListener(PasswordLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Analytics.getInstance();
        Analytics.onEvent(fragment.mContext, "clickSmsCodeButton", ResourceHelper.buildEmptyParams());
        if (NetworkUtil.getInstance(fragment.mContext).isNetworkAvailable()) {
            // The Integer is passed to execute as the task parameter; SmsCodeTask.doInBackground
            // does not read it.
            fragment.new SmsCodeTask(fragment.account).execute(Integer.valueOf(0));
        }
    }
}
