/*
 * Opens one chat database per file name under the chat path from DbPathProvider at schema version
 * 1, creating one table per class in ChatDbNames.tables on first open. The caller chooses the file
 * name, so each name gets its own copy of the tables, and the upgrade and downgrade callbacks
 * leave the schema untouched.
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
public class ChatDBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * 构造函数
     *
     * @param context
     * @param databaseName
     */
    public ChatDBHelper(Context context, String databaseName) {

        // The caller-supplied name is appended to the chat directory path, so different names give
        // separate database files.
        super(context, DbPathProvider.getChatDbPath(context) + databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            for (Class table : ChatDbNames.tables) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // A failed table creation is rethrown unchecked, so the open fails instead of yielding
            // a database missing tables.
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
