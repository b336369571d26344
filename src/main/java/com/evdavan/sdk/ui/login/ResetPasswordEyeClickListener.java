/*
 * Toggles the reset screen's password field between masked and visible on each tap, keeping the
 * fragment's passwordVisible flag, the input type and the eye icon in step.
 */
package com.evdavan.sdk.ui.login;

import android.text.InputType;
import android.view.View;

final class ResetPasswordEyeClickListener implements View.OnClickListener {
    final ResetPasswordFragment fragment;

    ResetPasswordEyeClickListener(ResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (!fragment.passwordVisible) {
            // Both branches keep TYPE_CLASS_TEXT and switch only the variation: the
            // visible-password variation here, the masked password variation in the else branch.
            fragment.etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            fragment.passwordVisible = true;
            fragment.passwordEye.setImageDrawable(fragment.getResources().getDrawable(fragment.getResDrawableId("lib_password_open")));
            // Places the cursor after the last character, for example at 8 for an eight-character
            // password, so typing continues at the end.
            fragment.etPassword.setSelection(fragment.etPassword.getText().length());
        } else {
            fragment.etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            fragment.passwordVisible = false;
            fragment.passwordEye.setImageDrawable(fragment.getResources().getDrawable(fragment.getResDrawableId("lib_password_hide")));
            fragment.etPassword.setSelection(fragment.etPassword.getText().length());
        }
    }
}
