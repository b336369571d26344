/*
 * DBManager is the single process-wide way into the event database, built lazily with
 * double-checked locking on the application context. Every public method is synchronized on the
 * instance, so its database calls run one at a time. Each method catches any exception, logs it
 * and returns false, 0 or null. Event rows go through EventHelper and device rows through a
 * runtime-exception DAO.
 */
package com.tortatix.dfga.sdk.db;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.List;

/**
 * 事件库的入口，所有方法都不抛出异常：失败时返回false/0/null
 */
public class DBManager {

    private static DBManager INSTANCE = null;

    private final EventHelper mEventHelper;
    private final RuntimeExceptionDao<DeviceInfo, Long> mDeviceDao;

    private DBManager(Context context) {
        // Uses the application context so the long-lived singleton does not keep a caller's
        // shorter-lived context.
        DBHelper helper = new DBHelper(context.getApplicationContext());
        mEventHelper = new EventHelper(helper);
        mDeviceDao = helper.getRuntimeExceptionDao(DeviceInfo.class);
    }

    public static DBManager getInstance(Context context) {
        // Once the instance exists, later calls ignore their context argument.
        if (INSTANCE == null) {
            synchronized (DBManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DBManager(context);
                }
            }
        }
        return INSTANCE;
    }

    public synchronized DeviceInfo getFirstDevice() {
        try {
            // Returns the lowest id first. Since saveDeviceInfo keeps at most one row, that row is
            // normally the only one, or null when the table is empty.
            return mDeviceDao.queryBuilder().orderBy("id", true).queryForFirst();
        } catch (Exception e) {
            Logger.e("DfgaSDK getFirstDevice error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 只保留一条设备信息：旧的删除后写入新的
     */
    public synchronized boolean saveDeviceInfo(DeviceInfo deviceInfo) {
        try {
            // Deletes every device row before inserting, so the table holds at most one row
            // afterwards.
            mDeviceDao.deleteBuilder().delete();
            // create returns the number of inserted rows, and any value other than 1 reports
            // false.
            return mDeviceDao.create(deviceInfo) == 1;
        } catch (Exception e) {
            Logger.e("DfgaSDK saveDeviceInfo error: " + e.getMessage());
            return false;
        }
    }

    public synchronized long getEventSize() {
        try {
            return mEventHelper.getEventSize();
        } catch (Exception e) {
            Logger.e("DfgaSDK getEventSize error: " + e.getMessage());
            // A failure returns 0, the same value as an empty table.
            return 0;
        }
    }

    public synchronized List<Event> getTopEvents(Long limit) {
        try {
            return mEventHelper.getTopEvents(limit);
        } catch (Exception e) {
            Logger.e("DfgaSDK getTopEvents error: " + e.getMessage());
            // null here means the query failed, so callers must check for it before iterating.
            return null;
        }
    }

    public synchronized boolean deleteUploadedEvents(List<Event> events) {
        try {
            // Returns true only when the deleted count equals the list size. For example, 48
            // deleted out of 50 gives false. A null list throws inside the try and yields false.
            return mEventHelper.deleteUpdateEvent(events) == events.size();
        } catch (Exception e) {
            Logger.e("DfgaSDK deleteUploadedEvents error: " + e.getMessage());
            return false;
        }
    }

    public synchronized boolean deleteEvent(Event event) {
        try {
            return mEventHelper.deleteEvent(event) == 1;
        } catch (Exception e) {
            Logger.e("DfgaSDK deleteEvent error: " + e.getMessage());
            return false;
        }
    }

    public synchronized boolean saveEvent(Event event) {
        try {
            // Success is judged only by the helper returning a non-null value.
            return mEventHelper.insertUnUploadEvents(event) != null;
        } catch (Exception e) {
            Logger.e("DfgaSDK saveEvent error: " + e.getMessage());
            return false;
        }
    }
}
