/*
 * Confirm-button handler. It logs the click and validates input, checking the contact field only
 * when no contact is stored. It then copies the trimmed name and ID, and the contact, into the
 * fragment's saved fields, picks the user id and token, and opens the confirm dialog whose
 * listener commits.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.StringUtil;

final class RealNameConfirmListener implements View.OnClickListener {

    final RealNameAuthFragment fragment;

    RealNameConfirmListener(RealNameAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        // track event
        Analytics.getInstance().trackEvent(fragment.mContext, "clickRealNameButton",
                ResourceHelper.buildEmptyParams());

        // When validation fails, a toast has already been shown and no dialog opens.
        if (fragment.validateInput(!fragment.hasContact)) {
            if (fragment.hasContact) {
                // A stored contact is saved masked, not in full.
                fragment.savedContact = (!fragment.contactIsPhone) ? StringUtil.maskEmail(fragment.getEmail())
                        : StringUtil.maskPhone(fragment.getPhone());
            } else {
                fragment.savedContact = fragment.contactInput.getText().toString().trim();
            }
            fragment.savedName = fragment.nameInput.getText().toString().trim();
            fragment.savedId = fragment.idInput.getText().toString().trim();
            String racreditID;
            String token;
            // Forced mode takes the id and token from the temporary credentials; otherwise they
            // come from the current account, which must not be null here because it is
            // dereferenced directly.
            if (fragment.forceRealName) {
                LoginManager.LoginTempInfo tempLoginInfo = LoginManager.getInstance().getTempCredentials(fragment.mContext);
                racreditID = tempLoginInfo.getUserId();
                token = tempLoginInfo.getToken();
            } else {
                Account account = CorePlatform.getInstance().getCurrentAccount(fragment.mContext);
                racreditID = String.valueOf(account.getUserId());
                token = account.getToken();
            }
            final String userId = racreditID;
            // show confirm dialog
            fragment.showConfirmDialog(fragment.getResString("lib_real_name_confirm_info"),
                    new ConfirmDialogListener(this, userId, token));
        }
    }
}
