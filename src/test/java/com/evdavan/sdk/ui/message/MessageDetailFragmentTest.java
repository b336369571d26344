/*
 * Robolectric tests that drive the chat screen, a MessageDetailFragment hosted in
 * ActivityContainer, against a local StubServer. start points the SDK's ApiClient at the stub
 * through a system property, and stop clears that property and the current account so neither
 * leaks into the next test. Each test registers two users with raw posts, logs both in, makes one
 * the current account and opens a chat with the other. It then acts on the screen and waits with
 * await, which sleeps and idles the main looper until the asynchronous result shows. Each test
 * ends by destroying its activity controller, which stops the chat's polling.
 */
package com.evdavan.sdk.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.theme.ImagePreviewFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailFragmentTest {

    /**
     * Started fresh for each test, so accounts and messages from one test are gone in the next.
     */
    private StubServer server;
    private String base;
    private Application context;

    @Before
    public void start() throws Exception {
        server = new StubServer();
        // The URL start returns serves two uses: it prefixes the raw posts in call, and it becomes
        // the host that ApiClient reads.
        base = server.start();
        System.setProperty(ApiClient.PROPERTY_HOST, base);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        System.clearProperty(ApiClient.PROPERTY_HOST);
        // The current account lives on the CorePlatform singleton and outlives the test, so it is
        // reset here.
        CorePlatform.getInstance().setCurrentAccount(null);
        server.stop();
    }

    /**
     * setDoOutput makes the request a POST whose body is the form exactly as given, so callers
     * must URL-encode values themselves (as with "hi%20alice"). Only the "data" member of the JSON
     * object reply is returned, and a reply that is not a JSON object throws.
     */
    private JsonElement call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject().get("data");
    }

    /**
     * Polls at most 1000 times with a 10 ms sleep, about ten seconds, and idles the main looper
     * each round so results posted back from background work get delivered. The condition is
     * checked once more at the end, so a timeout fails the test instead of returning quietly.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Finds the first adapter item whose content equals the text, inflates a fresh row for it and
     * checks that the row's text view shows the same text. This proves the row renders, not just
     * that the data exists. Only the first match is checked, so duplicates must be caught by a
     * separate count.
     */
    private static boolean shows(MessageListAdapter adapter, ListView list, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(adapter.getItem(i).getContent())) {
                TextView row = (TextView) adapter.getView(i, null, list)
                        .findViewById(list.getResources().getIdentifier("lib_message_content", "id", list.getContext().getPackageName()));
                return text.equals(row.getText().toString());
            }
        }
        return false;
    }

    @Test
    public void chatSendsTextAndPollsTheOtherSidesReplyKeepingTheSentText() throws Exception {
        // Only the side effect matters here: the returned data is ignored and both users exist
        // afterwards.
        call("/account/register", "username=alice&password=pw&nick=Alice");
        call("/account/register", "username=bob&password=pw&nick=Bob");
        ApiClient client = new ApiClient(context);
        Account alice = client.login("alice", "pw").getData();
        Account bob = client.login("bob", "pw").getData();
        // The chat screen sends as whoever is the current account, here alice.
        CorePlatform.getInstance().setCurrentAccount(alice);

        // The chat a profile page opens: with a user, no session yet.
        android.content.Intent intent = ActivityContainer.buildIntent(context, MessageDetailFragment.class);
        intent.putExtra("comeFrom", 1);
        // The user id is passed as a string extra, not a number.
        intent.putExtra("toUserId", String.valueOf(bob.getUserId()));
        org.robolectric.android.controller.ActivityController<ActivityContainer> controller =
                Robolectric.buildActivity(ActivityContainer.class, intent).setup();
        final ActivityContainer activity = controller.get();
        final MessageDetailFragment chat = (MessageDetailFragment) activity.getCurrentFragment();
        // The session arrives asynchronously after setup, and the test cannot send until it
        // exists.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.session != null;
            }
        });
        final ListView list = (ListView) activity.findViewById(activity.getResources().getIdentifier("lib_message_listview", "id", activity.getPackageName()));

        ((EditText) activity.findViewById(activity.getResources().getIdentifier("lib_reply_edit", "id", activity.getPackageName()))).setText("hello bob");
        activity.findViewById(activity.getResources().getIdentifier("lib_message_send", "id", activity.getPackageName())).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the row must show the text, and the first item must
                // reach state 0, the state this test waits for after sending. The next assertion
                // then checks that the item has a message id greater than 0.
                return shows(chat.adapter, list, "hello bob") && chat.adapter.getItem(0).getState() == 0;
            }
        });
        assertTrue(chat.adapter.getItem(0).getMessageId() > 0);

        // Plays the other device: bob opens his own session towards alice through raw posts, then
        // sends a reply into it that the open chat has to pick up by polling.
        JsonElement session = call("/message/session", "userId=" + bob.getUserId() + "&token=" + bob.getToken() + "&toUserId=" + alice.getUserId());
        call("/message/send", "userId=" + bob.getUserId() + "&token=" + bob.getToken()
                + "&sessionId=" + session.getAsJsonObject().get("sessionId").getAsLong() + "&text=hi%20alice");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(chat.adapter, list, "hi alice");
            }
        });
        // the sent text stays, once
        assertTrue(shows(chat.adapter, list, "hello bob"));
        // Exactly two items means the polled reply was added without the sent message being listed
        // a second time.
        assertEquals(2, chat.adapter.getCount());
        // leaving the chat stops its polling, which would otherwise go on into the next test
        controller.pause().stop().destroy();
    }

    /**
     * Picks a photo through the album button, confirms it in the preview and checks that the sent
     * image can be opened again in a fresh viewer with no confirm button.
     */
    @Test
    public void chatSendsAPickedPhotoThroughThePreviewAndOpensItAgain() throws Exception {
        call("/account/register", "username=alice&password=pw&nick=Alice");
        call("/account/register", "username=bob&password=pw&nick=Bob");
        ApiClient client = new ApiClient(context);
        Account alice = client.login("alice", "pw").getData();
        Account bob = client.login("bob", "pw").getData();
        CorePlatform.getInstance().setCurrentAccount(alice);
        Intent intent = ActivityContainer.buildIntent(context, MessageDetailFragment.class);
        intent.putExtra("comeFrom", 1);
        intent.putExtra("toUserId", String.valueOf(bob.getUserId()));
        org.robolectric.android.controller.ActivityController<ActivityContainer> controller =
                Robolectric.buildActivity(ActivityContainer.class, intent).setup();
        final ActivityContainer activity = controller.get();
        final MessageDetailFragment chat = (MessageDetailFragment) activity.getCurrentFragment();
        await(() -> chat.session != null);

        // A real 40 by 30 PNG in the app's cache directory, so the picked file URI points to a
        // readable image.
        File picture = File.createTempFile("photo", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric does not run the picker, so the test takes the started-for-result intent and
        // answers it itself with RESULT_OK and the file URI.
        view(activity, "select_album").performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Kept so the later check can tell the second viewer apart from this first preview.
        final ImagePreviewFragment preview = (ImagePreviewFragment) activity.getCurrentFragment();
        await(() -> picture(activity));
        view(activity, "lib_confirm").performClick();
        // Confirming must return to the chat fragment with exactly one item in state 0.
        await(() -> activity.getCurrentFragment() == chat && chat.adapter.getCount() == 1 && chat.adapter.getItem(0).getState() == 0);
        // The test expects type 2 for an image message, and content holding a server image link
        // that carries the message id.
        assertEquals(2, chat.adapter.getItem(0).getType());
        assertTrue(chat.adapter.getItem(0).getContent().contains("/message/image?messageId="));

        // tapping the sent image opens it in the same viewer, with nothing to send
        ListView list = view(activity, "lib_message_listview");
        ((MessageMeToOtherLayout) chat.adapter.getView(0, null, list)).messageContainer.performClick();
        await(() -> activity.getCurrentFragment() instanceof ImagePreviewFragment && activity.getCurrentFragment() != preview
                && picture(activity));
        assertEquals(View.GONE, view(activity, "lib_confirm").getVisibility());
        controller.pause().stop().destroy();
    }

    /** The preview shows a picture. */
    private static boolean picture(Activity activity) {
        android.widget.ImageView image = view(activity, "lib_preview_image");
        return image != null && image.getDrawable() != null;
    }

    /**
     * The return type is inferred from the caller, so a mismatched cast fails only at the call
     * site, with a ClassCastException.
     */
    private static <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }
}
