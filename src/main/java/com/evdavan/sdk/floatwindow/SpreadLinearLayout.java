/*
 * Lays out the spread menu as one horizontal row built in code. The community and kefu items sit
 * inside tagged wrapper layouts that also hold their leading separator.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavan.sdk.Proguard;

/**
 * Horizontal menu row, in this order: account button, community group, line, message item, then
 * customer-service group. The groups carry the tags the float view group looks up.
 */
public class SpreadLinearLayout extends LinearLayout implements Proguard {

    private MessageButtonLayout mMessageItem;

    public SpreadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The account button has no separator before it because it comes first in the row.
        addView(new AccountButton(context));

        // With the separator inside the wrapper, one visibility change on the tagged group removes
        // the button and its line together, leaving no stray line.
        LinearLayout communityLayout = new LinearLayout(context);
        communityLayout.addView(new VerticalLine(context));
        communityLayout.addView(new CommunityButton(context));
        communityLayout.setTag("community_item_tag");
        addView(communityLayout);

        addView(new VerticalLine(context));
        // Kept in a field so getMessageView can reach its dot.
        mMessageItem = new MessageButtonLayout(context);
        addView(mMessageItem);

        LinearLayout kefuLayout = new LinearLayout(context);
        kefuLayout.addView(new VerticalLine(context));
        kefuLayout.addView(new KefuButton(context));
        kefuLayout.setTag("kefu_item_tag");
        addView(kefuLayout);
    }

    /**
     * Returns the message item's new-message dot.
     */
    public View getMessageView() {
        return mMessageItem.getNewDot();
    }

    public void setPaddingLeft(int leftPadding) {
        // Replaces only the left padding and keeps the other three.
        setPadding(leftPadding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingRight(int rightPadding) {
        setPadding(getPaddingLeft(), getPaddingTop(), rightPadding, getPaddingBottom());
    }
}
