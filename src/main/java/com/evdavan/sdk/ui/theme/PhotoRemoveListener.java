/*
 * Removes a photo by its grid position from the fragment's list, then refreshes the count badge
 * and the grid without animation.
 */
package com.evdavan.sdk.ui.theme;

final class PhotoRemoveListener implements PhotoGridAdapter.OnRemoveListener {
    final ThemeDetailFragment outer;

    PhotoRemoveListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onRemove(int position) {
        outer.photos.remove(position);
        outer.refreshPhotos(false);
    }
}
