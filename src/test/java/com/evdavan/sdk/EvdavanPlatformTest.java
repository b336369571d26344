/*
 * Tests EvdavanPlatform the way a game calls it, on top of AccountSdkTestBase, which gives each
 * test a stub server, polling with await, initGame and savedAccount. Most tests init the SDK and
 * put an account in place, either through the login screens or as a saved current account. They
 * then check the facade's answers: login results, the wifi lock, token checks, payment's real-name
 * step, the customer-service URL, account and system settings, WeChat login and share, and channel
 * IDs. Screens the SDK starts are taken from getNextStartedActivity and built with Robolectric so
 * their UI runs inside the test.
 */
package com.evdavan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.evdavan.pay.PayFacade;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.db.AccountDBManager;
import com.evdavan.sdk.manager.AccountStore;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.platform.GameApp;
import com.evdavan.sdk.platform.GameSystemImpl;
import com.evdavan.sdk.platform.PlatformImpl;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.evdavan.sdk.ui.login.EmailLoginFragment;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EvdavanPlatformTest extends AccountSdkTestBase {

    @Test
    public void gameInitsAndSignsInWithPhoneAndPassword() throws Exception {
        // The account is registered on the stub server first so the login screens can find it.
        post("/account/register", "username=13800001234&password=secret&nick=Player");
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 99 means no answer yet; await loops until the init callback writes its state.
        final int[] init = {99};
        EvdavanPlatform.getInstance().init(game, state -> init[0] = state);
        await(() -> init[0] != 99);
        assertEquals(EvdavanPlatform.INIT_SUCCESS, init[0]);

        // Registers the game on the stub server before initAppInfo; the app-info preferences then
        // get a gameList containing lastStartTime, which await polls for.
        post("/app/addGame", "name=Rogue");
        EvdavanPlatform.getInstance().initAppInfo(game, 1001, "appkey");
        assertEquals(1, EvdavanPlatform.getInstance().getChannelId(game));
        android.content.SharedPreferences appInfo = game.getSharedPreferences("evdavan_preference_app_info", 0);
        await(() -> appInfo.getString("gameList", "").contains("lastStartTime"));

        final List<Integer> results = new ArrayList<>();
        // With no saved account, loginForGame opens ActivityStartAccount; building it from the
        // started intent runs the real screen.
        EvdavanPlatform.getInstance().loginForGame(game, results::add);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityStartAccount.class.getName(), started.getComponent().getClassName());
        final Activity login = Robolectric.buildActivity(ActivityStartAccount.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) view(login, "lib_account")).setText("13800001234");
        view(login, "lib_next").performClick();
        await(() -> view(login, "lib_password") != null);
        ((EditText) view(login, "lib_password")).setText("guess");
        view(login, "lib_login_button").performClick();
        // A wrong password shows the error toast and sends no result to the game.
        await(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());
        ((EditText) view(login, "lib_password")).setText("secret");
        view(login, "lib_login_button").performClick();
        await(() -> results.contains(1));

        assertTrue(login.isFinishing()); // signing in closes every screen the SDK opened
        // After login, ActivityStack holds no screen.
        assertNull(ActivityStack.getInstance().getTopActivity());
        Account account = EvdavanPlatform.getInstance().getCurrentAccount(game);
        assertEquals("Player", account.getNick());
        // For the registered phone 13800001234, getPhone gives the last four digits, 1234.
        assertEquals("1234", account.getPhone());
    }

    @Test
    public void initWithoutStorageFailsAndAppInfoIsRefused() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Without storage permission, init reports INIT_FAILED, and initAppInfo after a failed
        // init throws IllegalArgumentException.
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final int[] init = {99};
        EvdavanPlatform.getInstance().init(game, state -> init[0] = state);
        await(() -> init[0] != 99);
        assertEquals(EvdavanPlatform.INIT_FAILED, init[0]);
        try {
            EvdavanPlatform.getInstance().initAppInfo(game, 1001, "appkey");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Reads NetworkUtil's private wifiLock from its instance. The tests expect it held while
     * signed in with the option on, and null after logout.
     */
    private static WifiManager.WifiLock wifiLock(Activity game) throws Exception {
        Field lock = NetworkUtil.class.getDeclaredField("wifiLock");
        lock.setAccessible(true);
        return (WifiManager.WifiLock) lock.get(NetworkUtil.getInstance(game));
    }

    @Test
    public void savedTokenSignsInWithoutScreensHoldingTheWifiLockUntilLogoutReportsFive() throws Exception {
        Activity game = initGame();
        Account saved = savedAccount(game, "saved");
        // A saved current account already gives login status 1 before any login call.
        assertEquals(1, EvdavanPlatform.getInstance().getLoginStatus(game));
        final List<Integer> results = new ArrayList<>();
        EvdavanPlatform.getInstance().setOpenWifiPowerLock(game, true);

        // The true flag signs in from the saved token: result 1 arrives and no activity from a
        // .ui.login. package is started.
        EvdavanPlatform.getInstance().loginForGame(game, results::add, true);
        await(() -> results.contains(1));
        assertTrue(wifiLock(game).isHeld());
        Intent next = shadowOf(game).getNextStartedActivity();
        assertTrue(next == null || !next.getComponent().getClassName().contains(".ui.login."));
        // The invite URL embeds the saved account's user ID.
        assertEquals("http://user.gamesdk.example/m/toApp?sign=1:" + saved.getUserId() + ":1",
                EvdavanPlatform.getInstance().getExternalInviteUrl(game));

        // Logout reports 5 through the listener given to loginForGame, drops the wifi lock, sets
        // the status to 0 and clears the current account. After that, isCurrentAccountTemporary
        // throws IllegalStateException.
        EvdavanPlatform.getInstance().logoutAccount(game);
        assertEquals(Integer.valueOf(5), results.get(results.size() - 1));
        assertNull(wifiLock(game));
        EvdavanPlatform.getInstance().setOpenWifiPowerLock(game, false);
        assertEquals(0, EvdavanPlatform.getInstance().getLoginStatus(game));
        assertNull(EvdavanPlatform.getInstance().getCurrentAccount(game));
        try {
            EvdavanPlatform.getInstance().isCurrentAccountTemporary(game);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void wifiLockEnabledWhileSignedInIsTakenAtOnce() throws Exception {
        Activity game = initGame();
        savedAccount(game, "player");
        final List<Integer> results = new ArrayList<>();
        EvdavanPlatform.getInstance().loginForGame(game, results::add, true);
        await(() -> results.contains(1));
        // Turning the option on while already signed in takes the lock at once, without another
        // login; the option is switched off again at the end.
        EvdavanPlatform.getInstance().setOpenWifiPowerLock(game, true);
        assertTrue(wifiLock(game).isHeld());
        EvdavanPlatform.getInstance().setOpenWifiPowerLock(game, false);
    }

    @Test
    public void validAccountIsAnsweredAndAnExpiredTokenInvalidatesIt() throws Exception {
        Activity game = initGame();
        Account saved = savedAccount(game, "valid");
        final Account[] answer = {null};
        final boolean[] answered = {false};
        // answered is kept apart from answer because a null account is itself a valid answer.
        EvdavanPlatform.getInstance().getValidAccount(game, a -> { answer[0] = a; answered[0] = true; });
        await(() -> answered[0]);
        assertEquals(saved.getUserId(), answer[0].getUserId());

        // The stored token is replaced and the cached current account cleared, so the next check
        // must read the store. The expired token yields null, clears the database's current login
        // and leaves an empty token on the current account.
        saved.setToken("expired");
        AccountStore.saveCurrentAccount(game, saved);
        CorePlatform.getInstance().setCurrentAccount(null);
        answered[0] = false;
        EvdavanPlatform.getInstance().getValidAccount(game, a -> { answer[0] = a; answered[0] = true; });
        await(() -> answered[0]);
        assertNull(answer[0]);
        assertNull(AccountDBManager.getInstance(game).getCurrentLoginAccount());
        assertEquals("", CorePlatform.getInstance().getCurrentAccount(game).getToken());
    }

    @Test
    public void paymentAsksForTheRealNameThenReachesTheUnpaidPayService() throws Exception {
        Activity game = initGame();
        savedAccount(game, "payer");
        final List<Integer> pay = new ArrayList<>();
        EvdavanOrder order = new EvdavanOrder();

        // Without a real name, payment opens ActivityContainer and gives no pay result yet.
        EvdavanPlatform.getInstance().payment(game, order, pay::add);
        Intent realName = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), realName.getComponent().getClassName());
        assertTrue(pay.isEmpty());

        Account account = CorePlatform.getInstance().getCurrentAccount(game);
        // The real name is submitted straight through ApiClient and set on the current account, so
        // the second payment goes on to the pay service and reports PAY_UNPAID.
        UserIdentification identification = new ApiClient(game).submitRealName("" + account.getUserId(),
                account.getToken(), "Zhang San", "110101199003077777", "").getData();
        account.setIdentification(identification);
        CorePlatform.getInstance().setCurrentAccount(account);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // ClickUtil drops quick repeats
        EvdavanPlatform.getInstance().payment(game, order, pay::add);
        await(() -> !pay.isEmpty());
        assertEquals(Integer.valueOf(PayFacade.PAY_UNPAID), pay.get(0));
    }

    @Test
    public void roleAndServerReachTheCustomerServicePage() throws Exception {
        Activity game = initGame();
        savedAccount(game, "roleplayer");
        try {
            // An empty role ID is refused with IllegalArgumentException.
            EvdavanPlatform.getInstance().setRoleAndServer(game, "", "Knight", 7, "East");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        EvdavanPlatform.getInstance().setRoleAndServer(game, "r42", "Knight", 7, "East");
        // startCustomer opens a page whose URL is in extra_url_to_load. The test loads it from the
        // stub server and checks that the user name, role ID and server number appear.
        EvdavanPlatform.getInstance().startCustomer(game);
        String url = shadowOf(game).getNextStartedActivity().getStringExtra("extra_url_to_load");
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(html, html.contains("User: roleplayer") && html.contains("Role: r42 server 7"));
    }

    @Test
    public void accountQueriesAnswerForTheSignedInAccountOnly() throws Exception {
        Activity game = initGame();
        // Before any account is saved, the cellphone check is false and there is no invite URL.
        assertFalse(EvdavanPlatform.getInstance().isHasBindCellphone(game));
        assertNull(EvdavanPlatform.getInstance().getExternalInviteUrl(game));
        post("/account/register", "username=13700001111&password=pw");
        Account account = new ApiClient(game).login("13700001111", "pw").getData();
        // Saving an account registered with a phone number makes only the cellphone check true;
        // the email, identification and temporary checks stay false.
        AccountStore.saveCurrentAccount(game, account);
        assertTrue(EvdavanPlatform.getInstance().isHasBindCellphone(game));
        assertFalse(EvdavanPlatform.getInstance().isHasBindEmail(game));
        assertFalse(EvdavanPlatform.getInstance().isHasIdentification(game));
        assertFalse(EvdavanPlatform.getInstance().isCurrentAccountTemporary(game));
    }

    @Test
    public void gameSystemSettingsAndDeviceId() throws Exception {
        Activity game = initGame();
        // Full screen starts on and hiding charge info starts off, and each setter's value is read
        // back. The device ID is non-empty and the same on a second call.
        assertTrue(EvdavanPlatform.getInstance().isFullScreen(game));
        EvdavanPlatform.getInstance().setFullScreen(game, false);
        assertFalse(EvdavanPlatform.getInstance().isFullScreen(game));
        assertFalse(EvdavanPlatform.getInstance().isHidePersonChargeInfo(game));
        EvdavanPlatform.getInstance().hidePersonChargeInfo(game, true);
        assertTrue(EvdavanPlatform.getInstance().isHidePersonChargeInfo(game));
        String deviceId = EvdavanPlatform.getInstance().getDeviceId(game);
        assertTrue(deviceId != null && !deviceId.isEmpty());
        assertEquals(deviceId, EvdavanPlatform.getInstance().getDeviceId(game));

        EvdavanPlatform.getInstance().setDebugMode(game, true); // the SDK's debug log speaks only in debug mode
        LogUtil.debug("debugMode", "on");
        EvdavanPlatform.getInstance().setDebugMode(game, false);
        LogUtil.debug("debugMode", "off");
        // Only the line logged while debug mode was on reaches the log.
        assertEquals(1, ShadowLog.getLogsForTag("debugMode").size());
        assertEquals("on", ShadowLog.getLogsForTag("debugMode").get(0).msg);
    }

    @Test
    public void evdavanLoginOpensTheEmailScreenAndWeChatShareNeedsTheApp() throws Exception {
        Activity game = initGame();
        // doEvdavanLogin opens ActivityLogin with EmailLoginFragment as its fragment extra.
        EvdavanPlatform.getInstance().doEvdavanLogin(game, code -> { });
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), started.getComponent().getClassName());
        assertEquals(EmailLoginFragment.class, started.getSerializableExtra(BaseActivity.EXTRA_FRAGMENT_CLAZZ));

        EvdavanPlatform.getInstance().initWeixin(game, "wx0000000000000001");
        // WeChat is not installed here, so sharing shows the not-installed toast from the SDK's
        // strings.
        EvdavanPlatform.getInstance().shareToWeixinFriend(game, "http://127.0.0.1/", "Title", "Text", null);
        assertEquals(ResourceHelper.getString(game, "lib_not_install_webchat"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatShareCarriesThePictureAsItsThumbnail() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The stub server serves the PNG bytes with their length as the content length and then
        // closes the exchange.
        server.handle("/pic.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            png.writeTo(ex.getResponseBody());
            ex.close();
        });
        Activity game = initGame();
        installWeChat(game);
        EvdavanPlatform.getInstance().initWeixin(game, "wx0000000000000001");
        // The share takes its thumbnail from the picture URL. await waits until the application
        // starts WeChat, and the decoded request's thumbData must then hold bytes.
        EvdavanPlatform.getInstance().shareToWeixinFriend(game, "http://127.0.0.1/", "Title", "Text", base + "/pic.png");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(new SendMessageToWX.Req(sent.getExtras()).message.thumbData.length > 0);
    }

    @Test
    public void aProxyCallsItsOwnImplementationAfterAnotherIsBuilt() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // initProxy is private and is called by reflection. The first call wraps a PlatformImpl as
        // a GameApp, and that proxy must still answer channel ID 1 from its own PlatformImpl after
        // a second call builds another proxy for GameSystemImpl.
        Method initProxy = EvdavanPlatform.class.getDeclaredMethod("initProxy", Object.class);
        initProxy.setAccessible(true);
        GameApp app = (GameApp) initProxy.invoke(EvdavanPlatform.getInstance(), new PlatformImpl());
        initProxy.invoke(EvdavanPlatform.getInstance(), new GameSystemImpl()); // another thread's facade call
        assertEquals(1, app.getChannelId(game));
    }

    @Test
    public void aManifestWithoutMetaDataGivesChannelZero() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the package's metaData makes resolveChannelId fall back to 0.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = null;
        assertEquals(0, CorePlatform.resolveChannelId(game));
    }
}
