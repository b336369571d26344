/*
 * Tests the RogueOneSDK static bridge against the launcher activity the way a Unity game uses it.
 * Before each test a new DfgaTestServer is started, the host, app and channel-user properties are
 * set, and process-wide statics are cleared by reflection. A proxy then records each CallbackAll
 * call in calls as its name plus arguments. The activity is set up and the test waits for the
 * first callback, so every test begins with onInitSucceed at index 0 and later assertions index
 * calls by arrival order. After each test the recharge flag and channel user are cleared and the
 * server is stopped.
 */
package com.brimemex.roguelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;

import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.oneshare.core.OneShareActivity;
import com.evdavan.sdk.AccountSdkTestBase;
import com.evdavan.sdk.net.ApiClient;
import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.DfgaTestServer;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.manager.UploadStrategyManager;
import com.tortatix.dfga.sdk.service.UploadEventService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.m4399.operate.OperateCenter;

/** The program as the Unity game drives it: the launcher activity starts, then the game calls RogueOneSDK. */
@RunWith(RobolectricTestRunner.class)
public class RogueOneSDKTest {

    private DfgaTestServer server;
    private ActivityController<RogueOneSDKActivity> controller;
    private RogueOneSDKActivity activity;
    /**
     * Written from callback threads and read by the polling in awaitCalls; entries look like
     * onShareFailed [2], the method name plus Arrays.toString of its arguments.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = new DfgaTestServer();
        System.setProperty("onesdk.host", server.base);
        System.setProperty(ApiClient.PROPERTY_HOST, server.base);
        System.setProperty("onesdk.appId", "1001");
        System.setProperty("onesdk.appKey", "game-key-0123456789abcdef");
        // While this property is set the channel login succeeds. loginAndLogoutReachTheGame clears
        // it to get onLoginFailed, and stop clears it again after every test.
        System.setProperty("m4399.uid", "player1");
        // each test is a new process: the bridge's and analytics' process-wide state starts empty
        setStatic(RogueOneSDK.class, "isInit", false);
        setStatic(RogueOneSDK.class, "s_curUser", null);
        setStatic(OneSDKAnalyticsAPI.class, "INSTANCE", null);
        setStatic(UploadStrategyManager.class, "INSTANCE", null);
        setStatic(UploadStrategyManager.class, "mAlarmManager", null);
        RogueOneSDK.SetCallback((RogueOneSDK.CallbackAll) Proxy.newProxyInstance(
                RogueOneSDK.class.getClassLoader(), new Class<?>[]{RogueOneSDK.CallbackAll.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    return null;
                }));
        controller = Robolectric.buildActivity(RogueOneSDKActivity.class).setup();
        activity = controller.get();
        // Waits for the init callback the activity starts, so no test begins with an empty list.
        awaitCalls(1);
    }

    @After
    public void stop() {
        // OperateCenter is a singleton that outlives the test, so a paid flag left on would make
        // the next test's Pay succeed.
        OperateCenter.getInstance().setRechargePaid(false);
        System.clearProperty("m4399.uid");
        server.stop();
    }

    /**
     * Sets a static field, private or not, on the named class. getDeclaredField only sees fields
     * declared by owner itself, so a wrong or inherited name fails setup with
     * NoSuchFieldException.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until count callbacks have arrived (server answers come from worker threads). */
    private void awaitCalls(int count) throws Exception {
        try {
            // Polls until count callbacks are recorded. A timeout is rethrown with the recorded
            // list as its message, so the failure shows which callbacks did arrive.
            DfgaTestServer.await(() -> calls.size() >= count);
        } catch (AssertionError e) {
            throw new AssertionError(calls.toString());
        }
    }

    @Test
    public void startInitialisesOnceAndPublishesTheNotchSize() throws Exception {
        assertEquals(List.of("onInitSucceed"), calls);
        assertEquals(23, RogueOneSDK.GetChannelID());
        assertEquals("4399", RogueOneSDK.GetChannelName());
        assertTrue(RogueOneSDK.IsNotchScreen());
        assertTrue(RogueOneSDK.getNotchScreenSize() >= 0);

        // A second InitSDK with the same id and key adds no callback: the count stays at 1 after
        // the looper drains.
        RogueOneSDK.InitSDK(1001, "game-key-0123456789abcdef");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
    }

