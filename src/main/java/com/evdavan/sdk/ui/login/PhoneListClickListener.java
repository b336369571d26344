/*
 * Opens the area-code popup when the country row is tapped: it logs the tap, hides the soft
 * keyboard, then shows the popup.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;

import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.resource.ResourceHelper;

/**
 * 对应区号的监听器
 */
final class PhoneListClickListener implements View.OnClickListener {

    final RealNameAuthFragment fragment;

    PhoneListClickListener(RealNameAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Analytics.getInstance().trackEvent(fragment.mContext, "clickPhoneNumListButton",
                ResourceHelper.buildEmptyParams());
        // hiden keyboard
        fragment.hiddenInputKeyboard();

        // Shows nothing when the country list is null or empty.
        fragment.showCountryPopup();
    }

}
