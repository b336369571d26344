/*
 * Resets the area-code popup's height to 0 whenever it closes, so a capped height set by
 * showCountryPopup does not carry over to the next opening.
 */
package com.evdavan.sdk.ui.login;

import android.widget.PopupWindow;

/**
 * 弹出窗关闭时的监听器
 */
final class CountryPopupDismissListener implements PopupWindow.OnDismissListener {

    final RealNameAuthFragment fragment;

    CountryPopupDismissListener(RealNameAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss() {
        fragment.popupWindow.setPopupWindowHeight(0);
    }

}
