package com.evdavan.sdk.tracking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设备启动记录: when the SDK first started on this device and how often it has started since.
 */
public final class DeviceTracker {

    private static final DeviceTracker instance = new DeviceTracker();

    private DeviceTracker() {
    }

    public static DeviceTracker getInstance() {
        return instance;
    }

    public void startTracking(Context context) {
        SharedPreferences sp = context.getSharedPreferences("evdavan_device_tracker", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (!sp.contains("firstStartTime")) {
            editor.putLong("firstStartTime", System.currentTimeMillis());
        }
        editor.putInt("startCount", sp.getInt("startCount", 0) + 1).commit();
    }
}
