/*
 * Flips the reply sort order and reloads from the first page, but only when the network is
 * available; the reply target and page count are reset and the more panel is hidden either way.
 */
package com.evdavan.sdk.ui.theme;

import android.view.View;

import com.evdavan.sdk.util.NetworkUtil;

final class OrderClickListener implements View.OnClickListener {
    final ThemeDetailFragment outer;

    OrderClickListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        outer.resetReplyTarget();
        outer.pageCount = 0;
        if (NetworkUtil.getInstance(outer.mContext).isNetworkAvailable()) {
            outer.descOrder = !outer.descOrder;
            (outer.new ReplyLoadTask(){

                @Override
                void onReplyLoaded() {

                }
            }).execute();
        }
        outer.moreFrame.setVisibility(View.GONE);
    }
}
