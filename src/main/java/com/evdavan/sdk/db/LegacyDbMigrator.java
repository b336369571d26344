/*
 * Copies accounts from an older database into the current account database and holds the table
 * list that AccountDBHelper creates. Every path through migrateLegacyData returns false.
 */
package com.evdavan.sdk.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.evdavan.pay.storage.DbPathProvider;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.sdcard.SdcardAccountReader;
import com.evdavan.sdk.db.sdcard.SdcardDbChecker;
import com.evdavan.sdk.util.LogUtil;

import java.io.File;
import java.util.List;

public final class LegacyDbMigrator extends OrmLiteConfigUtil {

    /**
     * AccountDBHelper.onCreate creates one table for each class listed here.
     */
    public static Class<?>[] tables = new Class[]{Account.class};

    public static boolean migrateLegacyData(final Context context) {
        // An existing current database file means migration is skipped.
        if (new File(DbPathProvider.getAccountDbPath(context) + "evdavan_sdk_2.db").exists()) {
            return false;
        }
        final boolean legacyDbExists = SdcardDbChecker.hasLegacyDb(context);
        if (legacyDbExists) {
            // 需要将老的数据同步到新的数据库
            final List<Account> list = SdcardAccountReader.getInstance(context).readAccounts();
            // saveAccountList opens the account database only for a non-null, non-empty list. With
            // no accounts read, the file checked above can still be missing, and the check repeats
            // on the next call.
            final boolean result = AccountDBManager.getInstance(context).saveAccountList(list);
            LogUtil.info("datasync", "syncDataFromVersion2DBTo3  数据库同步" + (result ? "成功" : "失败"));
        }
        LogUtil.info("datasync", "version2DBFileExist=" + legacyDbExists);
        return false;
    }

}
