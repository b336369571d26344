/*
 * A divider view 60 dp wide and 1 dp high with a drawable background. Its
 * LinearLayout.LayoutParams give it that size only when it is placed in a LinearLayout.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.DensityUtil;

/**
 * 浮窗菜单分割线
 * 
 */
public final class HorizontalDivider extends View {
    /**
     * 构造函数
     * 
     * @param context
     */
    public HorizontalDivider(Context context) {
        super(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(context, 60), DensityUtil.dip2px(context, 1));
        this.setLayoutParams(layoutParams);
        this.setBackgroundResource(ResourceHelper.getDrawableId(context,
                "lib_windows_divider"));
        this.setVisibility(View.VISIBLE);
    }
}
