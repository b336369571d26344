/*
 * Reports a "startDevice" analytics event once per process, carrying the user-id parameters plus
 * the device UUID. A single eagerly built instance holds the started flag. startTracking is
 * synchronized, so concurrent first calls still send only one event.
 */
package com.evdavan.sdk.tracking;

import android.content.Context;

import com.brimemex.framework.base.device.DeviceUtils;
import com.evdavan.pay.storage.Analytics;
import com.evdavan.sdk.resource.ResourceHelper;

import java.util.HashMap;

/**
 * 设备统计：每个进程第一次启动时上报一次设备标识
 */
public final class DeviceTracker {
    private static final DeviceTracker instance = new DeviceTracker();
    private boolean started;

    private DeviceTracker() {
    }

    public static DeviceTracker getInstance() {
        return instance;
    }

    public synchronized void startTracking(Context context) {
        if (started) {
            return;
        }
        started = true;
        HashMap<String, String> params = ResourceHelper.buildUidParams(context);
        params.put("deviceId", DeviceUtils.getDeviceUUID(context));
        Analytics.onEvent(context, "startDevice", params);
    }
}
