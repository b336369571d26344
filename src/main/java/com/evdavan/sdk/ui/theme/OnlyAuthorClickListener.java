/*
 * Toggles the author-only filter and reloads replies from the first page after clearing the reply
 * target, then hides the more panel.
 */
package com.evdavan.sdk.ui.theme;

import android.view.View;

final class OnlyAuthorClickListener implements View.OnClickListener {
    final ThemeDetailFragment outer;

    OnlyAuthorClickListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        outer.resetReplyTarget();
        // Zero makes the next successful load take the page count from the server.
        outer.pageCount = 0;
        outer.onlyAuthor = !outer.onlyAuthor;
        (outer.new ReplyLoadTask(){
            @Override
            void onReplyLoaded() {

            }
        }).execute();
        outer.moreFrame.setVisibility(View.GONE);
    }
}
