/*
 * Stand-in for the evdavan pay SDK's storage paths (com.evdavan.pay.storage.DbPathProvider): real
 * folders of the app, created on demand; every path ends with a separator.
 */
package com.evdavan.pay.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DbPathProvider {

    private static String dir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Folder of the account database. */
    public static String getAccountDbPath(Context context) {
        return dir(new File(context.getFilesDir(), "evdavan_db"));
    }

    /** Folder of the per-user chat databases. */
    public static String getChatDbPath(Context context) {
        return dir(new File(context.getFilesDir(), "evdavan_chat_db"));
    }

    /** Folder for pictures taken or picked for upload. */
    public static String getImageDir(Context context) {
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return dir(new File(pictures != null ? pictures : context.getCacheDir(), "evdavan_upload"));
    }
}
