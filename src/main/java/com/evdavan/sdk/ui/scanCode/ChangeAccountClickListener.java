package com.evdavan.sdk.ui.scanCode;

import android.view.View;

import com.evdavan.sdk.manager.LoginManager;

final class ChangeAccountClickListener implements View.OnClickListener {
    final PcLoginConfirmFragment fragment;

    ChangeAccountClickListener(PcLoginConfirmFragment pcLoginConfirmFragment) {
        fragment = pcLoginConfirmFragment;
    }

    @Override
    public final void onClick(View v) {
        // The account page switches the current account; onResume then shows the new one.
        LoginManager.startAccountLogin(fragment.mContext);
    }
}
