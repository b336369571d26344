/*
 * Robolectric test of the analytics path from end to end. Logging one event must schedule the
 * upload alarm and store the event and a device record in the local database. Running the upload
 * service by hand must then deliver the event to a local DfgaTestServer. The server is created
 * before each test and stopped after it, so every test posts to a fresh one.
 */
package com.brimemex.onesdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.brimemex.onesdk.onesdkcore.framework.OneSDKDevFacade;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKContext;
import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.DfgaTestServer;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.service.UploadEventService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneSDKAnalyticsAPITest {

    private DfgaTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new DfgaTestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logEventIsSavedAndTheUploadServiceSendsItToTheServer() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OneSDKContext.setGameActivity(activity);
        // The app id set here on the shared facade is the "1001" that the uploaded event must
        // carry at the end.
        OneSDKDevFacade.INSTANCE.setAppId(1001);
        OneSDKDevFacade.INSTANCE.setChannelId(23);

        HashMap<String, String> params = new HashMap<>();
        params.put("level", "7");
        OneSDKAnalyticsAPI.getInstance(activity).logEvent("levelUp", params);

        // Robolectric records alarms instead of firing them, so the test checks the pending intent
        // of the next scheduled alarm for the upload action.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(UploadEventService.ACTION_CLIENT_AND_MONITOR_LOG_UPLOAD,
                shadowOf(alarm.operation).getSavedIntent().getAction());
        // The event is stored asynchronously, so the test waits until a device row and at least
        // one event are in the database before it uploads.
        DfgaTestServer.await(() -> DBManager.getInstance(activity).getFirstDevice() != null
                && DBManager.getInstance(activity).getEventSize() > 0);

        // The recorded alarm never runs, so the service is created and given one start command
        // with the same action.
        Robolectric.buildService(UploadEventService.class,
                new Intent(UploadEventService.ACTION_CLIENT_AND_MONITOR_LOG_UPLOAD)).create().startCommand(0, 1);
        DfgaTestServer.await(() -> !server.received("/dfga/rc").isEmpty());

        List<JsonObject> events = server.received("/dfga/rc");
        // The newest body received on the path is the one checked.
        JsonObject event = events.get(events.size() - 1);
        assertEquals("levelUp", event.get("eventKey").getAsString());
        assertEquals("3", event.get("taskId").getAsString());
        assertEquals("1001", event.get("appId").getAsString());
        assertTrue(event.get("hint").getAsString().contains("\"level\":\"7\""));
    }
}
