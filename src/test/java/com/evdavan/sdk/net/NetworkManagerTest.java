/*
 * Checks how NetworkManager.execute routes the ApiResult of a request's executor to the listener's
 * callbacks, using an executor that returns a fixed code. Code 0 goes to onSuccess, 1 and 12001 to
 * onFail, -1 to onNetworkError, and 10004 to onTokenInvalid, which also clears the current
 * account; onEnd follows each.
 */
package com.evdavan.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.SdkTestState;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    @Before
    public void setUp() throws Exception {
        // Resets SdkTestState before each test, since one test installs a current account on the
        // CorePlatform singleton.
        SdkTestState.reset();
    }

    /** Records which callbacks execute routes a result to. */
    static final class Recorder extends NetworkManager.EmptyListener {
        /**
         * Callback names in the order they ran, compared as a whole via toString.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onSuccess(ApiResult result) { calls.add("success"); }
        @Override public void onFail(ApiResult result) { calls.add("fail"); }
        @Override public void onTokenInvalid(ApiResult result) { calls.add("tokenInvalid"); }
        @Override public void onNetworkError() { calls.add("networkError"); }
        @Override public void onEnd() { calls.add("end"); }
    }

    /**
     * Runs one request whose executor returns a result with the given code and a message built
     * from it, then returns the callbacks that ran.
     */
    static List<String> run(Activity activity, final int code) throws InterruptedException {
        Recorder recorder = new Recorder();
        NetworkRequest request = new NetworkRequest.Builder().setExecutor(new NetworkManager.NetworkAction() {
            @Override
            public ApiResult onExecuteEvdavanNetworkInterface() {
                ApiResult<Object> result = new ApiResult<>();
                result.setCode(code);
                result.setMessage("message " + code);
                return result;
            }
        }).setListener(recorder).build();
        NetworkManager.getInstance().execute(activity, request, true);
        // Polls up to 200 times with 10 ms sleeps, idling the main looper so posted callbacks run,
        // and stops once end or networkError is recorded.
        for (int i = 0; i < 200 && !recorder.calls.contains("end") && !recorder.calls.contains("networkError"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return recorder.calls;
    }

    @Test
    public void execute3DispatchesEachCodeToItsCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("[success, end]", run(activity, 0).toString());
        assertEquals("[fail, end]", run(activity, 1).toString());
        assertEquals("[fail, end]", run(activity, 12001).toString());
        assertEquals("[networkError, end]", run(activity, -1).toString());
    }

    @Test
    public void invalidTokenLogsTheAccountOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Account account = new Account();
        account.setUserId(1);
        account.setToken("expired");
        CorePlatform.getInstance().setCurrentAccount(account);

        assertEquals("[tokenInvalid, end]", run(activity, 10004).toString());
        // Besides the callback, a 10004 result leaves CorePlatform with no current account.
        assertNull(CorePlatform.getInstance().getCurrentAccount(activity));
    }
}
