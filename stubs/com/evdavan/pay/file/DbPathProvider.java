/*
 * Stand-in for the evdavan pay SDK's file paths (com.evdavan.pay.file.DbPathProvider): the real
 * folder pictures are saved to; paths end with a separator.
 */
package com.evdavan.pay.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DbPathProvider {

    /** Folder saved pictures go to. */
    public static String getPath(Context context) {
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String path = new File(pictures != null ? pictures : context.getFilesDir(), "Evdavan").getAbsolutePath() + File.separator;
        ensureDir(path);
        return path;
    }

    /** Creates the folder if needed; true when it exists afterwards. */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
