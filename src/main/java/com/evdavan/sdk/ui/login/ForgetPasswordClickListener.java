/*
 * Starts ActivityRegister with the hosting activity's validity when the forget-password text is
 * tapped, then logs a find-password click event.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.resource.ResourceHelper;

final class ForgetPasswordClickListener implements View.OnClickListener {
    final EmailLoginFragment fragment;

    ForgetPasswordClickListener(EmailLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The hosting activity must implement LoginManager.Validator, or this cast throws
        // ClassCastException.
        final boolean currentValidity = ((LoginManager.Validator) fragment.getActivity()).isValid();
        ActivityRegister.start(fragment.mContext, currentValidity);
        Analytics.getInstance();
        Analytics.onEvent(fragment.mContext, "clickEvdaVanFindPwdButton", ResourceHelper.buildEmptyParams());
    }
}
