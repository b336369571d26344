/*
 * Click handler for the real-name confirm dialog: it submits the fragment's saved name, ID and
 * contact, using the user id and token captured when the dialog was opened.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;

final class ConfirmDialogListener implements View.OnClickListener {

    final RealNameConfirmListener listener;
    final String userId;
    final String token;

    ConfirmDialogListener(RealNameConfirmListener listener, String userId, String token) {
        this.listener = listener;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public final void onClick(View v) {
        listener.fragment.commitRealName(listener.fragment.mContext, userId, token);
    }
}
