/*
 * Drives the forum screens under Robolectric against a local StubServer. start() registers and
 * logs in two accounts, and each test seeds themes and replies through ApiClient or raw form posts
 * while the account set with as() is current. Each test then opens screens through the
 * EvdavanPlatform facade or ActivityContainer intents, and checks views, toasts, web view loads
 * and what the server stored. open() keeps every ActivityController so a test can replay lifecycle
 * steps later. waitFor() pumps the main looper until background loads have posted their results.
 */
package com.evdavan.sdk.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ChannelInfo;
import com.evdavan.sdk.bean.Reply;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeData;
import com.evdavan.sdk.manager.ComponentHub;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.view.CustomPhotoSelectView;
import com.evdavan.sdk.ui.view.CustomWebView;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ClickUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The forum screens from the facade, against the stand-in server holding two sections.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    /**
     * Holds the picture and text files fed to the photo picker; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private String base;
    private Application context;
    private ApiClient client;
    /**
     * Accounts logged in by start(); as() makes one of them current before a publish, a reply or a
     * screen opens.
     */
    private Account reader;
    private Account writer;

    @Before
    public void start() throws Exception {
        // start() returns the base URL, which is published under ApiClient.PROPERTY_HOST before
        // any ApiClient is built and cleared again in stop() so it does not outlive the test.
        server = new StubServer();
        base = server.start();
        System.setProperty(ApiClient.PROPERTY_HOST, base);
        context = RuntimeEnvironment.getApplication();
        client = new ApiClient(context);
        // the fast-tap guard keeps its last tap across tests, while each test's clock starts anew
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", 0L);
        // the file provider keeps the roots of the first test that used it, while each test's storage is new
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
        // Saves channel info with id 1 through ComponentHub before any account call or screen
        // runs.
        ChannelInfo channel = new ChannelInfo();
        channel.setChannelId(1);
        ComponentHub.saveChannelInfo(context, channel);
        // Registers both accounts through the server's form endpoint; the nick "Writer" is what
        // the account home shows in the last test.
        call("/account/register", "username=writer&password=pw&nick=Writer");
        call("/account/register", "username=reader&password=pw&nick=Reader");
        // getData() unwraps the login result into the Account whose user id and token the raw
        // /forum/pin call needs.
        writer = client.login("writer", "pw").getData();
        reader = client.login("reader", "pw").getData();
    }

    @After
    public void stop() {
        System.clearProperty(ApiClient.PROPERTY_HOST);
        server.stop();
    }

    /**
     * Posts a URL-encoded form: setDoOutput turns the request into a POST, and reading the
     * response completes it; HttpURLConnection throws on an error status there, so a failed seed
     * call fails the test.
     */
    private void call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        c.getInputStream().close();
    }

    private void as(Account account) {
        CorePlatform.getInstance().setCurrentAccount(account);
    }

    /**
     * Publishes a theme without images, then returns the id of the first theme the section list
     * gives back, which the tests take to be the one just published.
     */
    private int publish(int fid, String title, String content) {
        client.publishTheme(fid, title, content, new ArrayList<Integer>());
        return client.getThemeList(fid, 2, 0L).getData().getThemes().get(0).getId();
    }

    /**
     * Polls up to 500 times, running pending main-looper work each round and sleeping 10 ms
     * between rounds, so it gives up after roughly five seconds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Maps each hosted activity to its controller so a test can replay lifecycle steps on it, as
     * the publish test does with pause().resume() on the home.
     */
    private final Map<Activity, ActivityController<?>> hosts = new HashMap<>();

    /** Hosts the screen an intent starts. */
    private Activity open(Intent intent) {
        // Robolectric records started intents without launching them, so the intent is hosted in a
        // new ActivityContainer driven through setup() (create, start, resume).
        ActivityController<ActivityContainer> host = Robolectric.buildActivity(ActivityContainer.class, intent).setup();
        hosts.put(host.get(), host);
        return host.get();
    }

    /** The facade's forum call. */
    private Activity forumHome() {
        // A bare Activity acts as the caller; the facade only records the intent it starts, and
        // open() then hosts that intent.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        EvdavanPlatform.getInstance().startAccountForum(game);
        return open(shadowOf(game).getNextStartedActivity());
    }

    /** The theme's page, opened from the forum home that lists it alone. */
    private Activity openTheme(int id) throws Exception {
        Activity home = forumHome();
        ListView list = view(home, "lib_theme_listview");
        // The list has two fixed rows before its themes (see the 2 + 20 counts below), so a count
        // of 3 means the single theme has loaded at position 2, and its id is passed as the
        // clicked item's id.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, id);
        return open(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Resolves a view by resource name with getIdentifier in the activity's package; the result is
     * null when the name or the view is missing.
     */
    private static <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static Object current(Activity activity) {
        return ((BaseActivity) activity).getCurrentFragment();
    }

    private static String page(Activity activity) {
        // The theme page renders its posts as HTML through loadDataWithBaseURL, so assertions
        // search this string; reading it before any load throws, hence the waits before the first
        // call.
        CustomWebView web = view(activity, "lib_comment_webview");
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String lastScript(Activity activity) {
        // Incremental updates such as the next page, a praise or the comment count arrive as
        // evaluated scripts rather than as a full reload.
        CustomWebView web = view(activity, "lib_comment_webview");
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private static void link(Activity activity, String url) {
        CustomWebView web = view(activity, "lib_comment_webview");
        // Feeds a URL straight to the web view client's shouldOverrideUrlLoading, as if the page
        // had navigated there; the screen reads its commands from these URLs.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void homeListsPinnedAndNormalThemesSwitchesSectionLoadsMoreAndRefreshes() throws Exception {
        as(writer);
        int pinned = publish(1, "Rules", "read these first");
        // Pins the first theme through the raw endpoint, authenticated by the writer's user id and
        // token as form fields.
        call("/forum/pin", "userId=" + writer.getUserId() + "&token=" + writer.getToken() + "&themeId=" + pinned);
        publish(1, "Hello", "first normal theme");
        publish(2, "Guide 0", "guide number 0");
        // the list pages by a cursor in whole seconds
        Thread.sleep(1100);
        // Guides 1 to 20 plus Guide 0 leave 21 themes in section 2, one more than the first page
        // of 20 checked below.
        for (int i = 1; i < 21; i++) {
            publish(2, "Guide " + i, "guide number " + i);
        }
        as(reader);

        final Activity home = forumHome();
        final ListView list = view(home, "lib_theme_listview");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Community", ((TextView) view(home, "lib_theme_name")).getText().toString());
        // The header reports the one pinned theme.
        assertEquals("置顶帖 1 篇", ((TextView) view(home, "lib_theme_title")).getText().toString());
        // collapsed: the refresh row, the pinned header and the normal theme
        assertEquals("Hello", ((Theme) list.getAdapter().getItem(2)).getTitle());
        ((View) view(home, "header_layout").getParent()).performClick();
        // After the pinned header row is tapped, the pinned theme Rules takes position 2 above the
        // normal theme.
        assertEquals("Rules", ((Theme) list.getAdapter().getItem(2)).getTitle());

        // Tapping the section name opens the section list, and its item 1 is the second section,
        // Guides.
        view(home, "lib_theme_name").performClick();
        ListView types = view(home, "lib_theme_type_listview");
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        waitFor(() -> "Guides".equals(((TextView) view(home, "lib_theme_name")).getText().toString())
                && list.getAdapter().getCount() == 2 + 20);
        // The newest guide comes first.
        assertEquals("Guide 20", ((Theme) list.getAdapter().getItem(2)).getTitle());

        ((RefreshListView) list).onScroll(list, 19, 3, list.getAdapter().getCount());
        // The onScroll call reports rows 19 to 21 visible out of 22 (19 + 3 = 22), so the end is
        // reached and the next page is fetched; it holds only Guide 0, which gives 23 rows with
        // Guide 0 last at position 22.
        waitFor(() -> list.getAdapter().getCount() == 2 + 21);
        assertEquals("Guide 0", ((Theme) list.getAdapter().getItem(22)).getTitle());
        publish(2, "Guide 21", "guide number 21");
        // Refresh reloads from the first page: Guide 21 goes on top and the count falls back to 2
        // + 20, dropping the extra page.
        view(home, "lib_refresh_theme_ibtn").performClick();
        waitFor(() -> list.getAdapter().getCount() == 2 + 20);
        assertEquals("Guide 21", ((Theme) list.getAdapter().getItem(2)).getTitle());

        // the customer forum opens on the server's default section
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        EvdavanPlatform.getInstance().startCustomerForum(game);
        final Activity customer = open(shadowOf(game).getNextStartedActivity());
        final ListView guides = view(customer, "lib_theme_listview");
        waitFor(() -> guides.getAdapter() != null && guides.getAdapter().getCount() == 2 + 20);
        // The section name is Guides without any section being chosen.
        assertEquals("Guides", ((TextView) view(customer, "lib_theme_name")).getText().toString());
    }

    @Test
    public void themePageShowsRepliesPagesOrdersFiltersPraisesAndCollects() throws Exception {
        as(writer);
        int id = publish(1, "Patch notes", "what changed");
        // Even i replies as the reader and odd i as the writer, so replies 1, 3, …, 19 belong to
        // the theme's author.
        for (int i = 0; i < 21; i++) {
            as(i % 2 == 0 ? reader : writer);
            client.submitReply(id, "reply " + i, 0, new ArrayList<Integer>());
        }
        as(reader);
        final Activity detail = openTheme(id);
        waitFor(() -> shadowOf((CustomWebView) view(detail, "lib_comment_webview")).getLastLoadDataWithBaseURL() != null);
        assertTrue(page(detail).contains("Patch notes"));
        assertTrue(page(detail).contains("what changed"));
        // newest first: reply 20 down to reply 1, the last one on page two
        assertTrue(page(detail).contains("reply 20") && page(detail).contains("reply 1<"));
        assertFalse(page(detail).contains("reply 0<"));

        // The next-page link answers with a fullReplayAdd script that carries reply 0 and ends
        // with a true argument.
        link(detail, "http://page?type=nextpage");
        waitFor(() -> lastScript(detail) != null && lastScript(detail).startsWith("javascript:fullReplayAdd"));
        assertTrue(lastScript(detail).contains("reply 0<") && lastScript(detail).endsWith(",true)"));

        // Flipping the order reloads the page oldest first; waiting for reply 0 past index 0 makes
        // sure the new HTML has arrived.
        view(detail, "lib_theme_detail_desc_order").performClick();
        waitFor(() -> page(detail).indexOf("reply 0<") > 0);
        assertTrue(page(detail).indexOf("reply 0<") < page(detail).indexOf("reply 2<"));

        // The author filter drops the reader's even-numbered replies and keeps the writer's odd
        // ones.
        view(detail, "lib_theme_detail_seewho_layout").performClick();
        waitFor(() -> !page(detail).contains("reply 0<"));
        assertTrue(page(detail).contains("reply 1<") && page(detail).contains("reply 3<"));

        // A praise link for index 0 and type 1 makes the page run praisePlus with the theme id and
        // 'post', and the server then counts one praise on the main post.
        link(detail, "http://praiseindex=0&&type=1");
        waitFor(() -> ("javascript:praisePlus('" + id + "','post')").equals(lastScript(detail)));
        view(detail, "lib_theme_detail_collect").performClick();
        waitFor(() -> ((View) view(detail, "lib_collect_imageview")).isSelected());
        assertEquals("已收藏", ((TextView) view(detail, "lib_collect_textview")).getText().toString());
        // Reads the theme back from the server to confirm that the praise and the collect were
        // stored, not just shown.
        ThemeData data = client.getThemeReplies(id, false, false, "", null).getData();
        assertEquals(1, data.getMainReply().getPraiseCount());
        assertTrue(data.isCollected());

        // An image link that carries a user id opens that user's profile in the same activity.
        link(detail, "http://imageindex=" + writer.getUserId());
        waitFor(() -> current(detail) instanceof UserProfileFragment);
        assertEquals(writer.getUserId(), ((UserProfileFragment) current(detail)).uid);
    }

    @Test
    public void replyIsRefusedWhenEmptyAndSentWithTextAndAPhoto() throws Exception {
        as(writer);
        int id = publish(1, "Screenshots", "post yours");
        as(reader);
        final Activity detail = openTheme(id);
        final ThemeDetailFragment fragment = (ThemeDetailFragment) current(detail);
        // The reply button is only pressed once the theme data has loaded.
        waitFor(() -> fragment.themeData != null);

        // An empty reply shows a toast, and the count of one reply checked later proves nothing
        // was sent.
        view(detail, "lib_reply_button").performClick();
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());

        // The camera button opens the photo panel that pickPhoto then uses.
        view(detail, "lib_image_camera").performClick();
        pickPhoto(detail);
        assertEquals(1, fragment.photos.size());
        assertEquals("1", ((TextView) view(detail, "photo_num_tips")).getText().toString());

        ((EditText) view(detail, "lib_reply_edit")).setText("my best screenshot");
        view(detail, "lib_reply_button").performClick();
        // A sent reply ends with the commentCountPlus script, clears the input and raises
        // CacheManager's refresh flag.
        waitFor(() -> "javascript:commentCountPlus();".equals(lastScript(detail)));
        assertEquals("", ((EditText) view(detail, "lib_reply_edit")).getText().toString());
        assertTrue(com.evdavan.sdk.manager.CacheManager.getInstance().isRefreshNeeded());
        // the empty reply never reached the server
        assertEquals(1, client.getThemeReplies(id, false, false, "", null).getData().getReplies().size());
        Reply sent = client.getThemeReplies(id, false, false, "", null).getData().getReplies().get(0);
        assertEquals("my best screenshot", sent.getContent());
        // The picked photo was uploaded with the reply.
        assertEquals(1, sent.getImages().size());

        link(detail, "http://imageurl=" + sent.getImages().get(0).replace("http://", "http//"));
        waitFor(() -> current(detail) instanceof ImagePreviewFragment
                && ((ImagePreviewFragment) current(detail)).imageView.getDrawable() != null);
    }

    @Test
    public void replyCameraGetsAFileProviderUri() throws Exception {
        as(writer);
        Activity detail = openTheme(publish(1, "Screenshots", "post yours"));
        view(detail, "lib_image_camera").performClick();
        CustomPhotoSelectView photos = view(detail, "lib_image_content");
        ((ViewGroup) photos.getChildAt(0)).getChildAt(0).performClick();
        Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes into a content URI served by the FileProvider under its evdavan_upload
        // root; start() empties the provider's cache so the root is built from this test's
        // storage.
        assertTrue(output.toString().startsWith("content://com.brimemex.nyog.fileprovider/evdavan_upload/"));
    }

    @Test
    public void replyGetsNoPhotoFromACancelledCameraOrAText() throws Exception {
        as(writer);
        Activity detail = openTheme(publish(1, "Screenshots", "post yours"));
        ThemeDetailFragment fragment = (ThemeDetailFragment) current(detail);
        view(detail, "lib_image_camera").performClick();
        CustomPhotoSelectView photos = view(detail, "lib_image_content");
        ((ViewGroup) photos.getChildAt(0)).getChildAt(0).performClick();
        // A cancelled camera result adds no photo.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, fragment.photos.size());

        // A text file returned from the album cannot be decoded as a picture, so no photo is added
        // and an error toast is shown.
        File notes = folder.newFile("notes.txt");
        ((ViewGroup) photos.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notes)));
        assertEquals(0, fragment.photos.size());
        assertEquals("无法读取该图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themePageAlertHasAnOkButton() throws Exception {
        as(writer);
        Activity detail = openTheme(publish(1, "Screenshots", "post yours"));
        CustomWebView web = view(detail, "lib_comment_webview");
        // The JsResult given here ignores its result; the test only checks the positive button's
        // label on the dialog the chrome client opens.
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "saved", new JsResult(result -> { }));
        assertEquals("确定", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void closingAThemeBeforeItsLoadFailsLeavesQuietly() throws Exception {
        as(reader);
        CountDownLatch closed = new CountDownLatch(1);
        // the theme's load answers only once its page is gone, and then fails
        server.handle("/forum/theme", ex -> {
            try {
                closed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "{\"code\":1,\"message\":\"theme not found\",\"data\":null}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // An empty Theme and a null second argument build the intent; the screen starts its load
        // in setup() and is torn down at once.
        ActivityController<ActivityContainer> host = Robolectric.buildActivity(ActivityContainer.class,
                ActivityContainer.createThemeIntent(context, null, new Theme())).setup();
        host.pause().stop().destroy();
        closed.countDown();
        // Waits until AsyncTask.THREAD_POOL_EXECUTOR is idle so the failed load has finished, then
        // runs whatever it posted to the main looper; the test passes when none of this throws.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Picks a new picture from the album in the screen's open photo panel. */
    private void pickPhoto(Activity activity) throws Exception {
        File picture = File.createTempFile("photo", ".png", folder.getRoot());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CustomPhotoSelectView photos = view(activity, "lib_image_content");
        ((ViewGroup) photos.getChildAt(0)).getChildAt(1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void publishPicksACategoryAndAPhotoRefusesShortContentAndTheHomeReloadsOnReturn() throws Exception {
        as(reader);
        final Activity home = forumHome();
        final ListView list = view(home, "lib_theme_listview");
        // A non-empty section name shows that the home has loaded before the publish button is
        // tapped.
        waitFor(() -> list.getAdapter() != null && ((TextView) view(home, "lib_theme_name")).getText().length() > 0);
        view(home, "lib_post_theme_ibtn").performClick();
        final Activity publish = open(shadowOf(home).getNextStartedActivity());
        final PublishThemeFragment fragment = (PublishThemeFragment) current(publish);
        // The publish screen opens its category popup by itself; item 1 of the popup's list is
        // Guides.
        waitFor(() -> fragment.mHiddenSectionPopUp.isShowing());
        ListView categories = (ListView) shadowOf(context).getLatestPopupWindow().getContentView();
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        assertEquals("Guides", fragment.selectedCategory.getName());
        view(publish, "lib_add_picture").performClick();
        pickPhoto(publish);
        assertEquals(1, fragment.photoList.size());
        // the picked photo opens in the image viewer, and a tap comes back
        GridView grid = (GridView) ((ViewGroup) view(publish, "lib_image_content")).getChildAt(1);
        // Child 1 of the image panel is the grid of picked photos; tapping the first opens the
        // preview, and tapping the preview returns to the same fragment instance.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitFor(() -> current(publish) instanceof ImagePreviewFragment
                && ((ImagePreviewFragment) current(publish)).imageView.getDrawable() != null);
        ((ImagePreviewFragment) current(publish)).imageView.performClick();
        waitFor(() -> current(publish) == fragment);

        ((EditText) view(publish, "lib_theme_title_edit")).setText("Found a bug");
        ((EditText) view(publish, "lib_content_edit")).setText("short");
        // "short" is 5 bytes, below the 10 named in the toast, so nothing is sent; the 25-byte
        // text that follows passes.
        clickPublish(publish);
        assertEquals("内容不能少于 10 个字节", ShadowToast.getTextOfLatestToast());
        ((EditText) view(publish, "lib_content_edit")).setText("the boss does not respawn");
        clickPublish(publish);
        waitFor(publish::isFinishing);
        // The published theme is first in the list, and the server holds its one picked image.
        Theme published = client.getThemeList(1, 2, 0L).getData().getThemes().get(0);
        assertEquals("Found a bug", published.getTitle());
        assertEquals(1, client.getThemeReplies(published.getId(), false, false, "", null).getData().getMainReply().getImages().size());

        // back in the forum home
        hosts.get(home).pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Found a bug", ((Theme) list.getAdapter().getItem(2)).getTitle());
        assertFalse(com.evdavan.sdk.manager.CacheManager.getInstance().isRefreshNeeded());
    }

    private static void clickPublish(Activity publish) {
        PublishThemeFragment fragment = (PublishThemeFragment) current(publish);
        // The publish button is the title bar's right view, reached through the fragment's
        // mTitleLayout and mRightView fields; it is asserted enabled first because performClick
        // runs the listener even on a disabled view.
        View right = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "mTitleLayout"), "mRightView");
        assertTrue(right.isEnabled());
        right.performClick();
    }

    @Test
    public void searchOpensAResultAndTheAccountHomeListsOwnThemes() throws Exception {
        as(writer);
        int id = publish(2, "Dragon guide", "how to beat the dragon");
        publish(1, "Other", "nothing here");
        as(reader);
        final Activity home = forumHome();
        waitFor(() -> ((TextView) view(home, "lib_theme_name")).getText().length() > 0);
        view(home, "lib_search_button").performClick();
        final Activity search = open(shadowOf(home).getNextStartedActivity());
        ((EditText) view(search, "lib_search_key")).setText("dragon");
        view(search, "lib_search_button").performClick();
        final ListView results = view(search, "lib_search_result_list");
        // Only the dragon theme matches, shown at position 1 of the two rows.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, id);
        // The search result opens the theme page inside the search activity itself.
        waitFor(() -> current(search) instanceof ThemeDetailFragment && ((ThemeDetailFragment) current(search)).themeData != null);
        assertTrue(page(search).contains("Dragon guide"));

        as(writer);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        EvdavanPlatform.getInstance().startAccountHome(game);
        final Activity account = open(shadowOf(game).getNextStartedActivity());
        // The account home shows the nick registered in start().
        assertEquals("Writer", ((TextView) view(account, "lib_home_nick")).getText().toString());
        view(account, "lib_home_my_themes").performClick();
        // The writer published two themes in this test, and the list shows three rows.
        waitFor(() -> view(account, "lib_person_theme_listview") != null
                && ((ListView) view(account, "lib_person_theme_listview")).getAdapter().getCount() == 3);
        assertTrue(current(account) instanceof ThemeListFragment);
    }
}
