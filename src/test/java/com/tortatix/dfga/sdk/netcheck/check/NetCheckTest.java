/*
 * Robolectric tests for the server login check and the update check, run against the local test
 * server. setUp registers task 7 with app id 4001, then uses the admin endpoints to give the task
 * a check URL, map app 4001 to game g7 and set ping results for g7. Results come back through
 * callbacks; tests poll for a nonzero code, and 9000000 is expected for a pass.
 */
package com.tortatix.dfga.sdk.netcheck.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.DfgaTestServer;
import com.tortatix.dfga.sdk.manager.TaskInfoManager;
import com.tortatix.dfga.sdk.task.SaveNetCheckEventTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NetCheckTest {

    private DfgaTestServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new DfgaTestServer();
        context = RuntimeEnvironment.getApplication();
        // Task 7 here must match the task id passed to the controllers below.
        TaskInfoManager.getInstance().putTaskInfo(context, 7, 4001, 23, "1.0");
        server.admin("/sdkconfig?tid=7&sdkName=dfga&checkUrl=" + server.base + "/dfga/check", null);
        server.admin("/game?aid=4001&gameId=g7", null);
        server.admin("/ping?gameId=g7&times=2&droppedOut=20&avgDelay=150&maxDelay=200", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int loginCheck(String serverName) throws Exception {
        // Atomic because the callback may run on a different thread from the polling test.
        final AtomicInteger code = new AtomicInteger();
        new ServerCheckController(context).loginServerCheck(7, serverName, "u1",
                (ctx, taskId, userId, checkUrl, errorCode, detail) -> {
                    code.set(errorCode);
                    // Saving through SaveNetCheckEventTask is what the first test relies on to see
                    // the failure reach the check host.
                    new SaveNetCheckEventTask(ctx, Integer.parseInt(taskId), userId, checkUrl, errorCode, detail).execute();
                });
        // Zero means no result yet, so a callback code of 0 would leave this waiting until the 15
        // s timeout.
        DfgaTestServer.await(() -> code.get() != 0);
        return code.get();
    }

    @Test
    public void loginCheckPassesWhenTheGameServerAnswersAndReportsATelnetFailure() throws Exception {
        // A listening socket with a backlog of 5 accepts the TCP connect even though nothing reads
        // from it; try-with-resources keeps it open only for the up check.
        try (ServerSocket game = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            server.admin("/gameserver?gameId=g7&serverName=up&ipPort=127.0.0.1:" + game.getLocalPort(), null);
            assertEquals(9000000, loginCheck("up"));
        }
        String closed = DfgaTestServer.deadUrl("").substring("http://".length());
        server.admin("/gameserver?gameId=g7&serverName=down&ipPort=" + closed, null);
        // The same check against a closed port is expected to yield 9000006.
        assertEquals(9000006, loginCheck("down"));

        // the failed check is uploaded at once to the check host
        DfgaTestServer.await(() -> !server.received("/dfga/check/rcwarn").isEmpty());
        JsonObject event = server.received("/dfga/check/rcwarn").get(0);
        // The uploaded event is expected to have type 3 and to carry the code 9000006 inside netw.
        assertEquals("3", event.get("type").getAsString());
        assertTrue(event.get("netw").getAsString().contains("9000006"));
    }

    @Test
    public void updateCheckPassesWhenTheDownloadsMatchTheServersMd5() throws Exception {
        // The admin body becomes the file content, sent as a POST; the check is expected to
        // download both files and compare them with the MD5 the server gives.
        server.admin("/file?gameId=g7&name=a.txt", "first file");
        server.admin("/file?gameId=g7&name=b.txt", "second file");
        final AtomicInteger code = new AtomicInteger();
        new ServerUpdateController(context).updateServerCheck(7, "u1",
                (ctx, taskId, userId, netCode, data) -> code.set(netCode));
        DfgaTestServer.await(() -> code.get() != 0);
        assertEquals(9000000, code.get());
    }
}
