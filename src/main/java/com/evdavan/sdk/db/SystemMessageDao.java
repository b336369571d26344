/*
 * Stores and reads system messages in the chat database, grouped by the session id each message
 * carries. Deleting, listing and the unread check all filter on that column.
 */
package com.evdavan.sdk.db;

import com.evdavan.sdk.bean.SystemMessage;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * 系统消息 dao
 */
public final class SystemMessageDao {
    private RuntimeExceptionDao<SystemMessage, Long> systemMessageDao;

    public SystemMessageDao(ChatDBHelper helper) {
        systemMessageDao = helper.getRuntimeExceptionDao(SystemMessage.class);
    }

    /**
     * Inserts the message, or replaces the row that has the same message id.
     */
    public void saveSystemMessage(SystemMessage message) {
        systemMessageDao.createOrUpdate(message);
    }

    public SystemMessage getSystemMessage(long messageId) {
        return systemMessageDao.queryForId(messageId);
    }

    /**
     * Returns how many rows were removed, or 0 when the session has none.
     */
    public int deleteSystemMessagesBySession(long sessionId) throws SQLException {
        DeleteBuilder<SystemMessage, Long> db = systemMessageDao.deleteBuilder();
        db.where().eq("sessionId", sessionId);
        return db.delete();
    }

    /** The session's messages, newest first. */
    public List<SystemMessage> getSystemMessages(long sessionId) throws SQLException {
        return systemMessageDao.queryBuilder().orderBy("createTime", false).where().eq("sessionId", sessionId).query();
    }

    /** Whether the session still has unread messages. */
    public boolean hasSystemMessages(long sessionId) throws SQLException {
        // queryForFirst stops at the first matching row, so the check fetches at most one row
        // however many messages the session holds.
        return systemMessageDao.queryBuilder().where().eq("sessionId", sessionId).and().eq("unread", true)
                .queryForFirst() != null;
    }
}
