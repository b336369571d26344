/*
 * Reloads the thread from the first page with the current order and author filter after clearing
 * the reply target; pageCount 0 makes the response set the count again.
 */
package com.evdavan.sdk.ui.theme;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final ThemeDetailFragment outer;

    RefreshClickListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        outer.resetReplyTarget();
        outer.pageCount = 0;
        (outer.new ReplyLoadTask(){

            @Override
            void onReplyLoaded() {

            }
        }).execute();
        outer.moreFrame.setVisibility(View.GONE);
    }
}
