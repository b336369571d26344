package com.evdavan.sdk.ui.theme;

import android.view.View;

/**
 * 点击面板以外的遮罩时收起"更多"面板
 */
final class MoreFrameClickListener implements View.OnClickListener {
    final ThemeDetailFragment outer;

    MoreFrameClickListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        outer.toggleMorePanel();
    }
}
