/*
 * Floating debug console: a small corner button opens a panel inflated from the "console" layout,
 * and the panel's hide button closes it again. The panel shows logs through a ViewPager backed by
 * a ConsoleAdapter, with a ConsoleTabPagerIndicator above it. Three text tabs choose which log
 * type the adapter shows. setTabs must be called first, since it creates the adapter that initData
 * and addLog feed. An OnConsoleClickListener is told about clears and about the panel opening or
 * closing.
 */
package com.brimemex.tool.console.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimemex.tool.console.adapter.ConsoleAdapter;
import com.brimemex.tool.console.log.PLog;
import com.brimemex.tool.console.manager.ScreenManager;
import com.brimemex.tool.console.model.ConsoleLog;
import com.brimemex.tool.console.utils.ColorUtil;
import com.brimemex.tool.console.utils.RUtil;

import java.util.List;

public class ConsoleView extends RelativeLayout {
    /**
     * Positions of the three text tabs; switchTab maps them to the adapter type strings sdk, log
     * and apk.
     */
    private static final int TAB_SDK = 0;
    private static final int TAB_JS = 1;
    private static final int TAB_APK = 2;

    private Context mContext;

    private RelativeLayout mConsoleLayout;//debug模式时view
    private Button mHideBtn;//debug隐藏按钮
    private Button mClearBtn;//debug清除按钮
    private Button mConsoleBtn;//debug模式关闭时打开按钮

    private TextView mSDKTv;//sdk日志
    private TextView mJSTv;//js日志
    private TextView mAPKTv;//游戏日志

    private ViewPager mViewPager;
    private ConsoleTabPagerIndicator mTabPagerIndicator;
    private ConsoleAdapter mConsoleAdapter;

    private OnConsoleClickListener onConsoleClickListener;

    /**
     * -1 means no text tab is chosen yet, which lets the first switchTab call pass its change
     * check.
     */
    private int mCurrentTab = -1;

