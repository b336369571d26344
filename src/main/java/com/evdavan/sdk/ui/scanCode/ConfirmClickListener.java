/*
 * Click handler for the login area of the PC login confirm screen: it starts a confirmation
 * request for the current account and the scanned QR value.
 */
package com.evdavan.sdk.ui.scanCode;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {

    final PcLoginConfirmFragment fragment;

    ConfirmClickListener(PcLoginConfirmFragment pcLoginConfirmFragment) {
        fragment = pcLoginConfirmFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.new PcLoginTask(fragment.mCorePlatform.getCurrentAccount(fragment.mContext), fragment.qrValue, (byte) 0).start();
    }
}
