package com.tortatix.dfga.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void gettersUsedByTheGameGiveAStableIdAndDeviceValues() {
        Context context = RuntimeEnvironment.getApplication();
        String uuid = DeviceUtils.getDeviceUUID(context);
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, DeviceUtils.getDeviceUUID(context));
        assertEquals(uuid, com.brimemex.framework.base.device.DeviceUtils.getDeviceUUID(context));
        assertFalse(DeviceUtils.getDeviceModel().isEmpty());
        assertFalse(DeviceUtils.getDeviceSys().isEmpty());
        assertFalse(DeviceUtils.getSystemTotalMemory(context).isEmpty());
        assertFalse(DeviceUtils.getIp().isEmpty());
    }
}
