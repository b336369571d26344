/*
 * Robolectric tests of the share flow. OneShareAPI.share starts OneShareActivity from the game,
 * and that activity passes the share to the chosen platform's app. The app's answer, or the lack
 * of one, reaches IOneShareCallback and is recorded in results as succeed, cancelled or failed. A
 * platform app counts as installed once its package is registered with the shadow package manager,
 * and the images are random-pixel JPEGs written to a temporary folder. Each test clears the loaded
 * platform configs, starts from a new game activity and calls init before sharing.
 */
package com.brimemex.oneshare.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.brimemex.oneshare.core.OneShareActivity;
import com.brimemex.oneshare.core.PlatformLoader;
import com.brimemex.oneshare.open.builder.ImageBuilder;
import com.evdavan.sdk.AccountSdkTestBase;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OneShareAPITest {

    /** The app id and key whose share config the program ships (assets/_1001_share.config). */
    private static final String APP_ID = "1001";
    private static final String APP_KEY = "game-key-0123456789abcdef";

    /**
     * Callback entries in the order they arrive, each the outcome and the platform id. The ids
     * seen here are 0 for WX, 1 for WX_MOMENT, 2 for SINA, 3 for QQ and 4 for QQ_ZONE.
     */
    private final List<String> results = new ArrayList<>();
    private final IOneShareCallback callback = new IOneShareCallback() {
        @Override
        public void onShareSucceed(int platform) {
            results.add("succeed " + platform);
        }

        @Override
        public void onShareCancelled(int platform) {
            results.add("cancelled " + platform);
        }

        @Override
        public void onShareFailed(int platform, String message) {
            results.add("failed " + platform + " " + message);
        }
    };

    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    private Activity game;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Clears the configs PlatformLoader holds, so each test's init loads them again.
        PlatformLoader.setConfigs(null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        dir = temp.getRoot();
    }

    /**
     * Registers a package with the given signatures in Robolectric's package manager, so the share
     * code finds that app installed.
     */
    private static void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Random opaque pixels hardly compress, so a large size gives a large file and thumbnail. The
     * fixed seed 7 makes each image the same on every run, and every call overwrites shot.jpg in
     * the temp folder.
     */
    private String imageFile(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // The top byte is forced to full so every pixel is opaque; the lower 24 bits are a
            // random colour.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        File file = new File(dir, "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /** Shares as RogueOneSDK does and opens the share screen the game started. */
    private ActivityController<OneShareActivity> share(int platform, String imagePath) {
        // QQ_ZONE takes a list of image paths; the other platforms take a single path.
        ImageBuilder builder = ShareAction.newAction(ImageBuilder.class, platform, callback);
        if (platform == ShareAction.QQ_ZONE) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(imagePath);
            builder.withImagePathArrayList(paths).withUrl("https://game.example/page");
        } else {
            builder.withUrl("https://game.example/page").withImagePath(imagePath);
        }
        ShareAction action = builder.setTitle("title").setDescription("description").build();
        OneShareAPI.INSTANCE.share(action, game);
        // share must start OneShareActivity from the game. Robolectric does not launch the
        // activity itself, so the test builds it from the same intent.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(OneShareActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(OneShareActivity.class, started).setup();
    }

    @Test
    public void everyPlatformFailsWithItsHandlersMessageWhenTheAppIsMissing() throws Exception {
        OneShareAPI.INSTANCE.init(game, APP_ID, APP_KEY);
        String path = imageFile(40, 30);
        // Ids 0 through 4 cover every platform. With no app installed, each screen finishes at
        // once and reports its handler's not-installed message.
        for (int platform = 0; platform <= 4; platform++) {
            assertTrue(share(platform, path).get().isFinishing());
        }
        assertEquals(List.of(
                "failed 0 您还未安装微信客户端",
                "failed 1 您还未安装微信客户端",
                "failed 2 您还未安装微博客户端",
                "failed 3 -6 : 未安装QQ",
                "failed 4 -6 : 未安装QQ"), results);
    }

    @Test
    public void qqAndQzoneHandTheShareToQqAndItsAnswerReachesTheCallback() throws Exception {
        OneShareAPI.INSTANCE.init(game, APP_ID, APP_KEY);
        // Only the QQ package is installed; QQ_ZONE also goes to that package.
        install(Tencent.QQ_PACKAGE);
        String path = imageFile(40, 30);

        OneShareActivity screen = share(ShareAction.QQ, path).get();
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, sent.intent.getPackage());
        assertEquals("100000001", sent.intent.getStringExtra(Tencent.EXTRA_APP_ID));
        assertEquals(path, sent.intent.getStringExtra("imageLocalUrl"));
        assertEquals("https://game.example/page", sent.intent.getStringExtra("targetUrl"));
        // QQ answers through an activity result; RESULT_COMPLETE is reported as succeed and closes
        // the screen.
        shadowOf(screen).receiveResult(sent.intent, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.EXTRA_RESULT, Tencent.RESULT_COMPLETE));
        assertTrue(screen.isFinishing());

        screen = share(ShareAction.QQ_ZONE, path).get();
        sent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(List.of(path), sent.intent.getStringArrayListExtra("imageUrl"));
        // An error result is reported with its code and message joined, giving "1001 : network".
        shadowOf(screen).receiveResult(sent.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Tencent.EXTRA_RESULT, Tencent.RESULT_ERROR)
                .putExtra(Tencent.EXTRA_ERROR_CODE, 1001)
                .putExtra(Tencent.EXTRA_ERROR_MESSAGE, "network"));

        // QQ closed without an answer
        screen = share(ShareAction.QQ, path).get();
        sent = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled result with no data is reported as cancelled.
        shadowOf(screen).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);

        assertEquals(List.of("succeed 3", "failed 4 1001 : network", "cancelled 3"), results);
    }

    @Test
    public void weiboGetsTheShareAndAnswersThroughANewIntent() throws Exception {
        OneShareAPI.INSTANCE.init(game, APP_ID, APP_KEY);
        install(WbSdk.WEIBO_PACKAGE);
        String path = imageFile(40, 30);

        // Each Weibo answer goes back as a new intent to the caller component named in the
        // outgoing intent, in the order cancel, fail, ok.
        int[] answers = {WbShareHandler.RESULT_CANCEL, WbShareHandler.RESULT_FAIL, WbShareHandler.RESULT_OK};
        for (int answer : answers) {
            ActivityController<OneShareActivity> screen = share(ShareAction.SINA, path);
            Intent sent = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(WbSdk.WEIBO_PACKAGE, sent.getPackage());
            assertEquals("200000001", sent.getStringExtra(WbShareHandler.EXTRA_APP_KEY));
            assertEquals(path, sent.getStringExtra(WbShareHandler.EXTRA_IMAGE_PATH));
            ComponentName caller = sent.getParcelableExtra(WbShareHandler.EXTRA_CALLER);
            screen.newIntent(new Intent().setComponent(caller).putExtra(WbShareHandler.EXTRA_RESULT, answer));
            assertTrue(screen.get().isFinishing());
        }
        assertEquals(List.of("cancelled 2", "failed 2 分享失败", "succeed 2"), results);
    }

    @Test
    public void wechatGetsALargeImageWithAThumbnailUnderTheLimitOnceStorageIsGranted() throws Exception {
        OneShareAPI.INSTANCE.init(game, APP_ID, APP_KEY);
        AccountSdkTestBase.installWeChat(game);
        String path = imageFile(1600, 1200);

        share(ShareAction.WX_MOMENT, path);
        // Without storage permission, WX_MOMENT fails at once and the message names the
        // permission.
        assertEquals(List.of("failed 1 " + Manifest.permission.WRITE_EXTERNAL_STORAGE + "被拒绝！"), results);

        results.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<OneShareActivity> screen = share(ShareAction.WX_MOMENT, path);
        Intent sent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals(path, sent.getStringExtra("_wximageobject_imagePath"));
        // The image goes by path, and even for a 1600x1200 source the thumbnail bytes must fit in
        // 32 KiB.
        assertTrue(sent.getByteArrayExtra("_wxobject_thumbdata").length <= 32 * 1024);
        // back from WeChat
        screen.pause().stop().restart();
        assertEquals(List.of("succeed 1"), results);
    }

    @Test
    public void wechatShrinksADetailedBitmapOnlyAsFarAsTheThumbnailLimitNeeds() throws Exception {
        OneShareAPI.INSTANCE.init(game, APP_ID, APP_KEY);
        AccountSdkTestBase.installWeChat(game);
        // A 500x375 random-pixel image is passed as a Bitmap rather than as a path.
        Bitmap noisy = BitmapFactory.decodeFile(imageFile(500, 375));
        ShareAction action = ShareAction.newAction(ImageBuilder.class, ShareAction.WX, callback)
                .withImagePath(noisy).setTitle("title").build();
        OneShareAPI.INSTANCE.share(action, game);
        OneShareActivity screen = Robolectric.buildActivity(OneShareActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        byte[] thumb = shadowOf(screen).getNextStartedActivity().getByteArrayExtra("_wxobject_thumbdata");
        assertTrue(thumb.length <= 32 * 1024);
        // the size check is on the JPEG length, not on the decoded pixels (which allow only 100x75)
        assertTrue(BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth() > 100);
    }

    @Test
    public void qzoneSharesASingleImageGivenWithoutAList() throws Exception {
        OneShareAPI.INSTANCE.init(game, APP_ID, APP_KEY);
        install(Tencent.QQ_PACKAGE);
        String path = imageFile(40, 30);
        // Only withImagePath is used, yet the QQ_ZONE intent must still carry the path as a
        // one-item imageUrl list.
        ShareAction action = ShareAction.newAction(ImageBuilder.class, ShareAction.QQ_ZONE, callback)
                .withImagePath(path).withUrl("https://game.example/page").setTitle("title").build();
        OneShareAPI.INSTANCE.share(action, game);
        OneShareActivity screen = Robolectric.buildActivity(OneShareActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(List.of(path), sent.intent.getStringArrayListExtra("imageUrl"));
        // No answer has come back yet, so no callback has fired.
        assertEquals(List.of(), results);
    }

    @Test
    public void aMissingConfigOrAWrongKeyFailsTheShareWithoutACrash() throws Exception {
        // App id 1024 has no shipped config, so the QQ share fails.
        OneShareAPI.INSTANCE.init(game, "1024", APP_KEY);
        share(ShareAction.QQ, "/sdcard/shot.jpg");

        // The shipped app id with a different key also fails, this time for WX.
        OneShareAPI.INSTANCE.init(game, APP_ID, "game-key-fedcba9876543210");
        share(ShareAction.WX, "/sdcard/shot.jpg");

        // the placeholder key RogueOneSDKActivity passes is shorter than 16 characters
        OneShareAPI.INSTANCE.init(game, APP_ID, "YOUR_APP_KEY");
        share(ShareAction.SINA, "/sdcard/shot.jpg");

        // Each bad setup fails with the same general share error for its platform, and nothing
        // crashes.
        assertEquals(List.of("failed 3 分享异常！", "failed 0 分享异常！", "failed 2 分享异常！"), results);
    }

    @Test
    public void wechatDownloadsAWebImageBeforeHandingItOn() throws Exception {
        OneShareAPI.INSTANCE.init(game, APP_ID, APP_KEY);
        AccountSdkTestBase.installWeChat(game);
        byte[] image = Files.readAllBytes(new File(imageFile(300, 200)).toPath());
        // Loopback HTTP server on a free port that serves the JPEG bytes at /shot.jpg.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/shot.jpg", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            ActivityController<OneShareActivity> screen = share(ShareAction.WX,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/shot.jpg");
            Intent sent = null;
            // The download runs off the main thread, so the looper is idled every 20 ms, for up to
            // ten seconds, until the intent to WeChat is started.
            for (long end = System.currentTimeMillis() + 10000; sent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                sent = shadowOf(screen.get()).getNextStartedActivity();
            }
            // A WX share is sent with scene 0.
            assertEquals(0, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            // A downloaded image is sent as bytes, not as a path, and keeps its full width of 300.
            byte[] sentImage = sent.getByteArrayExtra("_wximageobject_imageData");
            Bitmap decoded = BitmapFactory.decodeByteArray(sentImage, 0, sentImage.length);
            assertEquals(300, decoded.getWidth());
            // For WX, destroying the screen is what reports success.
            screen.destroy();
            assertEquals(List.of("succeed 0"), results);
        } finally {
            server.stop(0);
        }
    }
}
