/*
 * Runs a local HTTP server for the tests and redirects the analytics address system properties to
 * paths under it. Tests read what the server recorded through its /dfga/admin endpoints, via admin
 * and received, and poll for asynchronous results with await; deadUrl supplies addresses for
 * failure cases.
 */
package com.tortatix.dfga.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stand-in server and points the analytics address settings at it. */
public final class DfgaTestServer {

    public final StubServer server;
    public final String base;

    public DfgaTestServer() throws Exception {
        server = new StubServer();
        // start returns the base URL, which prefixes every address below.
        base = server.start();
        String dfga = base + "/dfga";
        // System properties are process-wide, so each new instance overwrites the addresses left
        // by an earlier test, and a test that changes one must do so after construction.
        System.setProperty("dfga.clientlog.host", dfga);
        System.setProperty("dfga.monitorlog.host", dfga + "/monitor");
        System.setProperty("dfga.checklog.host", dfga + "/check");
        // Each url1/url2 pair maps to two distinct paths, which lets a test see which of the two a
        // send reached.
        System.setProperty("dfga.cdn.url1", dfga + "/cdn1/rcwarn");
        System.setProperty("dfga.cdn.url2", dfga + "/cdn2/rcwarn");
        System.setProperty("dfga.netfail.url1", dfga + "/netfail1/rcwarn");
        System.setProperty("dfga.netfail.url2", dfga + "/netfail2/rcwarn");
        System.setProperty("dfga.gamelogin.url1", dfga + "/gamelogin1/rcwarn");
        System.setProperty("dfga.gamelogin.url2", dfga + "/gamelogin2/rcwarn");
        System.setProperty("dfga.ops.host", dfga + "/ops");
    }

    public void stop() {
        server.stop();
    }

    /** A loopback address on which nothing listens. */
    public static String deadUrl(String path) throws Exception {
        // Port 0 makes the OS pick a free loopback port; closing the socket releases it, so the
        // returned URL names a port with no listener when it is returned.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        return "http://127.0.0.1:" + port + path;
    }

    public String admin(String pathAndQuery, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/dfga/admin" + pathAndQuery).openConnection();
        if (body != null) {
            // setDoOutput makes HttpURLConnection send the body as a POST; without a body the
            // request stays a GET.
            c.setDoOutput(true);
            OutputStream os = c.getOutputStream();
            os.write(body.getBytes(StandardCharsets.UTF_8));
            os.close();
        }
        // getInputStream throws on an error status, so a failing admin call fails the test.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Events that arrived at the given path (e.g. /dfga/rc). */
    public List<JsonObject> received(String path) throws Exception {
        List<JsonObject> events = new ArrayList<>();
        // The /received listing is a JSON array of batches, each with a path and an events array;
        // the events of all matching batches are flattened in order, and each call fetches the
        // listing again.
        JsonArray batches = JsonParser.parseString(admin("/received", null)).getAsJsonArray();
        for (JsonElement b : batches) {
            if (b.getAsJsonObject().get("path").getAsString().equals(path)) {
                for (JsonElement e : b.getAsJsonObject().getAsJsonArray("events")) {
                    events.add(e.getAsJsonObject());
                }
            }
        }
        return events;
    }

    /** Runs the main looper and waits (up to 15 s) until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs any work posted to the main looper, so callbacks queued there fire before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The 50 ms pause gives background threads time, which caps the loop at roughly 300
            // checks before the deadline.
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }
}
