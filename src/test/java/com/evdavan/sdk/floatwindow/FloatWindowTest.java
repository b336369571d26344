/*
 * Drives the SDK's floating icon against the test server. Each test signs in where needed and
 * shows the float the way a game would. It then inspects the windows added to the window manager,
 * feeds touch events and advances the main looper's clock to check the icon, its spread menu, tips
 * and the new-message ring. Windows are found by resource id names through ResourceHelper, and
 * delayed work runs through idle. After each test the float service is stopped and the tip queue
 * is drained, so no singleton state carries over.
 */
package com.evdavan.sdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.AccountSdkTestBase;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.TipsConfig;
import com.evdavan.sdk.db.ChatDBManager;
import com.evdavan.sdk.floatwindow.tips.TipsQueueManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.message.MessageDetailFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest extends AccountSdkTestBase {

    /**
     * Tag passed to every lifecycle call on the platform, so that onCreate, onAttachedToWindow,
     * onResume and onPause all name the same screen.
     */
    private static final String MARK = "game";

    private Activity activity;

    @Before
    public void openGame() throws Exception {
        // A bare Activity plays the game's screen; storage permissions are granted before any
        // float or database work.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeFloat() {
        // Stops the float after every test, then calls nextTip until it returns null, so tips left
        // queued in the singleton manager do not show in the next test.
        FloatServiceController.getInstance().stopFloatService2(activity);
        while (TipsQueueManager.getInstance().nextTip() != null) {
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due,
        // so delayed animations and checks happen without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Gives the float window's own server calls (tips) time to answer. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of a 20 ms sleep, about one second of real time, each followed by running
        // the main looper, so answers that arrive from other threads get handled.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Account signIn(String name) throws Exception {
        // Registers the name with the password secret; the returned account is the player, whose
        // user id later serves as a message target.
        call("/account/register", "username=" + name + "&password=secret&nick=" + name);
        // signs in as the game's player: the account becomes the current one
        return LoginManager.loginWithCredentials(activity, name, "secret").getData();
    }

    private void sendMessage(String from, long toUserId, String text) throws Exception {
        call("/account/register", "username=" + from + "&password=secret&nick=" + from);
        // The sender's own login supplies the user id and token that /message/send needs.
        Account sender = new ApiClient(activity).login(from, "secret").getData();
        call("/message/send", "userId=" + sender.getUserId() + "&token=" + sender.getToken() + "&toUserId="
                + toUserId + "&text=" + text);
    }

    /** The game's part: init, float settings, initAppInfo, then the activity's lifecycle calls. */
    private void showFloat(boolean small, boolean horizontal) throws Exception {
        // init runs first and the test waits for a signed-in state, so the float settings and
        // initAppInfo are applied to an initialized platform before the lifecycle calls.
        EvdavanPlatform platform = EvdavanPlatform.getInstance();
        platform.init(activity, new EvdavanPlatform.OnInitListener() {
            @Override
            public void initFinished(int state) {
            }
        });
        await(() -> CorePlatform.getInstance().isLoggedIn());
        platform.setCanAdsorbMove(true);
        platform.setUseSmallFloatView(small);
        platform.setFloatViewMenuHorizontal(activity, horizontal);
        platform.initAppInfo(activity, 1, "key");
        await(() -> FloatView.KEFUINFO.isEnabled());
        platform.onCreate(MARK);
        platform.onAttachedToWindow(activity, MARK);
        // After onResume the icon window is shown; onPause with the same MARK removes it again, as
        // the first test checks.
        platform.onResume(activity, MARK);
    }

    private static List<View> windows() {
        // Collects the root view of every window that WindowManagerGlobal tracks, which includes
        // the float's windows added outside the activity's own view tree.
        List<View> views = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            views.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        return views;
    }

    /**
     * Returns the first visible window that holds a view with this id name; hidden windows are
     * skipped, so null means that none is showing.
     */
    private View window(String idName) {
        int id = ResourceHelper.getViewId(activity, idName);
        for (View v : windows()) {
            if (v.findViewById(id) != null && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        return null;
    }

    /** How many windows hold a menu of this kind. */
    private int count(Class<?> menu) {
        int n = 0;
        for (View v : windows()) {
            // A window without spread_content yields null, and isInstance of null is false, so
            // such a window is not counted.
            if (menu.isInstance(v.findViewById(ResourceHelper.getViewId(activity, "spread_content")))) {
                n++;
            }
        }
        return n;
    }

    private View floatIcon() {
        return window("evdavan");
    }

    /** The tips now shown, as "title: content". */
    private List<String> tips() {
        List<String> shown = new ArrayList<>();
        for (View v : windows()) {
            TextView title = v.findViewById(ResourceHelper.getViewId(activity, "title"));
            // A window counts as a tip only when its title text is not empty; a tip from alice
            // that reads hello gives the entry alice: hello.
            if (title != null && title.getText().length() > 0) {
                shown.add(title.getText() + ": "
                        + ((TextView) v.findViewById(ResourceHelper.getViewId(activity, "content"))).getText());
            }
        }
        return shown;
    }

    private static void touch(View view, long downTime, long time, int action, float x, float y) {
        // Builds the event with meta state 0; callers pass the same downTime for every event of
        // one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    private static void tap(View view) {
        // Down and up at the same point 50 ms apart, with no move between them, so the icon sees a
        // tap and not a drag.
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, 5, 5);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first, checking the root itself first; the first match in child order
        // wins, so with several views of one type the earliest is returned.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String startedFragment() {
        // Takes, and so removes, the next started intent, then idles one second before returning
        // its extras as text for contains checks.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        idle(1000);
        return String.valueOf(intent.getExtras());
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void eachFloatTypeShowsOverTheActivityAndGoesOnPause() throws Exception {
        // type 1 horizontal menu, 2 vertical menu, 3 small
        boolean[][] types = {{false, true}, {false, false}, {true, false}};
        // Expected menu class for each type, in the same order: the horizontal menu uses
        // SpreadLinearLayout and the other two use SpreadVerticalLayout.
        Class<?>[] menus = {SpreadLinearLayout.class, SpreadVerticalLayout.class, SpreadVerticalLayout.class};
        for (int i = 0; i < types.length; i++) {
            showFloat(types[i][0], types[i][1]);
            View icon = floatIcon();
            assertNotNull(icon);
            // The horizontal type puts its menu in 2 windows, the vertical and small types in 6.
            assertEquals(i == 0 ? 2 : 6, count(menus[i]));

            // onPause removes both the icon and every menu window.
            EvdavanPlatform.getInstance().onPause(activity, MARK);
            assertNull(floatIcon());
            assertEquals(0, count(menus[i]));
        }
    }

    @Test
    public void dragMovesTheIconAndReleaseSnapsItToTheNearerEdge() throws Exception {
        showFloat(false, true);
        View icon = floatIcon();
        WindowManager.LayoutParams start = (WindowManager.LayoutParams) icon.getLayoutParams();
        int x0 = start.x;
        int y0 = start.y;
        // Screen width in pixels; the drag below covers three quarters of it.
        int width = activity.getResources().getDisplayMetrics().widthPixels;

        long t = SystemClock.uptimeMillis();
        touch(icon, t, t, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, t, t + 50, MotionEvent.ACTION_MOVE, 10 + width * 3 / 4, 60);
        WindowManager.LayoutParams moved = (WindowManager.LayoutParams) icon.getLayoutParams();
        // The window follows the finger one to one: a move of 3w/4 across and 50 down shifts x and
        // y by the same amounts, for example 360 and 50 for a width of 480.
        assertEquals(x0 + width * 3 / 4, moved.x);
        assertEquals(y0 + 50, moved.y);

        // The release lands past mid-screen, at 10 plus 3w/4, so once the snap has run the icon
        // sits at or beyond the right edge with its height kept.
        touch(icon, t, t + 500, MotionEvent.ACTION_UP, 10 + width * 3 / 4, 60);
        idle(1000);
        WindowManager.LayoutParams snapped = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertTrue(snapped.x >= width);
        assertEquals(y0 + 50, snapped.y);
        assertEquals(AbstractFloatView.Direction.RIGHT, FloatServiceController.getInstance().getDirection());
    }

    @Test
    public void tapOpensTheMenuWhoseButtonsReachAccountForumMessagesAndCustomerService() throws Exception {
        signIn("player");
        showFloat(false, true);
        // Each tap is followed by 600 ms of idling so the menu can open or fold.
        tap(floatIcon());
        idle(600);
        View menu = window("spread_content");
        assertNotNull(menu);

        find(menu, AccountButton.class).performClick();
        // Each button starts the SDK's container activity, and its extras name the page that
        // opens.
        assertTrue(startedFragment().contains("ThemeHomeFragment"));
        find(menu, CommunityButton.class).performClick();
        assertTrue(startedFragment().contains("forum_show_normal"));
        // The message button is a layout, and its first child takes the click.
        find(menu, MessageButtonLayout.class).getChildAt(0).performClick();
        assertTrue(startedFragment().contains("MessageCenterFragment"));
        find(menu, KefuButton.class).performClick();
        // The customer-service button starts a web page instead, with its URL built on the test
        // server's base address.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(web.getExtras()).contains(base + "/app/customer?"));
        // with the game's app id and channel id from initAppInfo
        assertTrue(String.valueOf(web.getExtras()).contains("appId=1&channelId=1"));

        // a second tap folds the menu
        tap(floatIcon());
        idle(600);
        // Once the menu has folded, no visible window holds spread_content.
        assertNull(window("spread_content"));
    }

    @Test
    public void tipsFromTheServerShowOneAfterAnother() throws Exception {
        Account player = signIn("player");
        sendMessage("alice", player.getUserId(), "hello");
        showFloat(true, false);
        settle();
        // No tip is up right after showing; the first one appears only after 61 s have passed.
        assertTrue(tips().isEmpty());
        idle(61000);
        assertEquals("[alice: hello]", tips().toString());

        sendMessage("bob", player.getUserId(), "again");
        // Pausing and resuming shows the float again, and settle gives its tip request time to
        // answer with bob's message.
        EvdavanPlatform.getInstance().onPause(activity, MARK);
        EvdavanPlatform.getInstance().onResume(activity, MARK);
        settle();
        // the next tip comes after the server's showSeconds (5 s)
        idle(6000);
        assertEquals("[bob: again]", tips().toString());
    }

    @Test
    public void aNewMessageTurnsOnTheRing() throws Exception {
        Account player = signIn("player");
        // A type 1 system message for the player; the sync stores it and sets the new-message
        // flag, which is awaited next.
        call("/message/system", "type=1&userId=" + player.getUserId() + "&title=News&content=update");
        CorePlatform.getInstance().syncAccountData(activity, null);
        await(() -> CorePlatform.getInstance().hasNewMessage(activity));
        showFloat(true, false);
        View ring = floatIcon().findViewById(ResourceHelper.getViewId(activity, "floatViewBg1"));
        // idle after 2 s, then the first new-message check a minute later
        idle(61000);
        // At 61 s the ring is still at normal scale, because the pulse has not run yet.
        assertEquals(1.0f, ring.getScaleX(), 0.01f);
        // Two more seconds let the pulse animation finish.
        idle(2000);
        // the pulse scaled the ring up to 1.7 and hid it again
        assertEquals(1.7f, ring.getScaleX(), 0.01f);
        // and comes back every minute while the message is unread, each pulse hiding its rings
        idle(180000);
        // Three minutes later the ring is hidden.
        assertEquals(View.GONE, ring.getVisibility());
    }

    @Test
    public void theSignInSyncTurnsOnTheRingOfTheFloatAlreadyShown() throws Exception {
        Account player = signIn("player");
        showFloat(true, false);
        call("/message/system", "type=1&userId=" + player.getUserId() + "&title=News&content=update");
        CorePlatform.getInstance().syncAccountData(activity, null);
        await(() -> CorePlatform.getInstance().hasNewMessage(activity));
        View ring = floatIcon().findViewById(ResourceHelper.getViewId(activity, "floatViewBg1"));
        // 61 s until the first check, plus 2 s for the pulse.
        idle(63000);
        assertEquals(1.7f, ring.getScaleX(), 0.01f);
    }

    @Test
    public void messagesListTheChatAndSystemSessionsAndOpenTheChat() throws Exception {
        Account player = signIn("player");
        call("/account/register", "username=bob&password=secret&nick=bob");
        // Bob logs in through ApiClient so that his user id can open a chat session for the
        // player.
        Account bob = new ApiClient(activity).login("bob", "secret").getData();
        // a chat the player had with bob, and a notice the sign-in sync stores
        ChatDBManager.getInstance(activity).saveSession(player,
                new ApiClient(activity).getSessionWithUser(player, String.valueOf(bob.getUserId())).getData());
        call("/message/system", "type=3&userId=" + player.getUserId() + "&title=Notice&content=Welcome");
        CorePlatform.getInstance().syncAccountData(activity, null);
        await(() -> CorePlatform.getInstance().hasNewMessage(activity));
        showFloat(false, true);
        tap(floatIcon());
        idle(600);
        find(window("spread_content"), MessageButtonLayout.class).getChildAt(0).performClick();
        ActivityController<ActivityContainer> messages = Robolectric.buildActivity(ActivityContainer.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ListView rows = messages.get().findViewById(ResourceHelper.getViewId(activity, "lib_message_center_listview"));
        // The list holds the chat with bob first and then the notice, and its items are read by
        // their shown names.
        assertEquals(2, rows.getCount());
        assertEquals("bob", rows.getItemAtPosition(0));
        assertEquals("Notice", rows.getItemAtPosition(1));
        // Opening the message center clears the new-message flag.
        assertFalse(CorePlatform.getInstance().hasNewMessage(activity));

        shadowOf(rows).performItemClick(0);
        // Clicking the chat row replaces the container's fragment with the chat, whose arguments
        // carry the session parcel.
        MessageDetailFragment chat = (MessageDetailFragment) messages.get().getCurrentFragment();
        assertEquals("bob", ((Session) chat.getArguments().getParcelable("session")).getToUserName());
        // Runs the container through pause, stop and destroy so it does not linger into the next
        // test.
        messages.pause().stop().destroy();
    }

    @Test
    public void logoutRemovesTheFloatWindow() throws Exception {
        signIn("player");
        showFloat(true, false);
        assertNotNull(floatIcon());
        EvdavanPlatform.getInstance().logoutAccount(activity);
        // A short idle lets the logout's removal of the window run.
        idle(100);
        assertNull(floatIcon());
    }

    // ---- rules ---------------------------------------------------------------------------------

    @Test
    public void aTipOfTheVerticalMenuFollowsTheIconWhenItIsDraggedDown() throws Exception {
        Account player = signIn("player");
        sendMessage("alice", player.getUserId(), "hello");
        showFloat(false, false);
        settle();
        idle(61000);
        // The last window with a non-empty title is taken as the tip.
        View tip = null;
        for (View v : windows()) {
            TextView title = v.findViewById(ResourceHelper.getViewId(activity, "title"));
            if (title != null && title.getText().length() > 0) {
                tip = v;
            }
        }
        View icon = floatIcon();
        long t = SystemClock.uptimeMillis();
        touch(icon, t, t, MotionEvent.ACTION_DOWN, 10, 10);
        // A drag straight down by 300 pixels.
        touch(icon, t, t + 50, MotionEvent.ACTION_MOVE, 10, 310);
        touch(icon, t, t + 500, MotionEvent.ACTION_UP, 10, 310);
        // the reset before the icon goes inactive moves the tip beside it
        idle(2500);
        // Once the reset has run, the tip's y equals the icon's y.
        assertEquals(((WindowManager.LayoutParams) icon.getLayoutParams()).y,
                ((WindowManager.LayoutParams) tip.getLayoutParams()).y);
    }

    @Test
    public void menuItemsAskForLoginWithoutAnAccount() throws Exception {
        signIn("player");
        // The player is logged out before the float is shown, so the menu opens with no current
        // account.
        EvdavanPlatform.getInstance().logoutAccount(activity);
        showFloat(false, true);
        tap(floatIcon());
        idle(600);
        find(window("spread_content"), KefuButton.class).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertNotNull(login);
        // The started activity's component name contains login.
        assertTrue(String.valueOf(login.getComponent()).contains("login"));
    }

    @Test
    public void anUnknownFloatTypeShowsNothingButANotice() {
        // Type 4 is not one of the three known float types.
        FloatServiceController.getInstance().applyOptions(new FloatViewOptions.Builder((short) 4).build());
        FloatServiceController.getInstance().startFloatService2(activity);
        assertNull(floatIcon());
        // Instead of a window, an error toast with this text is shown.
        assertEquals("启动浮标参数错误！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tipsComeByOrderOnePerTypeWithoutDismissedOnes() {
        TipsConfig config = new Gson().fromJson("{showSeconds:2,hideSeconds:1,userId:7,tips:["
                + "{id:1,type:3,order:5,title:'late'},{id:2,type:4,order:1,title:'first'},"
                + "{id:3,type:3,order:2,title:'replaces late'},{id:4,type:9,order:0,dismissed:true}]}", TipsConfig.class);
        TipsQueueManager.getInstance().update(activity, config);
        // Tip 4 is dismissed and dropped even though its order, 0, is the lowest. Of the two type
        // 3 tips, the one with the lower order, 2, is kept. That leaves first at order 1 and then
        // replaces late at order 2.
        assertEquals("first", TipsQueueManager.getInstance().nextTip().getTitle());
        assertEquals("replaces late", TipsQueueManager.getInstance().nextTip().getTitle());
        assertNull(TipsQueueManager.getInstance().nextTip());
        // showSeconds of 2 comes back in milliseconds, as 2000.
        assertEquals(2000, TipsQueueManager.getInstance().getShowDuration());
        // The user id is taken from the config, which gives 7.
        assertEquals(7, TipsQueueManager.getInstance().getUserId(activity));
    }
}
