/*
 * Wraps an ORMLite RuntimeExceptionDao for Event rows to clear, delete, count, read and insert
 * events. The DAO is fetched once in the constructor from the given DBHelper, and every method
 * shares it. The two getTop methods read rows in ascending id order with a row cap. A list they
 * return can be passed to deleteUpdateEvent to remove those same rows.
 */
package com.tortatix.dfga.sdk.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.tortatix.dfga.sdk.bean.Event;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class EventHelper {

	private DBHelper mDatabaseHelper;
	/**
	 * RuntimeExceptionDao rethrows SQLException as RuntimeException, so most methods here declare
	 * no checked exception.
	 */
	private RuntimeExceptionDao<Event, Long> mEventDao;
	
	/**
	 * Returned only by deleteEvent for a null event, so callers can tell it apart from a real
	 * count of 0.
	 */
	private final int FAIL = -1;
	
	public EventHelper(DBHelper databaseHelper) {
		this.mDatabaseHelper = databaseHelper;
		if(null == mEventDao) {
			mEventDao = mDatabaseHelper.getRuntimeExceptionDao(Event.class);
		}
	}
	
	/**
	 * 清除事件表
	 * @return 删除条数
	 * @throws SQLException
	 */
	public int clearEvent() throws SQLException {
		DeleteBuilder<Event,Long> builder = mEventDao.deleteBuilder();
		return builder.delete();
	}

	/**
	 * 清除事件表, 保留NetCorrect记录
	 * @return 删除条数
	 * @throws SQLException
	 */
	public int clearRcEvent() throws SQLException {
		DeleteBuilder<Event,Long> builder = mEventDao.deleteBuilder();
		// Deletes every row whose eventKey is not "NetCorrect". Under SQL comparison rules, rows
		// with a null eventKey are kept as well.
		builder.where().not().eq("eventKey", "NetCorrect");
		return builder.delete();
	}

	/**
	 * 删除事件
	 * @param event
	 * @return 成功返回更新条数，失败返回FAIL
	 */
	public int deleteEvent(Event event) {
		if(null != event) {
			return mEventDao.delete(event);
		}
		
		return FAIL;
	}
	
	/**
	 * 删除事件
	 * @param events
	 * @return 返回删除条数
	 */
	public int deleteUpdateEvent(List<Event> events) {
		return mEventDao.delete(events);
	}
	
	/**
	 * 获取事件总数
	 * @return 事件总数
	 * @throws SQLException
	 */
	public long getEventSize() throws SQLException {
		return mEventDao.countOf();
	}
	
	/**
	 * 获取指定类型的事件总数
	 * @return 指定类型的事件数，查询结果为空时返回0
	 * @throws SQLException
	 */
	public long getEventSizeBySize(String type) throws SQLException {
		// Counts by loading every matching row and taking the list size, not by running a COUNT
		// query, so memory grows with the number of matches.
		QueryBuilder<Event, Long> builder = mEventDao.queryBuilder();
		builder.where().eq("type", type);
		List<Event> list = builder.query();
		
		return (null != list ? list.size() : 0);
	}
	
	/**
	 * 按id升序获取最早的若干条事件
	 * @param limit 条数上限
	 * @return 事件列表
	 * @throws SQLException
	 */
	public List<Event> getTopEvents(Long limit) throws SQLException {
		final QueryBuilder<Event, Long> builder = mEventDao.queryBuilder();
		// Lowest ids come first, and limit caps the result; with limit 50, at most 50 rows are
		// returned.
		builder.orderBy("id", true);
		builder.limit(limit);
		return builder.query();
	}
	
	/**
	 * 按id升序获取指定类型的最早的若干条事件
	 * @param limit 条数上限
	 * @return 事件列表
	 * @throws SQLException
	 */
	public List<Event> getTopEventsByType(Long limit, String type) throws SQLException {
		final QueryBuilder<Event, Long> builder = mEventDao.queryBuilder();
		// The type filter applies before the cap, so limit counts only rows of that type.
		builder.where().eq("type", type);
		builder.orderBy("id", true);
		builder.limit(limit);
		return builder.query();
	}
	
	/**
	 * 添加待上报结果集到数据库
	 * @param event
	 * @return 返回存入事件
	 * @throws SQLException
	 */
	public Event insertUnUploadEvents(final Event event) throws SQLException {
		// Runs inside callBatchTasks. createIfNotExists inserts only when no row with the same id
		// exists; otherwise it returns the row already stored, and the method passes that result
		// back.
		Event businessEvent = mEventDao.callBatchTasks(new Callable<Event>() {
			@Override
			public Event call() throws Exception {
				return mEventDao.createIfNotExists(event);
			}
		});
		
		return businessEvent;
	}

}
