/*
 * Builds the compact account entry of the floating menu: a transparent, single-line text button
 * with a left icon that opens the account home screen through the platform singleton when tapped.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.util.DensityUtil;

public final class AccountButton extends Button {

    public AccountButton(Context context) {
        super(context);
        // Width, height, icon padding and left padding are given in dp and passed through dpToPx.
        // The text size of 10 uses the default scaled-pixel unit.
        this.setWidth(DensityUtil.dpToPx(context, 75));
        this.setHeight(DensityUtil.dpToPx(context, 36));
        this.setCompoundDrawablesWithIntrinsicBounds(
                ResourceHelper.getDrawableId(context, "lib_floatview_personage_selector"), 0, 0, 0);
        this.setText(ResourceHelper.getString(context, "FloatView_Btn_Account"));
        this.setTextSize(10);
        this.setSingleLine();
        this.setGravity(Gravity.CENTER);
        this.setCompoundDrawablePadding(DensityUtil.dpToPx(context, 2));
        this.setTextColor(context.getResources().getColorStateList(
                ResourceHelper.getColorId(context, "lib_floatview_textcolor_selector")));
        this.setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
        this.setPadding(DensityUtil.dpToPx(context, 8), 0, 0, 0);

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getContext returns the same context that was passed to super in the constructor.
                EvdavanPlatform.getInstance().startAccountHome(getContext());
            }
        });

    }
}
