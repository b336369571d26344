/*
 * Opens the account database file under the path from DbPathProvider at schema version 1, creating
 * one table per class in LegacyDbMigrator.tables on first open. The upgrade and downgrade
 * callbacks are empty, so a version change leaves the existing tables as they are.
 */
package com.evdavan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.evdavan.pay.storage.DbPathProvider;

import java.sql.SQLException;

/**
 * sqlite帮助类
 *
 */
public class AccountDBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * 构造函数
     *
     * @param context
     */
    public AccountDBHelper(Context context) {

        super(context, DbPathProvider.getAccountDbPath(context) + "evdavan_sdk_2.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            for (Class table : LegacyDbMigrator.tables) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // A failed table creation is rethrown unchecked, so the open fails instead of
            // returning a database without the table.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
