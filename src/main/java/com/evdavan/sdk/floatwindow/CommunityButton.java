/*
 * Builds a transparent text button with the community icon above its label. On click it asks the
 * EvdavanPlatform singleton to open the account forum, using the button's own context.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.resource.ResourceHelper;

/**
 * 社区按钮
 */
public final class CommunityButton extends Button {

    /**
     * 构造函数
     * 
     * @param context
     */
    public CommunityButton(Context context) {
        super(context);
        // setWidth takes raw pixels, so this is 50 px on any screen density, unlike the dp sizes
        // in CommunityWideButton.
        this.setWidth(50);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Only the top gets 3 px of padding; left, right and bottom are zero.
        this.setPadding(0, 3, 0, 0);
        this.setCompoundDrawablesWithIntrinsicBounds(0,
                ResourceHelper.getDrawableId(context, "lib_floatview_community_selector"), 0, 0);
        this.setText(ResourceHelper.getString(context, "FloatView_Btn_Community"));
        this.setTextSize(10);
        this.setTextColor(context.getResources().getColorStateList(
                ResourceHelper.getColorId(context, "lib_floatview_textcolor_selector")));
        this.setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                EvdavanPlatform.getInstance().startAccountForum(getContext());
            }
        });
    }
}
