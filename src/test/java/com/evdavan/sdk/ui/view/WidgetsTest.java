/*
 * Checks EditTextWithClearButton: its clear icon, the right compound drawable, appears only when
 * the field has both text and focus. A touch away from the icon keeps the text, and a touch on the
 * icon at the right edge clears the text and hides the icon again.
 */
package com.evdavan.sdk.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void clearButtonShowsWithTextAndFocusAndClearsOnTouch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditTextWithClearButton search = new EditTextWithClearButton(activity, null);
        activity.setContentView(search);
        // A fixed 400×80 layout gives the touch coordinates their meaning: x = 10 lies at the far
        // left, x = 395 inside the icon at the right edge.
        search.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        search.layout(0, 0, 400, 80);
        search.setText("forum");
        // Text alone does not show the icon.
        assertNull(search.getCompoundDrawables()[2]);
        search.requestFocus();
        assertNotNull(search.getCompoundDrawables()[2]);

        long t = SystemClock.uptimeMillis();
        // An ACTION_UP far from the icon leaves the text.
        search.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 40, 0));
        assertEquals("forum", search.getText().toString());
        // An ACTION_UP on the icon clears the text, and the now empty field drops the icon.
        search.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 395, 40, 0));
        assertEquals("", search.getText().toString());
        assertNull(search.getCompoundDrawables()[2]);
    }
}
