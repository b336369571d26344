/*
 * Stores chat sessions, messages, system sessions and system messages, with each account in its
 * own database file. Every public method starts with openDatabase(account), which picks or builds
 * the helper for that account and repoints the shared database field and the four DAO fields at
 * it. All later steps in that call therefore work on the account opened last. Multi-step writes
 * run inside a SQLite transaction on that shared database and close it through endTransaction in
 * finally. SQL errors are printed and turned into null, false, 0 or an empty list, depending on
 * the method.
 */
package com.evdavan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.manager.ComponentHub;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天数据库管理类
 *
 */
public final class ChatDBManager {

    /**
     * Created lazily under the class lock and kept for the life of the process; getInstance also
     * resets context on each call.
     */
    private static ChatDBManager instance;

    private Context context;
    /**
     * Keyed by database file name, one helper per account. An entry is never removed, and a
     * cleared referent is replaced by a new helper.
     */
    private Map<String, WeakReference<ChatDBHelper>> helperMap = new HashMap<>();
    /**
     * Points at the database of the account opened most recently; transaction begin and end both
     * go through this field.
     */
    private SQLiteDatabase database;

    /**
     * These four DAOs are rebuilt on each openDatabase call around the helper just chosen.
     */
    private SessionDao sessionDao;
    private MessageDao messageDao;
    private SystemSessionDao systemSessionDao;
    private SystemMessageDao systemMessageDao;

