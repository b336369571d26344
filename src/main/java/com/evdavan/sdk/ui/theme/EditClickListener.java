/*
 * Tapping the reply box while the camera toggle is selected deselects it first, then asks the
 * fragment to reset the reply input.
 */
package com.evdavan.sdk.ui.theme;

import android.view.View;

/**
 * 点击回复输入框时收起图片面板，让出软键盘的位置
 */
final class EditClickListener implements View.OnClickListener {
    final ThemeDetailFragment outer;

    EditClickListener(ThemeDetailFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        if (outer.cameraView.isSelected()) {
            outer.cameraView.setSelected(false);
            outer.resetReplyInput();
        }
    }
}
