/*
 * A separator 1 px wide that fills its LinearLayout parent's height, less 2 px at top and bottom,
 * drawn with a drawable background.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavan.sdk.resource.ResourceHelper;

/**
 * 竖分割线
 */
public final class VerticalLine extends View {
    /**
     * 构造函数
     * 
     * @param context
     */
    public VerticalLine(Context context) {
        super(context);
        // The width and margins are raw pixels, not dp, so the line stays 1 px wide on any
        // density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = 2;
        layoutParams.bottomMargin = 2;
        this.setLayoutParams(layoutParams);
        this.setBackgroundResource(ResourceHelper.getDrawableId(context,
                "lib_seperate_line_port_dot"));
        this.setVisibility(View.VISIBLE);
    }
}
