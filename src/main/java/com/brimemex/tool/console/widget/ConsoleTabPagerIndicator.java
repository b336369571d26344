/*
 * Builds a row of equal-width ConsoleTab views from an array of names and keeps the selected tab,
 * the ViewPager page and the ConsoleAdapter's selection in step. A tab click and a page swipe both
 * end in setSelect. setSelect recolors every tab, moves the pager and tells the adapter.
 * setViewPager has to be called before setTabs, because setTabs immediately selects tab 0 through
 * the pager.
 */
package com.brimemex.tool.console.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brimemex.tool.console.adapter.ConsoleAdapter;
import com.brimemex.tool.console.log.PLog;

import java.util.ArrayList;
import java.util.List;

public class ConsoleTabPagerIndicator extends LinearLayout {

    private ViewPager mViewPager;
    private List<ConsoleTab> mConsoleTabs;
    private Context mContext;

    public ConsoleTabPagerIndicator(Context context) {
        this(context, null);
    }

    public ConsoleTabPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConsoleTabPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setHorizontalGravity(LinearLayout.HORIZONTAL);
        mConsoleTabs = new ArrayList<>();
    }

    public void setTabs(String[] tabs) {
        if (tabs == null || tabs.length < 1) {
            PLog.e("tab is null!!!");
            throw new NullPointerException("tab is null!!!");
        }
        // All tabs share one params object: zero width with weight 1 splits the row evenly among
        // them.
        LayoutParams paramsIndicator = new LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        // index only advances for names that are kept, so positions stay contiguous: {"sdk", "",
        // "js"} gives "sdk" index 0 and "js" index 1.
        int index = 0;
        // One listener serves every tab, since each tab reports its own index.
        OnTabClickListener onTabClickListener = new OnTabClickListener();
        for (String tab : tabs) {
            if (TextUtils.isEmpty(tab)) {
                continue;
            }
            //添加child
            ConsoleTab consoleTab = new ConsoleTab(mContext);
            consoleTab.setLayoutParams(paramsIndicator);
            consoleTab.setTab(tab, index++);
            consoleTab.setOnTabClickListener(onTabClickListener);
            addView(consoleTab);
            mConsoleTabs.add(consoleTab);
        }
        // If every name was empty, no tab exists, and this is reported the same way as a null
        // array.
        if (mConsoleTabs != null && mConsoleTabs.size() > 0) {
            setSelect(0);
        } else {
            PLog.e("The count of tabs that has name is 0!!!");
            throw new NullPointerException("The count of tabs that has name is 0!!!");
        }

    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // setOnPageChangeListener replaces any earlier listener on this pager, so swipes reach
        // only this indicator.
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setSelect(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The loop marks only the tab at index as selected and clears the rest; then the pager and the
     * adapter follow. The cast requires the pager's adapter to be a ConsoleAdapter.
     */
    private void setSelect(int index) {
        for (int i = 0; i < mConsoleTabs.size(); i++) {
            mConsoleTabs.get(i).setSelect(mContext, (i == index));
        }
        mViewPager.setCurrentItem(index);
        ((ConsoleAdapter)mViewPager.getAdapter()).setSelect(index);
    }

    class OnTabClickListener implements ConsoleTab.OnTabClickListener {
        @Override
        public void onClick(int index) {
            setSelect(index);
        }
    }
}
