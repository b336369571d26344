package com.brimemex.framework.base.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The framework's device ids. Each id is made once and stored, so it stays the same across runs.
 */
public class DeviceUtils {

    private static final String PREFS = "framework_device";
    private static final String KEY_UUID = "device_uuid";
    private static final String KEY_OLD_UUID = "old_device_uuid";

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? "NULL" : androidId;
    }

    /** A random id, made on first use. */
    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /** The older id, derived from the android id (or a random id when there is none), made on first use. */
    public static synchronized String getOldDeviceUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_OLD_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            String androidId = getAndroidId(context);
            uuid = "NULL".equals(androidId) ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
            sp.edit().putString(KEY_OLD_UUID, uuid).commit();
        }
        return uuid;
    }
}