    @Test
    public void loginAndLogoutReachTheGame() throws Exception {
        RogueOneSDK.Login();
        awaitCalls(2);
        // The call string doubles as the assertion message, so a failure shows what came instead.
        assertTrue(calls.get(1), calls.get(1).startsWith("onLoginSucceed ["));

        RogueOneSDK.Logout();
        awaitCalls(3);
        assertEquals("onLogoutSucceed", calls.get(2));

        // Without the channel user, the next Login reports onLoginFailed as the fourth entry.
        System.clearProperty("m4399.uid");
        RogueOneSDK.Login();
        awaitCalls(4);
        assertTrue(calls.get(3), calls.get(3).startsWith("onLoginFailed"));
    }

    /**
     * Builds order params for the given price with fixed values; p1 and gems sit at the productId
     * and productName positions checked below.
     */
    private OneSDKOrderParams order(int price) {
        return RogueOneSDK.SetPayParams("game", "G-1", price, 7, 10, "p1", 60, "gems", "60 gems", "ext",
                "100", "vip1", "12", "party", "hero", "r1", "s7", "company", "gem");
    }

    @Test
    public void payIsUnpaidUnlessTheBillingSaysPaid() throws Exception {
        OneSDKOrderParams params = order(600);
        assertEquals("gems", params.getProductName());
        assertEquals("p1", params.getProductId());

        RogueOneSDK.Login();
        awaitCalls(2);
        // With the recharge flag off, Pay reports onPayFailed even after a successful login. After
        // setRechargePaid(true), a second order, G-2, reports onPaySucceed.
        RogueOneSDK.Pay("game", "G-1", 600, 7, 10, "p1", 60, "gems", "60 gems", "ext",
                "100", "vip1", "12", "party", "hero", "r1", "s7", "company", "gem");
        awaitCalls(3);
        assertTrue(calls.get(2), calls.get(2).startsWith("onPayFailed"));

        OperateCenter.getInstance().setRechargePaid(true);
        RogueOneSDK.Pay("game", "G-2", 600, 7, 10, "p1", 60, "gems", "60 gems", "ext",
                "100", "vip1", "12", "party", "hero", "r1", "s7", "company", "gem");
        awaitCalls(4);
        assertTrue(calls.get(3), calls.get(3).startsWith("onPaySucceed"));
    }

    @Test
    public void aRotationKeepsTheChannelSignedInForPay() throws Exception {
        RogueOneSDK.Login();
        awaitCalls(2);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange applies the landscape configuration to the running activity; Pay
        // afterwards must still succeed without another Login.
        controller.configurationChange(landscape);
        OperateCenter.getInstance().setRechargePaid(true);
        RogueOneSDK.Pay("game", "G-1", 600, 7, 10, "p1", 60, "gems", "60 gems", "ext",
                "100", "vip1", "12", "party", "hero", "r1", "s7", "company", "gem");
        awaitCalls(3);
        assertTrue(calls.get(2), calls.get(2).startsWith("onPaySucceed"));
    }

    @Test
    public void roleInfoIsSubmittedOnlyWhenPreparedAndForAKnownType() throws Exception {
        RogueOneSDK.Login();
        awaitCalls(2);
        // A Confirm before any Prepare, and a Confirm with the unknown type after Prepare, must
        // both leave the channel's server unset.
        RogueOneSDK.ConfirmSubmitUserInfo("login");
        RogueOneSDK.PrepareSubmitUserInfo("r1", "hero", "12", 7, "s7", "100", "party", "vip1", "1700000000");
        RogueOneSDK.PrepareSubmitUserInfoExtend(23, "guild", "wolves");
        RogueOneSDK.ConfirmSubmitUserInfo("unknown");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(OperateCenter.getInstance().getServer());

        // Only a known type after Prepare submits, so the server becomes 7, the int passed to
        // PrepareSubmitUserInfo. DirectSubmitUserInfo needs no Prepare and sets 9.
        RogueOneSDK.ConfirmSubmitUserInfo("login");
        DfgaTestServer.await(() -> "7".equals(OperateCenter.getInstance().getServer()));
        RogueOneSDK.DirectSubmitUserInfo("login", "r1", "hero", "13", 9, "s9", "90", "party", "vip1", "1700000000");
        DfgaTestServer.await(() -> "9".equals(OperateCenter.getInstance().getServer()));
    }

