package com.evdavan.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private StubServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void fetchesAHeadOnceThenServesItFromTheCache() throws Exception {
        Bitmap head = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        head.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        final AtomicInteger hits = new AtomicInteger();
        server = new StubServer();
        server.handle("/head.png", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        });
        String url = server.start() + "/head.png";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView first = new ImageView(activity);

        ImageLoader.getInstance(activity).showHead(first, url);
        // setImageBitmap(null) leaves an empty BitmapDrawable until the head arrives
        for (int i = 0; i < 300 && ((BitmapDrawable) first.getDrawable()).getBitmap() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(((BitmapDrawable) first.getDrawable()).getBitmap());

        ImageView second = new ImageView(activity);
        ImageLoader.getInstance(activity).showHead(second, url);
        assertNotNull(((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(1, hits.get());
    }
}
