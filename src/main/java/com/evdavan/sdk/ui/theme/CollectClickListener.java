/*
 * Click handler for the collect item: every tap hides outer.moreFrame, then starts
 * CollectAndMarkTask only while the collect image is not selected.
 */
package com.evdavan.sdk.ui.theme;

import android.view.View;

/**
 * 收藏帖子；已收藏时不再请求
 */
final class CollectClickListener implements View.OnClickListener {
    final ThemeDetailFragment outer;

    CollectClickListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        outer.moreFrame.setVisibility(View.GONE);
        if (!outer.collectImage.isSelected()) {
            new CollectAndMarkTask(this).execute();
        }
    }
}