    @Test
    public void gameLoginReportsAndGameEventsReachTheAnalyticsServer() throws Exception {
        RogueOneSDK.SubmitLoginInfo(false, DfgaTestServer.deadUrl("").substring("http://".length()), "1001", "refused");
        DfgaTestServer.await(() -> !server.received("/dfga/gamelogin1/rcwarn").isEmpty());

        // A successful report and one game event must land in the local event store, as two or
        // more rows plus a device row, before any upload.
        RogueOneSDK.SubmitLoginInfo(true, "127.0.0.1:7000", null, null);
        HashMap<String, String> map = new HashMap<>();
        map.put("level", "7");
        RogueOneSDK.LogEvent("levelUp", map);
        DfgaTestServer.await(() -> DBManager.getInstance(activity).getEventSize() >= 2
                && DBManager.getInstance(activity).getFirstDevice() != null);
        // Runs the upload service once by hand with the upload action so stored events are posted
        // within the test. The levelUp event must arrive carrying the appId 1001 set in start.
        Robolectric.buildService(UploadEventService.class,
                new Intent(UploadEventService.ACTION_CLIENT_AND_MONITOR_LOG_UPLOAD)).create().startCommand(0, 1);
        DfgaTestServer.await(() -> server.received("/dfga/rc").stream()
                .anyMatch(e -> e.get("eventKey").getAsString().equals("levelUp")));
        JsonObject event = server.received("/dfga/rc").stream()
                .filter(e -> e.get("eventKey").getAsString().equals("levelUp")).findFirst().get();
        assertEquals("1001", event.get("appId").getAsString());
    }

    @Test
    public void lifecycleForwardsCompleteForKnownNamesOnly() throws Exception {
        List<String> done = new ArrayList<>();
        // Ten known names plus onUnknown. With the completions from OnActivityResult and
        // OnNewIntent, 10 + 2 = 12 are expected, and none for onUnknown.
        for (String name : new String[]{"onCreate", "onStart", "onResume", "onRestart", "onPause", "onStop",
                "onDestroy", "onRelease", "onAttachedToWindow", "onDetachedFromWindow", "onUnknown"}) {
            RogueOneSDK.DoLifecycle(name, () -> done.add(name));
        }
        RogueOneSDK.OnActivityResult(1, 0, new Intent(), () -> done.add("result"));
        RogueOneSDK.OnNewIntent(new Intent(), () -> done.add("intent"));
        // The looper is drained before counting so any completions posted to it have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, done.size());
        assertFalse(done.contains("onUnknown"));
    }

