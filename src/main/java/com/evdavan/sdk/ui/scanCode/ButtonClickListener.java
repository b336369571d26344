/*
 * Click handler for the tips dialog's button: it dismisses the dialog first, then forwards the
 * click to the dialog's listener if one is set.
 */
package com.evdavan.sdk.ui.scanCode;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    final TipsDialogFragment dialog;

    ButtonClickListener(TipsDialogFragment tipsDialogFragment) {
        dialog = tipsDialogFragment;
    }

    @Override
    public final void onClick(View view){
        dialog.dismiss();
        if (dialog.clickListener != null) {
            dialog.clickListener.onClick(view);
        }
    }
}