    public ConsoleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any exception from init is logged and not rethrown, so the view can be left only partly
        // built.
        try {
            init(context);
        } catch (Exception e) {
            PLog.e(e.toString());
        }
    }

    public ConsoleView(Context context) {
        this(context, null);
    }

    public ConsoleView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }


    private void init(Context context) {
        mContext = context;
        int resourceId = RUtil.getResLayoutId(context, "console");
        PLog.d("resourceId = " + resourceId);
        // The panel starts hidden; only the console button shows until it is pressed.
        mConsoleLayout = (RelativeLayout) LayoutInflater.from(context).inflate(resourceId, null, false);
        mConsoleLayout.setVisibility(GONE);
        initUI(context, mConsoleLayout);
        addView(mConsoleLayout);

        //控制台按钮
        mConsoleBtn = new Button(context);
        LayoutParams consoleBtnParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 10dp margin, converted to pixels, keeps the button off the right and bottom edges.
        // The button is added after the panel, so it is drawn on top of it.
        int margin = ScreenManager.getInstance().dip2px(context, 10);
        consoleBtnParams.bottomMargin = margin;
        consoleBtnParams.rightMargin = margin;
        consoleBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mConsoleBtn.setLayoutParams(consoleBtnParams);
        mConsoleBtn.setText(RUtil.getResString(context, "console_name"));
        mConsoleBtn.setTextColor(0xffffffff);
        mConsoleBtn.setBackgroundResource(RUtil.getResDrawableId(context, "console_bg"));
        addView(mConsoleBtn);
        mConsoleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showConsole(true);
            }
        });

    }

    private void initUI(Context context, View layout) {
        mSDKTv = (TextView) layout.findViewById(RUtil.getResViewId(context, "console_log_sdk"));
        mJSTv = (TextView) layout.findViewById(RUtil.getResViewId(context, "console_log_js"));
        mAPKTv = (TextView) layout.findViewById(RUtil.getResViewId(context, "console_log_apk"));

        mViewPager = (ViewPager) layout.findViewById(RUtil.getResViewId(context, "console_viewpager"));
        mTabPagerIndicator = (ConsoleTabPagerIndicator) layout.
                findViewById(RUtil.getResViewId(context, "console_tab_indicator"));
        mClearBtn = (Button) layout.findViewById(RUtil.getResViewId(context, "console_clear"));
        mHideBtn = (Button) layout.findViewById(RUtil.getResViewId(context, "console_hide"));


        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's logs are cleared only when a listener is registered, and only
                // after that listener's onClear has run.
                if (onConsoleClickListener != null) {
                    onConsoleClickListener.onClear();
                    ConsoleAdapter adapter = (ConsoleAdapter) mViewPager.getAdapter();
                    if (adapter != null) {
                        adapter.clearLog();
                    }
                }
            }
        });

        mHideBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showConsole(false);
            }
        });

        mSDKTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TAB_SDK);
            }
        });
        mJSTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TAB_JS);
            }
        });
        mAPKTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TAB_APK);
            }
        });

        // Starts on the SDK tab. At this point the pager has no adapter yet, so only the tab
        // backgrounds change.
        switchTab(TAB_SDK);

    }

    /**
     * A click on the tab that is already current does nothing. Otherwise the backgrounds swap,
     * mCurrentTab moves, and the adapter gets a type string: index 1 (TAB_JS) gives "log", 2 gives
     * "apk", and 0 or any other value gives "sdk".
     */
    private void switchTab(int index) {
        if (mCurrentTab != index) {
            changeTabBg(mCurrentTab, index);
            mCurrentTab = index;
            if (mViewPager != null) {
                String type = mCurrentTab == TAB_APK ? "apk" : (mCurrentTab == TAB_JS ? "log" : "sdk");
                ConsoleAdapter adapter = (ConsoleAdapter) mViewPager.getAdapter();
                if (adapter != null) {
                    adapter.setType(type);
                }
            }
        }
    }

    /**
     * An index of -1 or out of range maps to no view, and that side is skipped, as on the first
     * switch from -1. The old tab turns gray and the new one white.
     */
    private void changeTabBg(int lastTab, int currentTab) {
        TextView lastTv = null;
        TextView currentTv = null;
        if (lastTab == TAB_SDK) {
            lastTv = mSDKTv;
        } else if (lastTab == TAB_JS) {
            lastTv = mJSTv;
        } else if (lastTab == TAB_APK) {
            lastTv = mAPKTv;
        }
        if (currentTab == TAB_SDK) {
            currentTv = mSDKTv;
        } else if (currentTab == TAB_JS) {
            currentTv = mJSTv;
        } else if (currentTab == TAB_APK) {
            currentTv = mAPKTv;
        }
        if (lastTv != null) {
            lastTv.setBackgroundColor(ColorUtil.getColor(mContext, "log_console_gray"));
        }
        if (currentTv != null) {
            currentTv.setBackgroundColor(ColorUtil.getColor(mContext, "log_console_white"));
        }
    }

    /**
     * The adapter is made once and attached to the pager and the indicator before the indicator
     * builds its tabs, because building them selects tab 0 through the pager. Later calls reuse
     * the adapter and pass the tabs only to the indicator.
     */
    public void setTabs(String[] tabs) {
        //默认第一个tab选中
        if (mConsoleAdapter == null) {
            mConsoleAdapter = new ConsoleAdapter(mContext, tabs);
            mViewPager.setAdapter(mConsoleAdapter);
            mTabPagerIndicator.setViewPager(mViewPager);
        }
        mTabPagerIndicator.setTabs(tabs);
    }

    /**
     * Unlike addLog, this does not check for a missing adapter, so setTabs must have run first.
     */
    public void initData(List<ConsoleLog> logInfoList) {
        mConsoleAdapter.addLog(logInfoList);
    }

    /**
     * Opening hides the corner button and shows the panel over a solid gray backdrop. Closing
     * reverses this and makes the background fully transparent. The listener is told either way.
     */
    private void showConsole(boolean isOpen) {
        mConsoleBtn.setVisibility(isOpen ? GONE : VISIBLE);
        mConsoleLayout.setVisibility(isOpen ? VISIBLE : GONE);
        setBackgroundColor(isOpen ? 0xff888888 : 0x00000000);
        if (onConsoleClickListener != null) {
            onConsoleClickListener.onConsole(isOpen);
        }
    }

    /**
     * Logs that arrive before setTabs are dropped, since there is no adapter to hold them.
     */
    public void addLog(ConsoleLog logInfo) {
        if (mConsoleAdapter != null) {
            mConsoleAdapter.addLog(logInfo);
        }
    }

    public void setOnConsoleClickListener(OnConsoleClickListener onConsoleClickListener) {
        this.onConsoleClickListener = onConsoleClickListener;
    }

    public interface OnConsoleClickListener {
        public void onClear();

        public void onConsole(boolean isOpen);
    }
}
