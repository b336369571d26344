/*
 * Opens a full-screen preview of the tapped photo in the reply photo grid, passing its file path
 * to ImagePreviewFragment under the BITMAP_PATH key.
 */
package com.evdavan.sdk.ui.theme;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evdavan.sdk.bean.PhotoItem;

final class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    final ThemeDetailFragment outer;

    PhotoItemClickListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        PhotoItem photo = outer.mPhotoSelector.getPhotos().get(index);
        // A null entry at that position opens nothing.
        if (photo != null) {
            Bundle args = new Bundle();
            args.putString("BITMAP_PATH", outer.photos.get(index).getPath());
            outer.switchFragment(ImagePreviewFragment.class, args);
        }
    }
}
