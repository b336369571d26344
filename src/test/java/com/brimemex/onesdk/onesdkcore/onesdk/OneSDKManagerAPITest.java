/*
 * Robolectric tests of the advanced OneSDK API on the 4399 channel. They run against a local
 * StubServer whose base URL reaches the code through system properties. Each test starts with a
 * fresh activity, an initialized API and a list that records every game callback. Asynchronous
 * flows such as login and pay are awaited by idling the main looper until enough callbacks arrive.
 * System properties also steer the channel SDK's answers (user id, quit choice), and tearDown
 * clears them together with the static singletons so no test sees another's state.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import cn.m4399.operate.OperateCenter;

import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;

import com.tortatix.dfga.sdk.manager.UploadStrategyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OneSDKManagerAPITest {

    /**
     * Lists every property that setup or a test may set; tearDown clears each one so no value
     * leaks into the next test.
     */
    private static final String[] PROPERTIES = {"onesdk.host", "m4399.uid", "m4399.quit",
            "dfga.ops.host", "dfga.checklog.host", "dfga.clientlog.host", "dfga.monitorlog.host"};

    private StubServer server;
    private IOneSDKAPIAdvanced api;
    /** Every game callback, in the order it arrived. */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        String base = server.start();
        // Every service host points at the stub server; the four analytics hosts share its /dfga
        // path.
        System.setProperty("onesdk.host", base);
        for (String dfgaHost : new String[]{"dfga.ops.host", "dfga.checklog.host", "dfga.clientlog.host", "dfga.monitorlog.host"}) {
            System.setProperty(dfgaHost, base + "/dfga");
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OneSDKManagerAPI.INSTANCE.initOneSDKAPI(activity);
        api = (IOneSDKAPIAdvanced) OneSDKManagerAPI.INSTANCE.getOneSDKAPI(OneSDKAPIType.AdvancedAPI);
        // Registers the init, login and logout callbacks. Init success is recorded at once,
        // because the first test asserts it without waiting.
        api.onesdkInit(1001, "0123456789abcdef0123", new IOneSDKAPICallback.IInitCallback() {
            public void onInitSucceed() {
                calls.add("initSucceed");
            }

            public void onInitFailed(String msg) {
                calls.add("initFailed " + msg);
            }
        }, new IOneSDKAPICallback.ILoginCallback() {
            public void onLoginSucceed(String userId, String token) {
                // Only the token's length is recorded, so assertions do not depend on the token's
                // value; the tests expect 32.
                calls.add("loginSucceed " + userId + " " + token.length());
            }

            public void onLoginFailed(String msg) {
                calls.add("loginFailed " + msg);
            }

            public void onLoginCancelled() {
                calls.add("loginCancelled");
            }
        }, new IOneSDKAPICallback.ILogoutCallback() {
            public void onLogoutSucceed() {
                calls.add("logoutSucceed");
            }

            public void onLogoutFailed(String msg) {
                calls.add("logoutFailed " + msg);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // the analytics facade and its upload alarm are made once a process, each test is a new app:
        // the next test gets new ones
        clearStatic(OneSDKAnalyticsAPI.class, "INSTANCE");
        clearStatic(UploadStrategyManager.class, "INSTANCE");
        clearStatic(UploadStrategyManager.class, "mAlarmManager");
        // The channel SDK is also shared between tests. It is destroyed and its paid flag reset so
        // that a paid answer set by one test does not carry over.
        OperateCenter.getInstance().destroy();
        OperateCenter.getInstance().setRechargePaid(false);
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
        server.stop();
    }

    /**
     * Sets a private static field to null by reflection; a wrong field name makes getDeclaredField
     * throw NoSuchFieldException, which fails tearDown.
     */
    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the number of callbacks reaches count (server answers come from a worker thread). */
    private void awaitCalls(int count) throws InterruptedException {
        // The wait is capped at ten seconds; on timeout the assertion below fails and lists the
        // callbacks received so far.
        long end = System.currentTimeMillis() + 10000;
        while (calls.size() < count && System.currentTimeMillis() < end) {
            // Idling runs the callbacks that were posted to the main looper; the sleep gives the
            // worker thread time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("callbacks so far: " + calls, calls.size() >= count);
    }

    /**
     * Setting the channel user id makes the channel sign-in succeed. Two callbacks are awaited
     * because init has already recorded one.
     */
    private void login() throws InterruptedException {
        System.setProperty("m4399.uid", "u4399");
        api.onesdkLogin();
        awaitCalls(2);
    }

    /**
     * Prices are in fen, hundredths of a yuan. For example, 600 is 6 yuan, which the channel
     * takes, while 650 is not a whole number of yuan.
     */
    private OneSDKOrderParams order(int price) {
        OneSDKOrderParams order = new OneSDKOrderParams();
        order.setOrderNum("game-1");
        order.setPrice(price);
        order.setProductId("gem60");
        order.setProductName("60 gems");
        return order;
    }

    private IOneSDKAPICallback.IPayCallback payCallback() {
        return new IOneSDKAPICallback.IPayCallback() {
            public void onPaySucceed(String orderId) {
                calls.add("paySucceed " + orderId);
            }

            public void onPayFailed(String orderId, String msg) {
                calls.add("payFailed " + orderId + " " + msg);
            }

            public void onPayCancelled(String orderId) {
                calls.add("payCancelled " + orderId);
            }

            public void onPayUnkown(String orderId, String msg) {
                calls.add("payUnknown " + orderId);
            }
        };
    }

    @Test
    public void initSucceedsThroughTheChannelAndNamesIt() {
        assertEquals("[initSucceed]", calls.toString());
        assertEquals(23, api.onesdkGetChannelId());
        assertEquals("4399", api.onesdkGetChannelName());
    }

    @Test
    public void loginGivesTheUserAndTokenOfTheServer() throws Exception {
        login();
        assertEquals("[initSucceed, loginSucceed 10000001 32]", calls.toString());
    }

    @Test
    public void refusedLoginsFail() throws Exception {
        // the 4399 sign-in is refused: no user supplied
        api.onesdkLogin();
        awaitCalls(2);
        // The failure message carries the channel's result code for a sign-in with no user.
        assertEquals("loginFailed success:false resultCode:" + OperateCenter.RESULT_NOT_SIGNED_IN, calls.get(1));
        // the OneSDK server can't be reached
        System.setProperty("onesdk.host", "http://127.0.0.1:1");
        System.setProperty("m4399.uid", "u4399");
        api.onesdkLogin();
        awaitCalls(3);
        assertTrue(calls.get(2), calls.get(2).startsWith("loginFailed java.net.ConnectException"));
    }

    @Test
    public void logoutReachesTheGame() throws Exception {
        login();
        api.onesdkLogout();
        // Logout is checked without waiting, so its callback fires during this call.
        assertEquals("logoutSucceed", calls.get(2));
    }

    @Test
    public void accountSwitchLogsOutAndLogsTheNewUserIn() throws Exception {
        login();
        // Switching the account in the channel SDK leads to a logout and then a login with a new
        // user id, 10000002 instead of 10000001.
        OperateCenter.getInstance().switchAccount("other4399");
        awaitCalls(4);
        assertEquals("logoutSucceed", calls.get(2));
        assertEquals("loginSucceed 10000002 32", calls.get(3));
    }

    @Test
    public void payOfWholeYuanIsNumberedByTheServerAndAnsweredUnpaidUnlessSetPaid() throws Exception {
        login();
        api.onesdkPay(order(600), payCallback());
        awaitCalls(3);
        // The server numbers orders itself, so the callback carries OS0000000001 instead of the
        // game's order number "game-1"; the second pay gets OS0000000002.
        assertEquals("payFailed OS0000000001 unpaid: 6 yuan for order OS0000000001", calls.get(2));
        // only the test's own call makes the stand-in answer paid
        OperateCenter.getInstance().setRechargePaid(true);
        api.onesdkPay(order(600), payCallback());
        awaitCalls(4);
        assertEquals("paySucceed OS0000000002", calls.get(3));
    }

    @Test
    public void payOfOtherAmountOnlyShowsTheToast() throws Exception {
        login();
        // 650 fen is not a whole number of yuan, so the pay is refused on the device with a toast
        // and no pay callback; the calls stay at init and login.
        api.onesdkPay(order(650), payCallback());
        // The toast shows only after the main looper runs, so the looper is idled until a toast
        // appears or ten seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("4399以元为单位，因此金额必须是100分的整数倍", ShadowToast.getTextOfLatestToast());
        assertEquals(2, calls.size());
    }

    @Test
    public void payWithoutLoginIsRefusedByTheServer() throws Exception {
        api.onesdkPay(order(600), payCallback());
        awaitCalls(2);
        // Without a login the server refuses the pay, and the failure carries the game's own order
        // number "game-1".
        assertEquals("payFailed game-1 not logged in", calls.get(1));
    }

    @Test
    public void roleInfoSubmitsCompleteAndEnterServerSetsThe4399Server() throws Exception {
        login();
        OneSDKUserInfo role = new OneSDKUserInfo();
        role.setRoleId("r1");
        role.setZoneId(7);
        IOneSDKAPICallback.ICompleteCallback complete = new IOneSDKAPICallback.ICompleteCallback() {
            public void onComplete() {
                calls.add("complete");
            }
        };
        api.onesdkSubmitCreateRoleUserinfo(role, complete);
        api.onesdkSubmitEnterServerUserinfo(role, complete);
        api.onesdkSubmitLevelUpUserinfo(role, complete);
        api.onesdkSubmitExitServerUserinfo(role, complete);
        // Init, login and four completions make six callbacks.
        awaitCalls(6);
        // Entering the server sets the channel's server to zone id 7, as a string.
        assertEquals("7", OperateCenter.getInstance().getServer());
    }

    @Test
    public void lifecycleCallsComplete() {
        IOneSDKAPICallback.ICompleteCallback complete = new IOneSDKAPICallback.ICompleteCallback() {
            public void onComplete() {
                calls.add("complete");
            }
        };
        api.onCreate(complete);
        api.onStart(complete);
        api.onResume(complete);
        api.onPause(complete);
        api.onStop(complete);
        api.onRestart(complete);
        api.onAttachedToWindow(complete);
        api.onDetachedFromWindow(complete);
        api.onNewIntent(null, complete);
        api.onActivityResult(1, 0, null, complete);
        api.onRelease(complete);
        api.onDestroy(complete);
        // Twelve lifecycle calls complete once each; with the init callback that makes thirteen.
        // None is awaited, so all of them complete during their calls.
        assertEquals(13, calls.size());
    }

    @Test
    public void backKeyAsksTheChannelWhetherToQuit() {
        final List<String> exits = new ArrayList<String>();
        IOneSDKAPICallback.IExitCallback exit = new IOneSDKAPICallback.IExitCallback() {
            public void onGameHasExitView() {
                exits.add("game");
            }

            public void onChannelHasExitView() {
                exits.add("channel");
            }
        };
        // By default the channel has its own exit view, so the back key is consumed and only the
        // channel branch is reported.
        assertTrue(api.onKeyDown(KeyEvent.KEYCODE_BACK, null, exit));
        assertEquals("[channel]", exits.toString());
        // With quit turned off, back is still consumed but neither exit callback fires, and keys
        // other than back are not consumed.
        System.setProperty("m4399.quit", "false");
        assertTrue(api.onKeyDown(KeyEvent.KEYCODE_BACK, null, exit));
        assertFalse(api.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null, exit));
        assertEquals("[channel]", exits.toString());
    }
}
