/*
 * Checks the one-time move of accounts from the legacy database on external storage into the app's
 * account database. Legacy rows are written with ORMLite straight into the file that
 * SdcardDbChecker names. The migrator is then run, and the size of the account manager's list
 * shows what was copied. Each test first nulls the manager's singleton so that the account
 * database is opened anew.
 */
package com.evdavan.sdk.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.sdcard.SdcardDbChecker;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LegacyDbMigratorTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The manager is a process-wide singleton holding the previous test's database.
        Field field = AccountDBManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Writes accounts into the legacy database on external storage. */
    private void writeLegacy(long... userIds) throws Exception {
        // The legacy file's folder may not exist yet, so it is created before SQLite opens or
        // creates the file.
        File file = SdcardDbChecker.getLegacyDbFile(context);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        AndroidConnectionSource source = new AndroidConnectionSource(db);
        TableUtils.createTableIfNotExists(source, Account.class);
        Dao<Account, Long> dao = DaoManager.createDao(source, Account.class);
        for (long userId : userIds) {
            Account account = new Account();
            account.setUserId(userId);
            account.setToken("legacy" + userId);
            dao.createOrUpdate(account);
        }
        // The DAO is unregistered and both the connection source and the database are closed, so
        // the migrator opens the file through its own connection instead of one cached for this
        // source.
        DaoManager.unregisterDao(source, dao);
        source.closeQuietly();
        db.close();
    }

    @Test
    public void movesSdcardAccountsOnce() throws Exception {
        writeLegacy(101, 102);
        LegacyDbMigrator.migrateLegacyData(context);
        assertEquals(2, AccountDBManager.getInstance(context).getAccountList().size());

        // Once the account database exists, later legacy accounts are not copied again.
        writeLegacy(103);
        // Account 103 now sits in the legacy file, yet the count stays at 2.
        LegacyDbMigrator.migrateLegacyData(context);
        assertEquals(2, AccountDBManager.getInstance(context).getAccountList().size());
    }

    @Test
    public void withoutLegacyDatabaseNothingIsCopied() {
        LegacyDbMigrator.migrateLegacyData(context);
        assertEquals(0, AccountDBManager.getInstance(context).getAccountList().size());
    }
}
