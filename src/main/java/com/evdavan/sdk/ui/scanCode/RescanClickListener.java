package com.evdavan.sdk.ui.scanCode;

import android.view.View;

final class RescanClickListener implements View.OnClickListener {
    final ScanCodeFragment fragment;

    RescanClickListener(ScanCodeFragment scanCodeFragment) {
        fragment = scanCodeFragment;
    }

    @Override
    public final void onClick(View v) {
        // Scanning was paused when the code arrived; the next frames are decoded again.
        fragment.barcodeView.resume();
    }
}