    @Test
    public void backKeyAsksTheChannelAndFinishesWhenThePlayerQuits() throws Exception {
        // With m4399.quit set to false, the back key leaves the activity running; with the
        // property cleared, the same key finishes it.
        System.setProperty("m4399.quit", "false");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        System.clearProperty("m4399.quit");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gettersAnswerFromTheSdks() throws Exception {
        String uuid = RogueOneSDK.GetAppUUID();
        assertFalse(uuid.isEmpty());
        // The UUID must be non-empty and the same on a second call.
        assertEquals(uuid, RogueOneSDK.GetAppUUID());
        assertNotNull(RogueOneSDK.GetBIName());
        assertEquals(1, RogueOneSDK.GetChannelSubID());
        assertFalse(RogueOneSDK.GetDeviceID().isEmpty());
        assertNotNull(RogueOneSDK.GetDeviceModel());
        assertNotNull(RogueOneSDK.GetDeviceSys());
        assertNotNull(RogueOneSDK.GetDeviceSystemMemory());
        assertNotNull(RogueOneSDK.GetDeviceIP());
        assertNotNull(RogueOneSDK.GetDevicePhoneNumber());
        assertNotNull(RogueOneSDK.GetDevicePhoneNumber2());
        // An empty string, not null, is expected for the account phone number.
        assertEquals("", RogueOneSDK.GetAccountPhoneNumber());
        assertFalse(RogueOneSDK.GetRunningServiceInfo(false)); // no leaked connection to unbind
    }

    @Test
    public void clipboardCopiesAndPastesAndAnEmptyOneGivesNull() {
        // An empty clipboard pastes the four-letter string null, not a null reference; after a
        // copy, the copied text comes back.
        assertEquals("null", RogueOneSDK.PasteFromClipBoard());
        RogueOneSDK.CopyToClipBoard("code", "GIFT-2024");
        assertEquals("GIFT-2024", RogueOneSDK.PasteFromClipBoard());
    }

    @Test
    public void eachShareOpensTheShareScreenAndItsAnswerReachesTheGame() throws Exception {
        RogueOneSDK.InitShareSDK("1001", "game-key-0123456789abcdef");
        // Each share starts the share screen, which openShareScreen then runs. Each share reports
        // onShareFailed with its index in call order: WX 0, WXM 1, WB 2, QQ 3, QZone 4.
        RogueOneSDK.ShareImgToWX("/sdcard/a.png", "t", "d");
        openShareScreen();
        RogueOneSDK.ShareImgToWXM("/sdcard/a.png", "t", "d");
        openShareScreen();
        RogueOneSDK.ShareImgToWB("/sdcard/a.png", "t", "d");
        openShareScreen();
        RogueOneSDK.ShareImgToQQ("/sdcard/a.png", "t", "d", "http://127.0.0.1/");
        openShareScreen();
        RogueOneSDK.ShareImgToQZone("/sdcard/a.png", "t", "d", "http://127.0.0.1/");
        openShareScreen();
        // Six entries: the init callback plus one failure per share.
        awaitCalls(6);
        assertEquals(List.of("onInitSucceed", "onShareFailed [0]", "onShareFailed [1]", "onShareFailed [2]",
                "onShareFailed [3]", "onShareFailed [4]"), calls);
    }

    @Test
    public void aShareReachesWechatThroughTheShippedConfig() throws Exception {
        // Here WeChat is installed with the signature its SDK checks, and storage is granted, so
        // the share can be sent.
        AccountSdkTestBase.installWeChat(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = new File(activity.getCacheDir(), "shot.png");
        // A real 40 by 30 PNG is written to the cache so the image path points at an actual file.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RogueOneSDK.ShareImgToWX(image.getPath(), "t", "d");
        // The share starts the share screen. Running it with that intent starts WeChat, whose
        // package and image path extra are checked.
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<OneShareActivity> screen = Robolectric.buildActivity(OneShareActivity.class, started).setup();
        Intent sent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals(image.getPath(), sent.getStringExtra("_wximageobject_imagePath"));
        screen.pause().stop().restart(); // back from WeChat
        // Returning to the share screen reports the result, onShareSucceed for platform 0.
        awaitCalls(2);
        assertEquals("onShareSucceed [0]", calls.get(1));
    }

    /**
     * Takes the next activity started by the game activity, checks that it is OneShareActivity and
     * runs it with that intent. Taking the intent also consumes it, so the next share's start is
     * the one found next.
     */
    private void openShareScreen() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneShareActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(OneShareActivity.class, started).setup();
    }

    @Test
    public void webPageOpensOverTheGameAndReleaseClosesIt() throws Exception {
        RogueOneSDK.InitActivitySDK("1001", "secret", true, new String[]{"127.0.0.1"}, 600, 400, 0, 0);
        RogueOneSDK.ShowWebViewWithUrl(server.base + "/activity/page");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("activity"));
        RogueOneSDK.ActivityRelease();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("activity"));
    }
}
