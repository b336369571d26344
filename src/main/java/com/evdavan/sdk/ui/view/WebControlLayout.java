/*
 * A LinearLayout holding one padded "X" text view, whose taps go to the listener passed to
 * setDeleteListener.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 网页底部控制栏：关闭按钮
 */
public class WebControlLayout extends LinearLayout {
    private final TextView mDeleteView;

    public WebControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDeleteView = new TextView(context);
        mDeleteView.setText("X");
        // 20 px of padding on every side widens the tap area around the mark.
        mDeleteView.setPadding(20, 20, 20, 20);
        addView(mDeleteView);
    }

    public void setDeleteListener(OnClickListener listener) {
        mDeleteView.setOnClickListener(listener);
    }
}
