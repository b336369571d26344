/*
 * Singleton that asks for runtime permissions by showing a PermissionRequest fragment, with a
 * callback and explanatory texts for each permission. loadTips reads those texts through
 * ResourceHelper and must run before requestStoragePermissions, otherwise the storage tips are
 * still null. requestStoragePermissions builds the fixed read/write storage request and hands it
 * to the general requestPermissions method.
 */
package com.tortatix.activity.manager;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;

import com.tortatix.activity.permission.PermissionRequest;

import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionManager {
    private PermissionManager() {

    }

    public static PermissionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * These four tip fields are null until loadTips is called.
     */
    private String readStorageTip;

    private String writeStorageTip;

    private String readWriteTip;

    private String retryTip;

    public void requestPermissions(Fragment fragment, int requestCode,
                                   String[] tips, Map<String, String> map,
                                   PermissionRequest.PermissionCallback callback) {
        PermissionRequest request =
                PermissionRequest.newInstance(requestCode,
                        tips,
                        map);
        request.setCallback(callback);
        // Shown through the fragment manager of the given android.app.Fragment, so the fragment
        // must be attached for that manager to exist.
        request.show(fragment.getFragmentManager());
    }

    public void requestStoragePermissions(Fragment fragment,
                                          PermissionRequest.PermissionCallback callback) {
        // A LinkedHashMap keeps insertion order, so the read permission is always listed before
        // the write permission.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // READ_EXTERNAL_STORAGE was added in API 16 (JELLY_BEAN); below that level the map stays
        // empty and the request carries no permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            map.put("android.permission.READ_EXTERNAL_STORAGE", readStorageTip);
            map.put("android.permission.WRITE_EXTERNAL_STORAGE", writeStorageTip);
        }
        // Uses request code 1 and passes the tips in a fixed order: the read/write explanation,
        // the retry prompt and an empty string.
        requestPermissions(
                fragment,
                1,
                new String[]{readWriteTip, retryTip, ""},
                map,
                callback);
    }

    public void loadTips(Context context) {
        readStorageTip = ResourceHelper.getString(context, "pw_act_tip_read_external_storage");
        writeStorageTip = ResourceHelper.getString(context, "pw_act_tip_write_external_storage");
        readWriteTip = ResourceHelper.getString(context, "pw_act_tip_read_write_storage");
        retryTip = ResourceHelper.getString(context, "pw_act_tip_retry_permission");
    }

    private static class InstanceHolder {
        private static final PermissionManager INSTANCE = new PermissionManager();
    }
}
