/*
 * Connects the list's pull-to-refresh and load-more gestures to new ThemeListFragment loads.
 */
package com.evdavan.sdk.ui.theme;

import com.evdavan.sdk.ui.view.RefreshListView;

final class ThemeRefreshListener implements RefreshListView.RefreshListener {
    final ThemeListFragment fragment;

    ThemeRefreshListener(final ThemeListFragment listFragment) {
        this.fragment = listFragment;
    }

    @Override
    public final void onRefresh() {
        fragment.new ThemeLoadTask().execute(new Object[0]);
    }

    @Override
    public final void more() {
        // A load-more passes the last loaded theme's id as the page argument.
        fragment.new ThemeLoadTask(fragment.lastThemeId).execute(new Object[0]);
    }
}
