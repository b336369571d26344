/*
 * Draws one labelled tab: centered text above a 1dp line along the bottom, both recolored by
 * setSelect to show selection. setTab gives the tab its label and its position. A click reports
 * that position to the registered OnTabClickListener. ConsoleTabPagerIndicator creates these tabs
 * and listens to them.
 */
package com.brimemex.tool.console.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimemex.tool.console.manager.ScreenManager;
import com.brimemex.tool.console.utils.ColorUtil;

class ConsoleTab extends RelativeLayout {

    private TextView mTabTv;
    private View mIndicator;
    /**
     * Stays -1 until setTab runs, and the click handler ignores clicks while it is -1, so a tab
     * without a position never reports one.
     */
    private int mIndex = -1;
    private OnTabClickListener mOnTabClickListener;

    public ConsoleTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ConsoleTab(Context context) {
        this(context, null);
    }

    public ConsoleTab(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init(Context context) {
        //标签文字
        mTabTv = new TextView(context);
        mTabTv.setLayoutParams(new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        mTabTv.setTextColor(ColorUtil.getColor(context, "log_console_black"));
        mTabTv.setTextSize(14);
        mTabTv.setGravity(Gravity.CENTER);
        addView(mTabTv);

        //选中指示器
        mIndicator = new View(context);
        // The indicator line is full width and 1dp high, converted to pixels for the screen
        // density, and the next rule pins it to the bottom.
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenManager.getInstance().dip2px(context, 1));
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mIndicator.setBackgroundColor(ColorUtil.getColor(context, "log_console_gray_dark"));
        mIndicator.setLayoutParams(indicatorParams);
        addView(mIndicator);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is reported only when both a listener and an assigned index exist;
                // otherwise it is dropped.
                if (mOnTabClickListener != null && mIndex > -1) {
                    mOnTabClickListener.onClick(mIndex);
                }
            }
        });
    }

    public void setTab(String tab, int index) {
        mIndex = index;
        mTabTv.setText(tab);
    }

    /**
     * A selected tab uses log_console_tab_select for both its text and its line. An unselected tab
     * goes back to the black text and dark gray line that init sets.
     */
    public void setSelect(Context context, boolean select) {
        mTabTv.setTextColor(ColorUtil.getColor(context, select ? "log_console_tab_select" : "log_console_black"));
        mIndicator.setBackgroundColor(ColorUtil.getColor(context, select ? "log_console_tab_select" : "log_console_gray_dark"));
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        mOnTabClickListener = onTabClickListener;
    }

    public interface OnTabClickListener {
        public void onClick(int index);
    }
}
