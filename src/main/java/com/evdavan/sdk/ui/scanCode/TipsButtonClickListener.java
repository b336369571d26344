/*
 * Leaves the PC-login confirm page. If a ScanCodeFragment is then on top, its scanner resumes so
 * that it decodes frames again.
 */
package com.evdavan.sdk.ui.scanCode;

import android.support.v4.app.Fragment;
import android.view.View;

import com.evdavan.sdk.ui.BaseActivity;

final class TipsButtonClickListener implements View.OnClickListener {
    final PcLoginConfirmFragment fragment;

    TipsButtonClickListener(PcLoginConfirmFragment pcLoginConfirmFragment) {
        fragment = pcLoginConfirmFragment;
    }

    @Override
    public final void onClick(View v) {
        // Back to the scanner, which scans again for the refreshed code.
        BaseActivity activity = (BaseActivity) fragment.getActivity();
        // A fragment that is no longer attached has no activity, so the click does nothing.
        if (activity == null) {
            return;
        }
        fragment.onBackPressed();
        // The current fragment is read after onBackPressed, so it is the page now shown. Any other
        // page is left alone.
        Fragment current = activity.getCurrentFragment();
        if (current instanceof ScanCodeFragment) {
            new RescanClickListener((ScanCodeFragment) current).onClick(v);
        }
    }
}
