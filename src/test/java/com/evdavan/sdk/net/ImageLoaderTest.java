/*
 * Checks ImageLoader against a local StubServer. showHead must fetch a head picture once and then
 * serve it from its cache. downloadImage must report a body that is not an image with the
 * save-failed toast and leave the album directory empty. Both tests start asynchronous loads, then
 * sleep and idle the main looper until the result shows up or about three seconds pass.
 */
package com.evdavan.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.evdavan.pay.file.DbPathProvider;
import com.evdavan.sdk.resource.ResourceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * Created and started inside each test, and stopped after it if a test got as far as creating
     * it.
     */
    private StubServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void fetchesAHeadOnceThenServesItFromTheCache() throws Exception {
        // A real 8×8 PNG is encoded in memory so the handler serves bytes the decoder accepts.
        Bitmap head = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        head.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // Counts requests to /head.png; the cache check at the end expects exactly one.
        final AtomicInteger hits = new AtomicInteger();
        server = new StubServer();
        server.handle("/head.png", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        });
        // start() yields the server's base address, to which the path is appended.
        String url = server.start() + "/head.png";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView first = new ImageView(activity);

        // showHead returns before the picture arrives; the loop below runs at most 300 times with
        // 10 ms sleeps and idles the main looper so the posted bitmap gets applied.
        ImageLoader.getInstance(activity).showHead(first, url);
        // setImageBitmap(null) leaves an empty BitmapDrawable until the head arrives
        for (int i = 0; i < 300 && ((BitmapDrawable) first.getDrawable()).getBitmap() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(((BitmapDrawable) first.getDrawable()).getBitmap());

        ImageView second = new ImageView(activity);
        // There is no polling here: the second view gets its bitmap at once and the hit count
        // stays at 1, so the bitmap came from the cache.
        ImageLoader.getInstance(activity).showHead(second, url);
        assertNotNull(((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(1, hits.get());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // legacy graphics decodes any bytes
    public void aPictureThatIsNoImageIsReportedUnsavedAndAFailedCopyLeavesNoFile() throws Exception {
        // The plain-text body is served at a JPEG path, so decoding fails after a successful
        // download.
        final byte[] text = "not a picture".getBytes("UTF-8");
        server = new StubServer();
        server.handle("/pic.jpg", ex -> {
            ex.sendResponseHeaders(200, text.length);
            OutputStream out = ex.getResponseBody();
            out.write(text);
            out.close();
        });
        String url = server.start() + "/pic.jpg";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String album = DbPathProvider.getPath(activity);

        ImageLoader.getInstance(activity).downloadImage(url, album);
        String failed = ResourceHelper.getString(activity, "lib_forum_save_pic_failed");
        // The failure shows up only as a toast, looked up by resource name, so the loop waits for
        // that exact text.
        for (int i = 0; i < 300 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        // An empty path and a path to a file that does not exist both return null from
        // copyImageToAlbum.
        assertNull(ImageLoader.getInstance(activity).copyImageToAlbum(""));
        assertNull(ImageLoader.getInstance(activity).copyImageToAlbum(album + "missing.png"));
        // Neither the failed download nor the failed copies left any file in the album directory.
        assertEquals(0, new File(album).list().length);
    }
}
