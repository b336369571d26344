/*
 * Toggles the camera button's selected state on each click, then lets resetReplyInput hide the
 * keyboard and re-lay out the photo panel.
 */
package com.evdavan.sdk.ui.theme;

import android.view.View;

final class CameraClickListener implements View.OnClickListener {
    final ThemeDetailFragment outer;

    CameraClickListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        outer.cameraView.setSelected(!outer.cameraView.isSelected());
        outer.resetReplyInput();
    }
}
