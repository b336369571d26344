/*
 * Runs the collect-thread request and, after the base success toast, marks the collect icon
 * selected and switches its label to the saved text.
 */
package com.evdavan.sdk.ui.theme;

import com.evdavan.sdk.bean.ApiResponse;

final class CollectAndMarkTask extends ThemeDetailFragment.CollectThemeTask {
    final CollectClickListener listener;

    CollectAndMarkTask(CollectClickListener listener) {
        // CollectThemeTask is an inner class, so the listener's fragment is passed as its
        // enclosing instance.
        listener.outer.super();
        this.listener = listener;
    }

    @Override
    protected final void onSucceed(ApiResponse apiResponse) {
        super.onSucceed(apiResponse);
        listener.outer.collectImage.setSelected(true);
        listener.outer.collectText.setText(listener.outer.getResString("lib_theme_has_saved"));
    }
}
