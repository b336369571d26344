/*
 * Opens the legacy external-storage database read-only, maps its Account table with a temporary
 * ORMLite dao and returns the rows as a new list.
 */
package com.evdavan.sdk.db.sdcard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.util.LogUtil;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the accounts of the legacy external-storage database (same Account table).
 */
public final class SdcardAccountReader {

    private final Context context;

    private SdcardAccountReader(Context context) {
        this.context = context;
    }

    /**
     * Creates a new reader on each call, holding the application context rather than the caller's.
     */
    public static SdcardAccountReader getInstance(Context context) {
        return new SdcardAccountReader(context.getApplicationContext());
    }

    /** The legacy accounts; empty when the database is missing or unreadable. */
    public List<Account> readAccounts() {
        List<Account> accounts = new ArrayList<Account>();
        SQLiteDatabase db = null;
        AndroidConnectionSource source = null;
        try {
            db = SQLiteDatabase.openDatabase(SdcardDbChecker.getLegacyDbFile(context).getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            source = new AndroidConnectionSource(db);
            // The dao is made for this connection only and is unregistered once the rows are read,
            // so DaoManager's cache keeps no dao tied to this database.
            Dao<Account, Long> dao = DaoManager.createDao(source, Account.class);
            accounts.addAll(dao.queryForAll());
            DaoManager.unregisterDao(source, dao);
        } catch (Exception e) {
            // When anything fails, for example a missing file that makes openDatabase throw, the
            // error is logged. The list is returned as it stands, which is empty unless the rows
            // were already added.
            LogUtil.error("SdcardAccountReader", "cannot read legacy accounts: " + e.getMessage());
        } finally {
            // Each close is guarded because opening may have failed before the variable was
            // assigned. The connection source is closed before the database.
            if (source != null) {
                source.closeQuietly();
            }
            if (db != null) {
                db.close();
            }
        }
        return accounts;
    }
}
