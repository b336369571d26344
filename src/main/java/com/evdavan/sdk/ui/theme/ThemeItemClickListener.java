package com.evdavan.sdk.ui.theme;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the detail screen for the tapped theme.
 */
final class ThemeItemClickListener implements AdapterView.OnItemClickListener {
    final ThemeListFragment fragment;

    ThemeItemClickListener(final ThemeListFragment listFragment) {
        this.fragment = listFragment;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int index, final long id) {
        final Bundle bundle = new Bundle();
        // The list's first row is the refresh header, so positions are shifted by one.
        bundle.putParcelable("theme", this.fragment.themes.get(index - 1));
        this.fragment.switchFragment(ThemeDetailFragment.class, bundle);
    }
}
