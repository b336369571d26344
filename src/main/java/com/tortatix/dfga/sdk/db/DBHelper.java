/*
 * DBHelper opens dfga_event.db through ORMLite and creates the Event and DeviceInfo tables. SQL
 * errors are logged, not thrown, so a failed create leaves the helper usable but without tables.
 * An upgrade drops both tables, discarding any stored events, and then recreates them.
 */
package com.tortatix.dfga.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.utils.Logger;

import java.sql.SQLException;

/**
 * 事件库：事件表和设备信息表
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "dfga_event.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which deletes every stored
     * event and device row.
     */
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // IfNotExists keeps this harmless when onUpgrade reaches it after a drop that failed
            // and left the table in place.
            TableUtils.createTableIfNotExists(connectionSource, Event.class);
            TableUtils.createTableIfNotExists(connectionSource, DeviceInfo.class);
        } catch (SQLException e) {
            Logger.e("DfgaSDK create tables error: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument ignores errors such as a missing table, so one failed drop doesn't
            // stop the other.
            TableUtils.dropTable(connectionSource, Event.class, true);
            TableUtils.dropTable(connectionSource, DeviceInfo.class, true);
        } catch (SQLException e) {
            Logger.e("DfgaSDK drop tables error: " + e.getMessage());
        }
        // Runs even when a drop failed. Tables that still exist are left as they are.
        onCreate(database, connectionSource);
    }
}