    /**
     * 取得实例
     *
     * @return
     */
    public synchronized static ChatDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatDBManager();
        }

        instance.context = context.getApplicationContext();

        return instance;
    }

    /**
     * 打开数据库
     *
     * @throws SQLException
     */
    private synchronized void openDatabase(Account account) throws SQLException {

        // 每个账号对应不同的数据库，按数据库名缓存helper
        String dbName = ChatDbNames.getDbName(account.getUserId());

        // dbName depends only on the user id, so two Account objects with the same id share one
        // helper and one file.
        WeakReference<ChatDBHelper> ref = helperMap.get(dbName);

        ChatDBHelper helper = null;

        // On the first request for this name a helper is built and cached; helper is then
        // non-null, so the lookup below is skipped.
        if (ref == null) {
            helper = new ChatDBHelper(context, dbName);

            ref = new WeakReference<>(helper);

            helperMap.put(dbName, ref);
        }

        if (helper == null) {
            // If the referent was cleared, a new helper is created for this account.
            helper = ref.get();
            if (helper == null) {
                helper = new ChatDBHelper(context, dbName);
                helperMap.put(dbName, new WeakReference<>(helper));
            }
        }

        if (helper != null) {
            // getWritableDatabase returns the helper's open database, creating the file and tables
            // on first use.
            database = helper.getWritableDatabase();

            sessionDao = new SessionDao(helper);
            messageDao = new MessageDao(helper);
            systemSessionDao = new SystemSessionDao(helper);
            systemMessageDao = new SystemMessageDao(helper);
        }
    }

    /**
     * 保存单个会话，如果本地已经有此会话数据就只更新，其他情况一律新增
     *
     * @param account
     * @param session
     */
    public void saveSession(Account account, Session session) {

        if (account != null && session != null) {
            try {
                openDatabase(account);

                database.beginTransaction();

                // The stored row with the same session id is read inside the transaction, before
                // the save overwrites it.
                Session oldSession = sessionDao.getSession(session.getSessionId());

                if (oldSession != null) {

                    // 如果老的会话存在，则将老会话置顶信息赋值给新的会话，然后使用新会话更新这个会话
                    session.setTop(oldSession.isTop());
                    session.setTopTime(oldSession.getTopTime());
                }

                // Without a stored row, the incoming top flag and top time are saved as given.
                sessionDao.saveSession(session);

                // Commits once the save returns; only an exception leads to a rollback.
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                endTransaction();
            }
        }
    }

    /**
     * 保存会话列表，如果本地已经有此会话数据就只更新，其他情况一律只新增
     *
     * @param account
     * @param sessions
     */
    public void saveSessions(Account account, List<Session> sessions) {
        // A null list is ignored; every session in the list counts as still present on the server.
        if (account != null && sessions != null) {
            try {
                openDatabase(account);

                database.beginTransaction();

                // 服务端返回的所有会话id列表
                List<Long> sessionIds = new ArrayList<>();
                for (Session session : sessions) {
                    // Top flag and top time are copied from the stored row before the deletes
                    // below can remove it.
                    Session oldSession = sessionDao.getSession(session.getSessionId());
                    if (oldSession != null) {
                        session.setTop(oldSession.isTop());
                        session.setTopTime(oldSession.getTopTime());
                    }
                    sessionIds.add(session.getSessionId());
                }

                // 先删除服务端不存在的会话中的消息
                messageDao.deleteMessagesNotIn(sessionIds);

                // 再删除服务端不存在的会话
                sessionDao.deleteSessionsNotIn(sessionIds);

                // 更新会话
                for (Session session : sessions) {
                    // Every listed session is saved after the deletes, so the listed sessions
                    // remain and all others, with their messages, are gone. Example: stored ids 1,
                    // 2, 3 and incoming 2, 4 leave sessions 2 and 4.
                    sessionDao.saveSession(session);
                }

                // One commit covers the copied top state, both deletes and all saves; an exception
                // rolls them all back.
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                endTransaction();
            }
        }
    }

    /**
     * 取得会话列表
     *
     * @param account
     * @return
     */
    public List<Session> getSessionList(Account account) {

        List<Session> result = null;

        if (account != null) {
            try {
                openDatabase(account);

                // Null when the account is null or the query fails.
                result = sessionDao.queryAllSessions();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


        return result;
    }

    /**
     * 按标识取得会话列表
     *
     * @param account
     * @return
     */
    public List<Session> getSessionListWithFlags(Account account) {

        List<Session> result = null;

        if (account != null) {
            try {
                openDatabase(account);

                // querySessionsWithFlags decides which sessions are returned; this method only
                // opens the account's database first.
                result = sessionDao.querySessionsWithFlags();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


        return result;
    }

    /**
     * 删除会话
     *
     * @param account
     * @param session
     * @return
     */
    public boolean deleteSession(Account account, Session session) {
        boolean result = false;

        if (account != null && session != null) {

            try {
                openDatabase(account);

                database.beginTransaction();

                // 设置会话没有新消息
                session.setHasNewMessage(false);

                // 保存会话
                sessionDao.saveSession(session);

                // The session is first saved with the new-message flag cleared and then deleted by
                // id. The commit happens only when the delete removed a row, so otherwise the save
                // is rolled back too.
                result = sessionDao.deleteSessionById(session.getSessionId()) > 0;

                if (result) {
                    database.setTransactionSuccessful();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                endTransaction();
            }
        }

        return result;
    }

    /**
     * 保存会话及其最后一条消息
     *
     * @param account
     * @param session
     * @param message
     * @return
     */
    public boolean saveMessage(Account account, Session session, Message message) {

        boolean result = false;

        if (account != null && session != null && message != null) {
            try {
                openDatabase(account);

                database.beginTransaction();

                // 先保存会话
                sessionDao.saveSession(session);

                // The message is stored as its Gson JSON text as the session's last message.
                Gson gson = new Gson();
                // 保存消息
                result = sessionDao.updateLastMessage(session.getSessionId(), gson.toJson(message)) > 0;

                // Commits only when that update changed a row; otherwise the session saved above
                // is rolled back as well.
                if (result) {
                    database.setTransactionSuccessful();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                endTransaction();
            }
        }

        return result;
    }

    /**
     * 结束事务
     */
    private void endTransaction() {
        // 结束事务
        if (database != null) {
            // Does nothing when no database has been opened yet. Otherwise it commits or rolls
            // back the caller's transaction, depending on whether setTransactionSuccessful ran.
            database.endTransaction();
        }
    }

    /**
     * 保存单条消息
     *
     * @param account
     * @param message
     */
    public void addMessage(Account account, Message message) {
        if (account != null && message != null) {
            try {
                openDatabase(account);

                // A single insert-or-update with no transaction around it.
                messageDao.saveMessage(message);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存消息列表
     *
     * @param account
     * @param messages
     */
    public void addMessages(Account account, List<Message> messages) {
        if (account != null && messages != null) {
            try {
                openDatabase(account);

                // Each message is saved on its own without a transaction, so an exception partway
                // through leaves the earlier messages stored.
                for (Message message : messages) {
                    messageDao.saveMessage(message);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断会话中是否有消息
     *
     * @param account
     * @param session
     * @return
     */
    public boolean deleteSessionMessages(Account account, Session session) {

        boolean result = false;

        if (account != null && session != null) {
            try {
                openDatabase(account);

                // Only reads: returns whether the session holds at least one message passing the
                // filters in MessageDao.hasMessages; nothing is deleted.
                result = messageDao.hasMessages(session.getSessionId());

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 取得某条消息之前的20条消息
     *
     * @param account
     * @param session
     * @param messageId
     * @return
     */
    public List<Message> getMessagesBefore(Account account, Session session, long messageId) {
        List<Message> result = null;

        if (account != null && session != null) {
            try {
                openDatabase(account);

                // The DAO returns at most 20 messages older than messageId, newest first.
                result = messageDao.queryMessagesBefore(session.getSessionId(), messageId);

                if (result != null) {
                    // Reordered to ascending message id, so ids returned as 50 down to 31 come
                    // back as 31 up to 50.
                    Collections.sort(result, new Comparator<Message>() {
                        @Override
                        public int compare(Message lhs, Message rhs) {
                            // 升序
                            if (lhs.getMessageId() > rhs.getMessageId()) {
                                return 1;
                            } else if (lhs.getMessageId() < rhs.getMessageId()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 取得一周内发送状态为1的消息列表
     *
     * @param account
     * @param session
     * @return
     */
    public List<Message> getRecentSentMessages(Account account, Session session) {

        List<Message> result = null;

        if (account != null && session != null) {
            try {
                openDatabase(account);

                // Messages with sendState 1 created within the last week, oldest first.
                result = messageDao.queryRecentSentMessages(session.getSessionId());

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 删除某条消息
     *
     * @param account
     * @param message
     */
    public void deleteMessage(Account account, Message message) {

        if (account != null && message != null) {
            try {
                openDatabase(account);

                // Deletes by message id only; the number of removed rows is discarded.
                messageDao.deleteMessageById(message.getMessageId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存系统消息会话列表
     *
     * @param account
     * @param sessions
     */
    public void saveSystemSessions(Account account, List<SystemSession> sessions) {

        // Sessions whose message list is null or empty are skipped entirely and never saved.
        if (account != null && sessions != null) {

            try {
                openDatabase(account);

                database.beginTransaction();

                boolean hasNewMessage = false;
                for (SystemSession session : sessions) {

                    List<SystemMessage> messages = session.getSysMessageList();

                    if (messages != null && !messages.isEmpty()) {
                        // 判断是否有未读标识
                        SystemSession oldSession = getSystemSession(account, session.getSessionId());
                        // getSystemSession reopens the same account's database inside this
                        // transaction, and a failed lookup returns null, which counts as a new
                        // session. More than one fetched message sets the flag as well; for
                        // example, 3 messages always set it.
                        if (oldSession == null || messages.size() > 1) {
                            // 如果系统消息会话是新的或者拉取的消息条数多于一条，则设置有新消息
                            session.setHasNewMessage(true);

                        } else if (messages.size() == 1) {
                            // 如果是一条消息，则看这条消息在不在本地数据库里，如果不在，则设置有新消息
                            SystemMessage oldMessage = getSystemMessage(account, messages.get(0).getMessageId());
                            // With exactly one message, an id not yet stored sets the flag. A
                            // stored one sets it only when hasSystemMessages finds messages for
                            // the session; otherwise the flag keeps whatever the incoming session
                            // carried.
                            if (oldMessage == null) {
                                session.setHasNewMessage(true);

                            } else if (hasSystemMessages(account, session)) {
                                session.setHasNewMessage(true);
                            }
                        }

                        // One flagged session is enough to raise the shared unread marker after
                        // the loop.
                        if (session.isHasNewMessage()) {
                            hasNewMessage = true;
                        }

                        // 最后消息放入第一条消息
                        session.setLastMessage(messages.get(0));

                        // The session is saved before its messages, carrying the flag decided
                        // above and the first fetched message as its last message.
                        systemSessionDao.saveSystemSession(session);

                        for (SystemMessage msg : messages) {
                            // Each message is tied to this session id before saving and is marked
                            // unread only when the session was flagged.
                            msg.setSessionId(session.getSessionId());

                            // 会话有新消息时，将消息做标识
                            if (session.isHasNewMessage()) {
                                msg.markUnread();
                            }

                            systemMessageDao.saveSystemMessage(msg);
                        }
                    }
                }

                // The marker is set through ComponentHub before the commit, and only when some
                // session was flagged.
                if (hasNewMessage) {
                    // 如果有新消息，则保存未读系统消息标识
                    ComponentHub.getInstance().getMessageManager().setSystemUnread(context, true);
                }

                // Commits all sessions and messages together; an exception rolls the whole list
                // back.
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                endTransaction();
            }
        }
    }

    /**
     * 取得系统消息会话
     *
     * @param account
     * @param type
     * @return
     */
    private SystemSession getSystemSession(Account account, long type) {

        SystemSession result = null;

        if (account != null) {
            try {
                openDatabase(account);

                // Looks the session up by the given id; null on no match or on failure.
                result = systemSessionDao.getSystemSession(type);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * 取得系统消息
     *
     * @param account
     * @param messageId
     * @return
     */
    private SystemMessage getSystemMessage(Account account, long messageId) {

        SystemMessage result = null;

        if (account != null) {
            try {
                openDatabase(account);

                // Looks the message up by id; null on no match or on failure.
                result = systemMessageDao.getSystemMessage(messageId);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * 取得系统消息会话列表
     *
     * @param account
     * @return
     */
    public List<SystemSession> getSystemSessionList(Account account) {
        // Starts as an empty list, so a null account or a failure before the assignment below
        // returns an empty list rather than null.
        List<SystemSession> result = new ArrayList<SystemSession>();

        if (account != null) {
            try {
                openDatabase(account);

                result = systemSessionDao.getAllSystemSessions();

                if (result != null) {
                    // Sessions are ordered by last-message create time, newest first, and those
                    // without a last message go last. Example: times 100, 300 and none sort as
                    // 300, 100, none.
                    Collections.sort(result, new Comparator<SystemSession>() {
                        @Override
                        public int compare(SystemSession session1, SystemSession session2) {
                            // 如果消息时间为null，则排序到最后
                            SystemMessage message1 = session1.getLastMessage();
                            SystemMessage message2 = session2.getLastMessage();
                            if (message1 == null && message2 == null) {
                                return 0;
                            } else if (message1 == null) {
                                return 1;
                            } else if (message2 == null) {
                                return -1;
                            } else if (message1.getCreateTime() < message2.getCreateTime()) {
                                // 保证新消息排在前面
                                return 1;
                            } else if (message1.getCreateTime() > message2.getCreateTime()) {
                                return -1;
                            }

                            return 0;
                        }
                    });
                } else {
                    // A null DAO result is replaced by an empty list.
                    result = new ArrayList<SystemSession>();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * 取得系统消息列表中某条会话最后消息的id
     *
     * @param account
     * @param type
     * @return
     */
    public long getSystemMessageId(Account account, int type) {

        long result = 0;

        if (account != null) {
            try {
                openDatabase(account);

                // Yields the last message's id for that type, or 0 when there is none, the account
                // is null or the lookup fails.
                SystemMessage message = systemSessionDao.getSystemMessageByType(type);

                if (message != null) {
                    result = message.getMessageId();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 清除系统会话
     *
     * @param account
     * @param sysSession
     * @return
     */
    public boolean clearSystemSession(Account account, SystemSession sysSession) {

        boolean result = false;

        if (account != null && sysSession != null) {

            try {
                openDatabase(account);

                database.beginTransaction();

                // 设置没有新消息
                sysSession.setHasNewMessage(false);
                // The session is saved with the new-message flag cleared before it is deleted.
                systemSessionDao.saveSystemSession(sysSession);

                // 删除会话
                result = systemSessionDao.deleteSystemSession(sysSession.getSessionId()) > 0;

                // Unlike deleteSession, this commits whether or not the delete removed a row;
                // result reports only the delete.
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                endTransaction();
            }
        }

        return result;
    }

    /**
     * 删除系统消息
     *
     * @param account
     * @param sysSession
     * @return
     */
    public boolean deleteSystemMessages(Account account, SystemSession sysSession) {

        boolean result = false;

        // Deletes every system message of the session without a transaction; true when at least
        // one row was removed.
        if (account != null && sysSession != null) {
            try {
                openDatabase(account);

                // 删除系统消息
                result = systemMessageDao.deleteSystemMessagesBySession(sysSession.getSessionId()) > 0;

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 取得系统消息列表
     *
     * @param account
     * @param sysSession
     * @return
     */
    public List<SystemMessage> getSystemMessages(Account account, SystemSession sysSession) {
        List<SystemMessage> result = null;

        if (account != null && sysSession != null) {
            try {
                openDatabase(account);

                // Null for a null account or session, or on failure.
                result = systemMessageDao.getSystemMessages(sysSession.getSessionId());

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 判断是否有系统消息
     *
     * @param account
     * @param sysSession
     * @return
     */
    private boolean hasSystemMessages(Account account, SystemSession sysSession) {
        boolean result = false;

        if (account != null && sysSession != null) {
            try {
                openDatabase(account);

                // saveSystemSessions uses this to decide whether a single already-stored message
                // still marks the session as new.
                result = systemMessageDao.hasSystemMessages(sysSession.getSessionId());

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
