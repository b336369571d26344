/*
 * Builds a vertical column of menu rows: account, community, a divider, messages and kefu. The
 * community and kefu rows each wrap a divider and a button in a nested vertical layout carrying a
 * string tag, so the pair can be found together with findViewWithTag. getMessageView exposes the
 * new-message dot, and the two padding setters change one side while keeping the other three.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavan.sdk.Proguard;
import com.evdavan.sdk.util.DensityUtil;

public class SpreadVerticalLayout extends LinearLayout implements Proguard {

    private MessageFloatView mFloatViewMessageItem;

    public SpreadVerticalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(context, 75),
                DensityUtil.dipToPx(context, 36));
        // One LayoutParams object, 75 by 36 dp, sizes every button row; below density 1.5 the
        // width grows to 90 dp, so at density 1.0 a row is 90 by 36 px.
        if (context.getResources().getDisplayMetrics().density < 1.5) {
            layoutParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(context, 90),
                    DensityUtil.dipToPx(context, 36));
        }

                // The message item is kept in a field because getMessageView reads its dot later;
                // it exists before any row is added.
                mFloatViewMessageItem = new MessageFloatView(context);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // 账号中心item

        AccountButton accountButton = new AccountButton(context);
        addView(accountButton, layoutParams);

        // 论坛item
        LinearLayout communityLinearLayout = new LinearLayout(getContext());
        communityLinearLayout.setOrientation(LinearLayout.VERTICAL);
        communityLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        HorizontalDivider communityDivider = new HorizontalDivider(context);
        communityLinearLayout.addView(communityDivider);
        CommunityWideButton communityView = new CommunityWideButton(context);
        communityLinearLayout.addView(communityView, layoutParams);
        // These exact tag strings are the only handle on the nested rows, which are not stored in
        // fields.
        communityLinearLayout.setTag("community_item_tag");
        addView(communityLinearLayout);

        // 分割线
        HorizontalDivider divider = new HorizontalDivider(context);
        addView(divider);

        // 消息item
        addView(mFloatViewMessageItem, layoutParams);

        LinearLayout kefuLinearLayout = new LinearLayout(getContext());
        kefuLinearLayout.setOrientation(LinearLayout.VERTICAL);
        kefuLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        HorizontalDivider kefuDivider = new HorizontalDivider(context);
        kefuLinearLayout.addView(kefuDivider);
        KefuButtonLarge kefuButton = new KefuButtonLarge(context);
        kefuLinearLayout.addView(kefuButton, layoutParams);
        kefuLinearLayout.setTag("kefu_item_tag");
        addView(kefuLinearLayout);
    }

    public View getMessageView() {
        View redDotIcon = mFloatViewMessageItem.getNewMessageDot();
        return redDotIcon;
    }

    /**
     * Passing the current left, top and bottom back to setPadding keeps them, so only the right
     * side changes; setPaddingLeft below does the same for the left.
     */
    public void setPaddingRight(int rightPadding) {
        int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        int paddingRight = rightPadding;
        int paddingBottom = this.getPaddingBottom();
        this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void setPaddingLeft(int leftPadding) {
        int paddingLeft = leftPadding;
        int paddingTop = this.getPaddingTop();
        int paddingRight = this.getPaddingRight();
        int paddingBottom = this.getPaddingBottom();
        this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
