/*
 * Sends every click on the page to hiddenInputKeyboard, without checking whether the keyboard is
 * showing.
 */
package com.evdavan.sdk.ui.theme;

import android.view.View;

/**
 * 点击帖子网页时收起软键盘
 */
final class WebViewClickListener implements View.OnClickListener {
    final ThemeDetailFragment outer;

    WebViewClickListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        outer.hiddenInputKeyboard();
    }
}
