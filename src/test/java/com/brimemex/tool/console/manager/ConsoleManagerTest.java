/*
 * Drives the console overlay on a plain activity. Two logs of different types are added before
 * showConsole, the console button opens the panel, and the text of the ViewPager pages is read by
 * position after laying the view out at 800 by 1200. Tab moves, the JS source switch and the clear
 * button are all checked through that text, and release must detach the console from the content
 * view.
 */
package com.brimemex.tool.console.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brimemex.tool.console.utils.RUtil;
import com.brimemex.tool.console.widget.ConsoleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsoleManagerTest {

    @Test
    public void logsShowInTheirTabsAndClearEmptiesThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConsoleManager manager = ConsoleManager.getInstance();
        manager.addLog("debug", "sdk debug line", "sdk");
        manager.addLog("error", "js error line", "log");
        manager.showConsole(activity);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // showConsole adds the console as the last child of the content frame.
        ConsoleView console = (ConsoleView) content.getChildAt(content.getChildCount() - 1);
        console.getChildAt(1).performClick(); // the console button opens the panel
        ViewPager pager = console.findViewById(RUtil.getResViewId(activity, "console_viewpager"));
        // Pages have no position until they are measured and laid out, and page finds them by
        // their left edge.
        layout(console);

        // "sdk" type: the All and Debug tabs hold the debug line, the Error tab nothing.
        assertEquals("sdk debug line\n", page(pager, 0));
        assertEquals("sdk debug line\n", page(pager, 1));
        // Only pages near the current one are kept laid out, so the pager moves to page 4 and is
        // laid out again before that page is read.
        pager.setCurrentItem(4, false);
        layout(console);
        assertEquals("", page(pager, 4));

        // The JS source tab shows the "log" type.
        console.findViewById(RUtil.getResViewId(activity, "console_log_js")).performClick();
        assertEquals("js error line\n", page(pager, 4));

        console.findViewById(RUtil.getResViewId(activity, "console_clear")).performClick();
        assertEquals("", page(pager, 4));

        // The looper is idled before the check so any work release posted has run.
        manager.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(console.getParent());
    }

    private static void layout(View view) {
        // Exact 800 by 1200 specs fix the pager width, which page multiplies by the position.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 1200);
    }

    /** ViewPager lays page N out at N page widths from its left. */
    private static String page(ViewPager pager, int position) {
        // With a width of 800, page 4 is the child whose left edge is 3200; a page not among the
        // laid-out children fails the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ScrollView scroll = (ScrollView) pager.getChildAt(i);
            if (scroll.getLeft() == position * pager.getWidth()) {
                return ((TextView) scroll.getChildAt(0)).getText().toString();
            }
        }
        throw new AssertionError("page " + position + " not laid out");
    }
}
