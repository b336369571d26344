/*
 * Keeps the system sessions of a chat database, one row per message type, and reads a type's
 * latest message straight from its session row.
 */
package com.evdavan.sdk.db;

import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

/**
 * 系统消息会话 dao: a system session's id is its message type.
 */
public final class SystemSessionDao {
    private RuntimeExceptionDao<SystemSession, Long> systemSessionDao;

    public SystemSessionDao(ChatDBHelper helper) {
        systemSessionDao = helper.getRuntimeExceptionDao(SystemSession.class);
    }

    public void saveSystemSession(SystemSession session) {
        systemSessionDao.createOrUpdate(session);
    }

    public SystemSession getSystemSession(long sessionId) {
        return systemSessionDao.queryForId(sessionId);
    }

    public List<SystemSession> getAllSystemSessions() {
        return systemSessionDao.queryForAll();
    }

    /** The last message of the system session of this type, or null. */
    public SystemMessage getSystemMessageByType(int type) {
        // The int type widens to the long id, so type 3 looks up session 3. With no such session
        // the result is null rather than an exception.
        SystemSession session = getSystemSession(type);
        return session == null ? null : session.getLastMessage();
    }

    public int deleteSystemSession(long sessionId) {
        return systemSessionDao.deleteById(sessionId);
    }
}
