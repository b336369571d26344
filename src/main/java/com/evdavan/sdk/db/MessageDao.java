/*
 * Builds ORMLite queries and deletes on the message table of one chat database, taken from the
 * helper passed in. The display reads skip rows with sendState 1 or messageType 1, while
 * queryRecentSentMessages selects sendState 1 instead.
 */
package com.evdavan.sdk.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.evdavan.sdk.bean.Message;

import java.sql.SQLException;
import java.util.List;

/**
 * 消息 dao
 *
 */
public final class MessageDao {
    private ChatDBHelper helper;
    /**
     * Obtained from the helper in the constructor; RuntimeExceptionDao calls such as
     * createOrUpdate throw unchecked exceptions rather than SQLException.
     */
    private RuntimeExceptionDao<Message, Long> messageDao;

    public MessageDao(ChatDBHelper helper) {
        this.helper = helper;

        if (messageDao == null) {
            messageDao = this.helper.getRuntimeExceptionDao(Message.class);
        }
    }

    /**
     * 保存消息
     *
     * @param message
     */
    public void saveMessage(Message message) {
        // Inserts when no row has this message's id and updates the row otherwise.
        messageDao.createOrUpdate(message);
    }

    /**
     * 获取之前20条消息
     *
     * @param sessionId
     * @param messageId
     * @return
     * @throws SQLException
     */
    public List<Message> queryMessagesBefore(long sessionId, long messageId) throws SQLException {

        QueryBuilder<Message, Long> qb = messageDao.queryBuilder();

        Where<Message, Long> where = qb.where().eq("sessionId", sessionId).and().ne("sendState", 1)
                .and().ne("messageType", 1);

        // A messageId of 0 drops the upper bound, which gives the newest 20 matching messages.
        if (messageId != 0) {
            where.and().lt("messageId", messageId);
        }

        // Descending id with a limit of 20 picks the 20 closest ids below messageId; with ids 1 to
        // 99 stored and messageId 100, that is 99 down to 80.
        qb.orderBy("messageId", false);
        qb.limit(20L);

        return qb.query();
    }

    /**
     * 判断某会话中是否有消息
     *
     * @param sessionId
     * @return
     * @throws SQLException
     */
    public boolean hasMessages(long sessionId) throws SQLException {

        QueryBuilder<Message, Long> qb = messageDao.queryBuilder();

        qb.where().eq("sessionId", sessionId).and().ne("sendState", 1)
                .and().ne("messageType", 1);

        // queryForFirst fetches at most one row, which is enough to tell whether any exists.
        return qb.queryForFirst() != null;
    }

    /**
     * 获取近期发送的消息列表
     *
     * @param sessionId
     * @return
     * @throws SQLException
     */
    public List<Message> queryRecentSentMessages(long sessionId) throws SQLException {

        QueryBuilder<Message, Long> qb = messageDao.queryBuilder();

        // 604800000 ms is 7 × 24 × 3600 × 1000, so only messages created within the last seven
        // days by the device clock match.
        qb.where().ne("messageType", 1).and()
                .eq("sessionId", sessionId).and()
                .eq("sendState", 1).and()
                .gt("createTime", System.currentTimeMillis() - 604800000L); // 一周内的消息

        // 按发送时间升序
        qb.orderBy("createTime", true);

        return qb.query();
    }

    /**
     * 删除某个消息
     *
     * @param messageId
     * @return
     * @throws SQLException
     */
    public int deleteMessageById(long messageId) throws SQLException {
        DeleteBuilder<Message, Long> db = messageDao.deleteBuilder();

        db.where().eq("messageId", messageId);

        return db.delete();
    }

    /**
     * 删除不属于给定会话的消息
     *
     * @param sessionIds
     * @return
     * @throws SQLException
     */
    public int deleteMessagesNotIn(List<Long> sessionIds) throws SQLException {
        DeleteBuilder<Message, Long> db = messageDao.deleteBuilder();

        // Removes every message whose session id is not in the list.
        db.where().notIn("sessionId", sessionIds);

        return db.delete();
    }
}
