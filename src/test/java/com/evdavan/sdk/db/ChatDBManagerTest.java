/*
 * Exercises the per-account chat storage: sessions, chat messages and system sessions are saved
 * and read back for one account and are not seen from another. The checks cover the DAO's filters
 * on sent state, type, age and session. Each test nulls the manager's singleton and takes a fresh
 * one, so databases written by earlier tests are reopened from their files. Sessions and system
 * sessions are parsed from JSON with Gson, as a server would send them.
 */
package com.evdavan.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.manager.ComponentHub;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatDBManagerTest {

    /**
     * One day in milliseconds, 86,400,000, used to place message times relative to now.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private Context context;
    private ChatDBManager db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The manager is a process-wide singleton holding the previous test's databases.
        Field field = ChatDBManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        db = ChatDBManager.getInstance(context);
    }

    private static Account account(long userId) {
        Account account = new Account();
        account.setUserId(userId);
        return account;
    }

    /**
     * Builds a session by parsing JSON, so only sessionId and toUserName are set; session 7 gets
     * the name u7.
     */
    private static Session session(long sessionId) {
        return new Gson().fromJson("{\"sessionId\":" + sessionId + ",\"toUserName\":\"u" + sessionId + "\"}", Session.class);
    }

    /**
     * Builds a message whose content is m followed by its id, so message 10 has content m10; in
     * the cases below state 1 marks a sent message and 0 a received one.
     */
    private static Message message(long id, long sessionId, int type, int state, long time) {
        Message message = new Message();
        message.setMessageId(id);
        message.setSessionId(sessionId);
        message.setType(type);
        message.setState(state);
        message.setTime(time);
        message.setContent("m" + id);
        return message;
    }

    @Test
    public void keepsSessionsAndMessagesPerAccountWithTheDaoFilters() {
        Account me = account(1001);
        Session session = session(7);
        // Saving one message creates session 7 for account 1001 and makes this message the
        // session's last message.
        Message last = message(1, 7, 0, 0, System.currentTimeMillis());
        assertTrue(db.saveMessage(me, session, last));

        List<Session> sessions = db.getSessionList(me);
        assertEquals(1, sessions.size());
        assertEquals("m1", sessions.get(0).getLastMessage().getContent());
        // Another account sees no sessions, because data is kept per account.
        assertTrue(db.getSessionList(account(2002)).isEmpty());

        long now = System.currentTimeMillis();
        db.addMessages(me, Arrays.asList(
                message(10, 7, 0, 1, now - DAY),        // sent, this week
                message(11, 7, 0, 1, now - 8 * DAY),    // sent, older than 7 days
                message(12, 7, 0, 0, now - DAY),        // received
                message(13, 7, 1, 0, now - DAY),        // type 1
                message(14, 7, 1, 1, now - DAY),        // sent, type 1
                message(15, 8, 0, 1, now - DAY),        // other session
                message(9, 7, 0, 0, now - 2 * DAY)));   // received earlier

        // Of the seven messages only 10 is a sent, type 0 message of session 7 from the last seven
        // days: 11 is eight days old, 14 is type 1, 15 belongs to session 8 and the rest are
        // received.
        List<Message> sent = db.getRecentSentMessages(me, session);
        assertEquals(Arrays.asList(10L), ids(sent));
        // History leaves out sent messages and type 1, oldest first.
        assertEquals(Arrays.asList(9L, 12L), ids(db.getMessagesBefore(me, session, 0)));
        // With message 12 as the bound only the earlier message 9 is left.
        assertEquals(Arrays.asList(9L), ids(db.getMessagesBefore(me, session, 12)));
        assertTrue(db.deleteSessionMessages(me, session));
        // An account with nothing stored for the session gets false.
        assertFalse(db.deleteSessionMessages(account(2002), session));

        // Saving the server's session list drops sessions (and their messages) it no longer has.
        db.saveSessions(me, Arrays.asList(session(8)));
        // Session 7 is missing from the server's list, so it is removed and only 8 remains.
        assertEquals(1, db.getSessionList(me).size());
        assertEquals(8, db.getSessionList(me).get(0).getSessionId());
        // The removed session's messages are gone too, so the history for session 7 is empty.
        assertTrue(db.getMessagesBefore(me, session, 0).isEmpty());
    }

    /**
     * Collects message ids in list order so that whole sequences can be compared with
     * assertEquals.
     */
    private static List<Long> ids(List<Message> messages) {
        Long[] ids = new Long[messages.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = messages.get(i).getMessageId();
        }
        return Arrays.asList(ids);
    }

    @Test
    public void systemSessionsKeepTheirLastMessageAndNewFlag() {
        Account me = account(3003);
        String json = "[{\"sessionId\":2,\"sysMessageList\":[{\"messageId\":50,\"type\":2,\"createTime\":2000},"
                + "{\"messageId\":49,\"type\":2,\"createTime\":1000}]},"
                + "{\"sessionId\":1,\"sysMessageList\":[{\"messageId\":60,\"type\":1,\"createTime\":3000}]}]";
        List<SystemSession> sessions = new Gson().fromJson(json, new TypeToken<List<SystemSession>>() {}.getType());
        db.saveSystemSessions(me, sessions);

        // The stored id for each system session is its newest message: 50, with time 2000, rather
        // than 49, with time 1000. Session 3 was never saved and gives 0.
        assertEquals(50, db.getSystemMessageId(me, 2));
        assertEquals(60, db.getSystemMessageId(me, 1));
        assertEquals(0, db.getSystemMessageId(me, 3));
        // Saving new system messages sets the unread flag kept by the message manager.
        assertTrue(ComponentHub.getInstance().getMessageManager().isSystemUnread(context));
        // Newest last message first.
        List<SystemSession> stored = db.getSystemSessionList(me);
        // Session 1 comes first because the time of its last message, 3000, is later than session
        // 2's, 2000.
        assertEquals(1, stored.get(0).getSessionId());
        assertTrue(stored.get(0).isHasNewMessage());
        // Both messages of session 2 were stored, not just its last one.
        assertEquals(2, db.getSystemMessages(me, stored.get(1)).size());

        // The same single message synced again while still unread keeps the session new.
        ComponentHub.getInstance().getMessageManager().setSystemUnread(context, false);
        List<SystemSession> again = new Gson().fromJson(
                "[{\"sessionId\":1,\"sysMessageList\":[{\"messageId\":60,\"type\":1,\"createTime\":3000}]}]",
                new TypeToken<List<SystemSession>>() {}.getType());
        // The flag was cleared by hand just before, so the check below shows that this second save
        // sets it again rather than leaving it over from the first save.
        db.saveSystemSessions(me, again);
        assertTrue(ComponentHub.getInstance().getMessageManager().isSystemUnread(context));
        assertTrue(db.getSystemSessionList(me).get(0).isHasNewMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anAccountWhoseHelperWasCollectedStillReadsItsOwnDatabase() throws Exception {
        Account me = account(4004);
        assertTrue(db.saveMessage(me, session(7), message(1, 7, 0, 0, System.currentTimeMillis())));
        // Reading as account 5005 makes it the account opened last, so the helper for 4004 is held
        // only weakly.
        assertTrue(db.getSessionList(account(5005)).isEmpty());
        // The collector clears the weakly held helper of the account not opened last.
        Field field = ChatDBManager.class.getDeclaredField("helperMap");
        field.setAccessible(true);
        ((Map<String, WeakReference<?>>) field.get(db)).get(ChatDbNames.getDbName(4004)).clear();
        // The reference is cleared, yet the manager still finds the session of 4004, so it reopens
        // that account's database under the same name.
        assertEquals(1, db.getSessionList(me).size());
    }
}
