/*
 * Routes a button click to ThemeDetailFragment.onBackPressed, the same path GoBackListener uses
 * for the edge swipe.
 */
package com.evdavan.sdk.ui.theme;

import android.view.View;

final class GoBackButtonListener implements View.OnClickListener {
    final ThemeDetailFragment outer;

    GoBackButtonListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        outer.onBackPressed();
    }
}
