/*
 * Checks BaseHttpTask with a Task subclass whose background step returns a canned ApiResult and
 * whose hooks record their names. The tests expect the progress dialog to be dismissed once the
 * answer is handled, and each result to reach one hook. Codes 0 go to onSucceed; 1, 10017 and -1
 * go to onFailed; 12004 goes to onRetryRequired only when retry was asked for; and null goes to
 * onNullResponse.
 */
package com.evdavan.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.evdavan.sdk.bean.ApiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseHttpTaskTest {

    static final class Task extends BaseHttpTask {
        final List<String> calls = new ArrayList<>();
        final ApiResult<?> answer;
        /**
         * Set after the base handleResponse returns, so polling also ends when no hook runs, as
         * with 12004 and no retry.
         */
        boolean done;

        Task(Activity activity, ApiResult<?> answer, boolean needRetry) {
            super(activity, "loading", true, needRetry);
            this.answer = answer;
        }

        @Override protected Object doInBackground(Object... params) { return answer; }
        @Override protected void onSucceed(ApiResult<?> response) { calls.add("succeed"); }
        @Override protected void onFailed(ApiResult<?> response) { calls.add("failed"); }
        @Override protected void onRetryRequired() { calls.add("retry"); }
        @Override protected void onNullResponse() { calls.add("null"); }
        @Override protected void handleResponse(ApiResult<?> response) { super.handleResponse(response); done = true; }
    }

    static ApiResult<Object> result(int code) {
        ApiResult<Object> r = new ApiResult<>();
        r.setCode(code);
        return r;
    }

    /**
     * Starts a task and polls up to 200 times with 10 ms sleeps, idling the main looper, until
     * done is set.
     */
    static Task run(Activity activity, ApiResult<?> answer, boolean needRetry) throws InterruptedException {
        Task task = new Task(activity, answer, needRetry);
        task.start();
        for (int i = 0; i < 200 && !task.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return task;
    }

    @Test
    public void showsItsDialogWhileRunningAndHidesItWithTheAnswer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Task task = run(activity, result(0), false);
        // The latest dialog is the task's progress dialog; it must have been dismissed, not merely
        // left open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && shadowOf(dialog).hasBeenDismissed());
        assertFalse(dialog.isShowing());
        assertEquals("[succeed]", task.calls.toString());
    }

    @Test
    public void routesFailuresRetryAndMissingAnswers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("[failed]", run(activity, result(1), false).calls.toString());
        assertEquals("[failed]", run(activity, result(10017), false).calls.toString());
        assertEquals("[failed]", run(activity, result(-1), false).calls.toString());
        assertEquals("[retry]", run(activity, result(12004), true).calls.toString());
        // Without needRetry a 12004 answer reaches no hook at all, so the list stays empty.
        assertEquals("[]", run(activity, result(12004), false).calls.toString());
        assertEquals("[null]", run(activity, null, false).calls.toString());
    }
}
