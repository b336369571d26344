package com.evdavan.sdk.ui.theme;

import android.view.View;

/**
 * 右上角"更多"：展开或收起刷新、收藏、倒序、只看楼主面板
 */
final class MoreToggleListener implements View.OnClickListener {
    final ThemeDetailFragment outer;

    MoreToggleListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        outer.toggleMorePanel();
    }
}
