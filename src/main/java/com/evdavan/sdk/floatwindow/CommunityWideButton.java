/*
 * Builds the wide form of the community button: a 75 x 36 dp transparent button with the icon to
 * the left of a single-line label. On click it opens the account forum through EvdavanPlatform.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.DensityUtil;

/**
 * 社区按钮
 * 
 */
public final class CommunityWideButton extends Button {

    /**
     * 构造函数
     * 
     * @param context
     */
    public CommunityWideButton(final Context context) {
        super(context);
        this.setWidth(DensityUtil.dip2px(context, 75));
        this.setHeight(DensityUtil.dip2px(context, 36));
        // The drawable goes in the left slot, so icon and text sit side by side, and the 2 dp
        // compound padding below is the gap between them.
        this.setCompoundDrawablesWithIntrinsicBounds(
                ResourceHelper.getDrawableId(context, "lib_floatview_community_selector"), 0, 0, 0);
        this.setGravity(Gravity.CENTER);
        this.setCompoundDrawablePadding(DensityUtil.dip2px(context, 2));
        this.setText(ResourceHelper.getString(context, "FloatView_Btn_Community"));
        this.setTextSize(10);
        this.setSingleLine();
        this.setTextColor(context.getResources().getColorStateList(
                ResourceHelper.getColorId(context, "lib_floatview_textcolor_selector")));
        this.setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
        // setPadding replaces all four sides, so only an 8 dp left inset remains and top, right
        // and bottom are zero.
        this.setPadding(DensityUtil.dip2px(context, 8), 0, 0, 0);
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                EvdavanPlatform.getInstance().startAccountForum(getContext());
            }
        });
    }
}
