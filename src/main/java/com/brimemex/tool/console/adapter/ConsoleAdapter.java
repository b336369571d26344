/*
 * Feeds a ViewPager one scrolling text page per tab, and rebuilds page text from a shared log list
 * whenever logs, the type filter or the selected tab change. Live pages are tracked in an array by
 * position. instantiateItem fills a slot and renders it, destroyItem empties it, and rendering
 * skips empty slots, so only pages that currently exist are redrawn.
 */
package com.brimemex.tool.console.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brimemex.tool.console.model.ConsoleLog;
import com.brimemex.tool.console.utils.ColorUtil;
import com.brimemex.tool.console.utils.RUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per level tab. A page lists the logs of the current type ("sdk", "log" or "apk") whose
 * level is the tab's name; the tab named "all" lists every level.
 */
public class ConsoleAdapter extends PagerAdapter {
    private static final String LEVEL_ALL = "all";

    private Context mContext;
    private String[] mTabs;
    private TextView[] mPages;
    private List<ConsoleLog> mLogs = new ArrayList<>();
    /**
     * The type filter starts as "sdk"; logs of any other type are hidden on every page.
     */
    private String mType = "sdk";

    public ConsoleAdapter(Context context, String[] tabs) {
        mContext = context;
        mTabs = tabs;
        mPages = new TextView[tabs.length];
    }

    @Override
    public int getCount() {
        return mTabs.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ScrollView scrollView = new ScrollView(mContext);
        TextView page = new TextView(mContext);
        page.setTextColor(ColorUtil.getColor(mContext, "log_console_black"));
        scrollView.addView(page);
        container.addView(scrollView);
        // The slot is stored before showPage runs, because showPage reads the page from the array;
        // this lets the new page render its text at once.
        mPages[position] = page;
        showPage(position);
        return scrollView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Emptying the slot makes later refreshes skip this destroyed page.
        mPages[position] = null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setSelect(int index) {
        showPage(index);
    }

    public void setType(String type) {
        mType = type;
        refresh();
    }

    public void clearLog() {
        mLogs.clear();
        refresh();
    }

    public void addLog(ConsoleLog log) {
        mLogs.add(log);
        // Each add redraws every live page from the full list, so the cost grows with the total
        // number of logs kept.
        refresh();
    }

    public void addLog(List<ConsoleLog> logs) {
        mLogs.addAll(logs);
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < mPages.length; i++) {
            showPage(i);
        }
    }

    private void showPage(int position) {
        TextView page = mPages[position];
        if (page == null) {
            return;
        }
        String tab = mTabs[position];
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (ConsoleLog log : mLogs) {
            // A log is shown only when its type equals mType exactly and either the tab is "all"
            // in any case or the tab matches the log's level ignoring case. For example, tab
            // "Warn" shows level "warn" but not "error".
            if (!mType.equals(log.getType())
                    || (!LEVEL_ALL.equalsIgnoreCase(tab) && !tab.equalsIgnoreCase(log.getLevel()))) {
                continue;
            }
            int start = text.length();
            text.append(log.getLog()).append('\n');
            // Colours only this log's text and its newline, from the saved start to the new end.
            text.setSpan(new ForegroundColorSpan(getLevelColor(log.getLevel())), start, text.length(), 0);
        }
        page.setText(text);
    }

    private int getLevelColor(String level) {
        // String.valueOf turns a null level into "null". When no colour resource of the built name
        // exists (id 0), the "log_console_level_all" colour is used instead.
        String name = "log_console_level_" + String.valueOf(level).toLowerCase();
        return ColorUtil.getColor(mContext, RUtil.getResColorId(mContext, name) != 0 ? name : "log_console_level_all");
    }
}
