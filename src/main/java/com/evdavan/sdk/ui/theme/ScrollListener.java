/*
 * Hides the keyboard whenever the web page's vertical offset changes. A purely horizontal scroll,
 * where t equals oldt, leaves it open.
 */
package com.evdavan.sdk.ui.theme;

import com.evdavan.sdk.ui.view.CustomWebView;

/**
 * 滚动帖子网页时收起软键盘
 */
final class ScrollListener implements CustomWebView.ScrollListener {
    final ThemeDetailFragment outer;

    ScrollListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (t != oldt) {
            outer.hiddenInputKeyboard();
        }
    }
}
