/*
 * Robolectric tests that drive the analytics platform singleton against a local HTTP server and
 * check what reaches that server or the local event database. Each test first builds a fresh
 * DfgaTestServer, which points the address system properties at it; most then call initAppInfo
 * before reporting events. Results arrive asynchronously, so assertions wait in
 * DfgaTestServer.await, which also idles the main looper. The helper saved filters stored rows by
 * event key, and the server's received list is queried by request path.
 */
package com.tortatix.dfga.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.manager.ClientLogConfigManager;
import com.tortatix.dfga.sdk.manager.PreferencesTools;
import com.tortatix.dfga.sdk.net.DfgaHttpEngine;
import com.tortatix.dfga.sdk.receiver.DfgaReceiver;
import com.tortatix.dfga.sdk.service.UploadEventService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DfgaPlatformTest {

    private DfgaTestServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Built first in every test, so each test gets a new port and the address properties are
        // set before any platform call reads them.
        server = new DfgaTestServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<Event> saved(String eventKey) {
        List<Event> result = new ArrayList<>();
        // Re-reads the local database on every call, so polling it inside await sees rows saved
        // later; rows are matched on the exact event key.
        for (Event e : DBManager.getInstance(activity).getTopEvents(1000L)) {
            if (eventKey.equals(e.getEventKey())) {
                result.add(e);
            }
        }
        return result;
    }

    @Test
    public void netErrorGoesToTheSecondUrlWhenTheFirstFails() throws Exception {
        // Only url1 is replaced, with a closed loopback port, so the send there fails and the
        // event is expected to arrive at netfail2, which the constructor still points at this
        // server.
        System.setProperty("dfga.netfail.url1", DfgaTestServer.deadUrl("/rcwarn"));
        DfgaPlatform.getInstance().initAppInfo(activity, 5, 2001, 23, "1.0", AccessType.MAIN_LAND);
        HashMap<String, String> hint = new HashMap<>();
        hint.put("api", "login");
        DfgaPlatform.getInstance().uploadNetError(activity, 5, "http://127.0.0.1:1/login", "500", "timeout",
                "Volley-OneSdk", "1.0.0", hint);

        DfgaTestServer.await(() -> !server.received("/dfga/netfail2/rcwarn").isEmpty());
        JsonObject event = server.received("/dfga/netfail2/rcwarn").get(0);
        assertEquals("NetError", event.get("eventKey").getAsString());
        assertTrue(event.get("netw").getAsString().contains("\"nec\":\"timeout\""));
        // The hint map is expected to arrive as JSON text inside the event, so api=login reads
        // back as {"api":"login"}.
        assertEquals("{\"api\":\"login\"}", event.get("hint").getAsString());
    }

    @Test
    public void netCorrectAndGameLoginEventsAreSavedOrSent() throws Exception {
        DfgaPlatform.getInstance().initAppInfo(activity, 5, 2001, 23, "1.0", AccessType.MAIN_LAND);
        DfgaPlatform.getInstance().uploadNetCorrect(activity, 5, server.base + "/api", "200", 35, null);
        DfgaPlatform.getInstance().gameLoginCorrect(activity, "127.0.0.1:7000");
        // The scheme is stripped because gameLoginError takes a host:port, like the login call
        // above.
        String closed = DfgaTestServer.deadUrl("").substring("http://".length());
        DfgaPlatform.getInstance().gameLoginError(activity, closed, "1001", "refused");

        // Both conditions must hold in the same poll; the device row is also awaited before the
        // upload service runs at the end.
        DfgaTestServer.await(() -> saved("NetCorrect").size() >= 2 && DBManager.getInstance(activity).getFirstDevice() != null);
        boolean loginUrl = false;
        for (Event e : saved("NetCorrect")) {
            loginUrl |= e.getNetw().contains("http://127.0.0.1:7000/2001/login");
        }
        assertTrue(loginUrl);

        DfgaTestServer.await(() -> !server.received("/dfga/gamelogin1/rcwarn").isEmpty());
        JsonObject error = server.received("/dfga/gamelogin1/rcwarn").get(0);
        assertEquals("NetError", error.get("eventKey").getAsString());
        // The failed login reaches gamelogin1 directly, with a hint that starts with the telnet
        // target.
        assertTrue(error.get("hint").getAsString().startsWith("{\"gtel\":\"telnet 127.0.0.1:"));
        assertTrue(error.get("hint").getAsString().contains("timeout"));

        // the upload service sends the saved net events to the first CDN address and deletes them
        Robolectric.buildService(UploadEventService.class,
                new Intent(UploadEventService.ACTION_CLIENT_LOG_UPLOAD)).create().startCommand(0, 1);
        // Both must hold in one poll, so a send without the delete, or a delete without the send,
        // still ends in the 15 s timeout.
        DfgaTestServer.await(() -> server.received("/dfga/cdn1/rcwarn").size() >= 2 && saved("NetCorrect").isEmpty());
    }

    @Test
    public void anErrorStatusWithoutBodyGivesAnEmptyResult() throws Exception {
        // Registers a handler on the underlying StubServer for this test only.
        server.server.handle("/nobody", ex -> {
            // A length of -1 sends the headers with no body, so execute meets a 404 with an empty
            // stream and is expected to return the empty string rather than throw.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        assertEquals("", new DfgaHttpEngine(server.base + "/nobody", DfgaHttpEngine.HttpMethod.GET).execute());
    }

    @Test
    public void aMultipartPostSendsItsFileAfterItsFields() throws Exception {
        File log = File.createTempFile("crash", ".log");
        Files.write(log.toPath(), "crash at 12:00".getBytes(StandardCharsets.UTF_8));
        server.server.handle("/upload", ex -> {
            // Echoes the raw request body back, so the string execute returns is exactly the
            // multipart payload the engine wrote.
            byte[] body = ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        String sent = new DfgaHttpEngine(server.base + "/upload", DfgaHttpEngine.HttpMethod.POST)
                .addFormDataPart("appId", "5").addMultipartFile("log", log.getPath()).execute();
        // A part header ends in a blank CRLF line before its value, and the value 5 is followed by
        // CRLF.
        assertTrue(sent.contains("name=\"appId\"\r\n\r\n5\r\n"));
        // The file part carries the temp file's own name and the octet-stream type, and its bytes
        // are followed by CRLF and the start of the next boundary line.
        assertTrue(sent.contains("name=\"log\"; filename=\"" + log.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\ncrash at 12:00\r\n--"));
    }

    @Test
    public void gameLoginErrorReportsTheUrlOfTheFirstOfSeveralServers() throws Exception {
        DfgaPlatform.getInstance().initAppInfo(activity, 5, 2001, 23, "1.0", AccessType.MAIN_LAND);
        String first = DfgaTestServer.deadUrl("").substring("http://".length());
        String second = DfgaTestServer.deadUrl("").substring("http://".length());
        // Two closed loopback ports joined by a comma form the server list; neither answers, and
        // the report is expected to name the first.
        DfgaPlatform.getInstance().gameLoginError(activity, first + "," + second, "1001", "refused");

        DfgaTestServer.await(() -> !server.received("/dfga/gamelogin1/rcwarn").isEmpty());
        // netw arrives as a JSON string inside the event, so it is parsed again to read its url
        // field.
        JsonObject netw = JsonParser.parseString(server.received("/dfga/gamelogin1/rcwarn").get(0)
                .get("netw").getAsString()).getAsJsonObject();
        assertEquals("http://" + first + "/2001/login", netw.get("url").getAsString());
    }

    @Test
    public void packageAddedAndRemovedBecomeEvents() throws Exception {
        DfgaPlatform.getInstance().initAppInfo(activity, 5, 2001, 23, "1.0", AccessType.MAIN_LAND);
        // the receiver that initAppInfo registers once per process
        DfgaReceiver receiver = new DfgaReceiver();
        // Each intent carries its package in a package: URI, which the saved events are expected
        // to report under the app key of their hint.
        receiver.onReceive(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
        receiver.onReceive(activity, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.removed")));

        DfgaTestServer.await(() -> !saved("appIns").isEmpty() && !saved("appUnins").isEmpty());
        assertTrue(saved("appIns").get(0).getHint().contains("\"app\":\"com.example.added\""));
        assertTrue(saved("appUnins").get(0).getHint().contains("\"app\":\"com.example.removed\""));
    }

    @Test
    public void remoteConfigChangesIntervalAndPieceSize() throws Exception {
        // The config for task id 2 is placed on the server before initAppInfo is called with id 2,
        // so it is already there when initialisation runs.
        server.admin("/config?tid=2&interval=120&pieceSize=4", null);
        DfgaPlatform.getInstance().initAppInfo(activity, 2, 2002, 23, "4.3.0", AccessType.MAIN_LAND);

        // Waits on the monitor interval only, then checks the other stored values once it reads
        // 120.
        DfgaTestServer.await(() -> PreferencesTools.getMonitorLogIntervalTime(activity) == 120);
        assertEquals(120, PreferencesTools.getClientLogIntervalTime(activity));
        assertEquals(20, PreferencesTools.getClientLogUpdatePiece(activity));
        assertEquals(20, PreferencesTools.getMonitorLogUpdatePiece(activity));
        assertEquals(120, ClientLogConfigManager.INSTANCE.getConfig(activity, 2).getInterval());
    }
}
