// Stand-in for the permission library com.tortatix.permission.newapi (not available): answers
// from the Android permission state the app already holds, without showing any prompt.
package com.tortatix.permission.newapi;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PermissionUtil {

    public interface PermissionCallback {
        void onPermissionResult(List<String> granted, List<String> denied, List<String> permanentlyDenied);
    }

    /**
     * Sorts the requested permissions into granted and denied by the activity's current state;
     * tips and names would only be shown in prompts, which this stand-in does not show.
     */
    public static void requestPermission(Activity activity, boolean showTips, String[] tips,
            LinkedHashMap<String, String> permissions, PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions.keySet()) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        callback.onPermissionResult(granted, denied, new ArrayList<String>());
    }
}
