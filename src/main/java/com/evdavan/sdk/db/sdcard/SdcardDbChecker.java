package com.evdavan.sdk.db.sdcard;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Finds the account database older SDK versions kept on external storage.
 */
public final class SdcardDbChecker {

    private SdcardDbChecker() {
    }

    /** Where the older versions kept their account database. */
    public static File getLegacyDbFile(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "evdavan" + File.separator + "evdavan_sdk.db");
    }

    public static boolean hasLegacyDb(Context context) {
        return getLegacyDbFile(context).isFile();
    }
}
