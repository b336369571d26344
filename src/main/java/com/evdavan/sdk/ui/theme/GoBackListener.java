/*
 * Adapts the web view's go-back callback to ThemeDetailFragment.onBackPressed, so the swipe and
 * the back button share one path.
 */
package com.evdavan.sdk.ui.theme;

import com.evdavan.sdk.ui.view.CustomWebView;

/**
 * 在网页左侧边缘向右滑动时返回，与返回键相同
 */
final class GoBackListener implements CustomWebView.GoBackListener {
    final ThemeDetailFragment outer;

    GoBackListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onGoBack() {
        outer.onBackPressed();
    }
}
