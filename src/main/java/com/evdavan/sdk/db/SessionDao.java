/*
 * Reads and writes the session table of a user's chat database through ORMLite, keyed by session
 * id. Each SessionDao is built from a ChatDBHelper and wraps its RuntimeExceptionDao for Session.
 */
package com.evdavan.sdk.db;

import com.evdavan.sdk.bean.Session;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * 会话 dao
 */
public final class SessionDao {
    /**
     * RuntimeExceptionDao rethrows SQL errors unchecked, so the plain calls declare nothing. The
     * builder-based methods still declare SQLException because their where clauses throw it.
     */
    private RuntimeExceptionDao<Session, Long> sessionDao;

    public SessionDao(ChatDBHelper helper) {
        sessionDao = helper.getRuntimeExceptionDao(Session.class);
    }

    /**
     * queryForId returns null when no row has this id.
     */
    public Session getSession(long sessionId) {
        return sessionDao.queryForId(sessionId);
    }

    /**
     * Inserts a new row or overwrites the row with the same session id.
     */
    public void saveSession(Session session) {
        sessionDao.createOrUpdate(session);
    }

    /** Deletes every session whose id is not in the list. */
    public int deleteSessionsNotIn(List<Long> sessionIds) throws SQLException {
        DeleteBuilder<Session, Long> db = sessionDao.deleteBuilder();
        db.where().notIn("sessionId", sessionIds);
        return db.delete();
    }

    /** Every session, pinned ones first (latest pinned first). */
    public List<Session> queryAllSessions() throws SQLException {
        QueryBuilder<Session, Long> qb = sessionDao.queryBuilder();
        qb.orderBy("top", false).orderBy("topTime", false);
        return qb.query();
    }

    /** The sessions flagged as having new messages. */
    public List<Session> querySessionsWithFlags() throws SQLException {
        return sessionDao.queryBuilder().where().eq("hasNewMessage", true).query();
    }

    public int deleteSessionById(long sessionId) {
        return sessionDao.deleteById(sessionId);
    }

    /** Stores the session's last message (Gson JSON). */
    public int updateLastMessage(long sessionId, String json) throws SQLException {
        UpdateBuilder<Session, Long> ub = sessionDao.updateBuilder();
        // SelectArg binds the JSON as a statement argument, so quotes inside it need no escaping
        // in the SQL.
        ub.updateColumnValue("lastMessage", new SelectArg(json));
        ub.where().eq("sessionId", sessionId);
        return ub.update();
    }
}
