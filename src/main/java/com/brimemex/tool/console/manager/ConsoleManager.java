/*
 * A lazily created singleton that holds the console's log list and at most one ConsoleView. Each
 * public call only posts work to a main-looper Handler, so additions, showing and release run on
 * the main thread in the order they were posted. showConsole builds the view from the logs
 * collected so far; later logs go to both the list and the view until release.
 */
package com.brimemex.tool.console.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.brimemex.tool.console.model.ConsoleLog;
import com.brimemex.tool.console.utils.RUtil;
import com.brimemex.tool.console.widget.ConsoleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the console's logs and shows the ConsoleView over an activity when asked. Logs may come
 * from any thread; they and the view are handled on the main thread.
 */
public class ConsoleManager {
    private static final String[] TAB_NAMES = {"console_tab_all", "console_tab_debug",
            "console_tab_info", "console_tab_warn", "console_tab_error"};
    private static ConsoleManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ConsoleLog> mLogs = new ArrayList<>();
    private ConsoleView mConsoleView;

    public static synchronized ConsoleManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConsoleManager();
        }
        return sInstance;
    }

    public void addLog(String level, String message, String type) {
        // The log object is built on the caller's thread; only the list and view updates are
        // posted.
        final ConsoleLog log = new ConsoleLog(message, level, type);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLogs.add(log);
                if (mConsoleView != null) {
                    mConsoleView.addLog(log);
                }
            }
        });
    }

    public void showConsole(final Activity activity) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A second call while a view is showing does nothing, even for a different
                // activity.
                if (mConsoleView != null) {
                    return;
                }
                String[] tabs = new String[TAB_NAMES.length];
                for (int i = 0; i < tabs.length; i++) {
                    // Tab labels come from the host's string resources in TAB_NAMES order. The
                    // adapter lists every level only on a tab whose label equals "all" ignoring
                    // case, so the first label decides whether that page shows everything.
                    tabs[i] = RUtil.getResString(activity, TAB_NAMES[i]);
                }
                mConsoleView = new ConsoleView(activity);
                mConsoleView.setTabs(tabs);
                // Hands over the logs collected so far, so the view opens with the existing
                // history.
                mConsoleView.initData(mLogs);
                mConsoleView.setOnConsoleClickListener(new ConsoleView.OnConsoleClickListener() {
                    @Override
                    public void onClear() {
                        // Clearing in the view also empties this list, so a later showConsole does
                        // not bring the cleared logs back.
                        mLogs.clear();
                    }

                    @Override
                    public void onConsole(boolean isOpen) {
                    }
                });
                activity.addContentView(mConsoleView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void release() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConsoleView != null && mConsoleView.getParent() != null) {
                    ((ViewGroup) mConsoleView.getParent()).removeView(mConsoleView);
                }
                // Dropping the reference lets the next showConsole build a fresh view instead of
                // returning early.
                mConsoleView = null;
                mLogs.clear();
            }
        });
    }
}
