/*
 * Tests that UploadEventService keeps stored events when sending them fails and removes them once
 * the send succeeds. Two events are saved through the platform, then onHandleIntent is called
 * directly twice, first with the client-log host on a closed port and then on the test server, and
 * the database is counted after each call.
 */
package com.tortatix.dfga.sdk.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.dfga.sdk.DfgaTestServer;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadEventServiceTest {

    private DfgaTestServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new DfgaTestServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int savedCount(String eventKey) {
        int n = 0;
        // Counts rows with the given key among those getTopEvents(1000L) returns.
        for (Event e : DBManager.getInstance(activity).getTopEvents(1000L)) {
            n += eventKey.equals(e.getEventKey()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void eventsAreKeptWhenTheUploadFailsAndDeletedAfterItSucceeds() throws Exception {
        DfgaPlatform.getInstance().initAppInfo(activity, 6, 3001, 23, "1.0", AccessType.MAIN_LAND);
        DfgaPlatform.getInstance().uploadEvent(activity, 6, "keepMe", null);
        DfgaPlatform.getInstance().uploadEvent(activity, 6, "keepMe", null);
        // Waits for both rows and for the device record before the service runs.
        DfgaTestServer.await(() -> savedCount("keepMe") == 2 && DBManager.getInstance(activity).getFirstDevice() != null);

        // create only builds the service; onHandleIntent is then called by hand, so each upload
        // runs on the test thread and finishes before the count.
        UploadEventService service = Robolectric.buildService(UploadEventService.class).create().get();
        // The host property changes after the service is created, so the test expects it to be
        // read at upload time.
        System.setProperty("dfga.clientlog.host", DfgaTestServer.deadUrl(""));
        service.onHandleIntent(new Intent(UploadEventService.ACTION_CLIENT_LOG_UPLOAD));
        assertEquals(2, savedCount("keepMe"));

        System.setProperty("dfga.clientlog.host", server.base + "/dfga");
        service.onHandleIntent(new Intent(UploadEventService.ACTION_CLIENT_LOG_UPLOAD));
        assertEquals(0, savedCount("keepMe"));
        int sent = 0;
        // Client-log uploads land under /dfga/rc, below the restored host.
        for (com.google.gson.JsonObject e : server.received("/dfga/rc")) {
            sent += "keepMe".equals(e.get("eventKey").getAsString()) ? 1 : 0;
        }
        assertEquals(2, sent);
    }
}
