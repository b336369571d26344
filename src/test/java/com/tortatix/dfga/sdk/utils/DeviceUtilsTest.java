/*
 * Robolectric tests of DeviceUtils in this package. One test checks that each device getter
 * returns non-empty text, and that the UUID stays the same across calls and matches
 * com.brimemex.framework.base.device.DeviceUtils for the same context. The other test feeds
 * shadowed mobile networks to getNetWorkType and checks the generation label it reports.
 */
package com.tortatix.dfga.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The Robolectric runner provides the Application context and the shadowed TelephonyManager and
 * ConnectivityManager that both tests rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void gettersUsedByTheGameGiveAStableIdAndDeviceValues() {
        Context context = RuntimeEnvironment.getApplication();
        String uuid = DeviceUtils.getDeviceUUID(context);
        assertFalse(uuid.isEmpty());
        // A second call must return the same id, so a value that changed from one call to the next
        // fails here.
        assertEquals(uuid, DeviceUtils.getDeviceUUID(context));
        // The framework's DeviceUtils must agree with this one on the id for the same context.
        assertEquals(uuid, com.brimemex.framework.base.device.DeviceUtils.getDeviceUUID(context));
        assertFalse(DeviceUtils.getDeviceModel().isEmpty());
        assertFalse(DeviceUtils.getDeviceSys().isEmpty());
        assertFalse(DeviceUtils.getSystemTotalMemory(context).isEmpty());
        assertFalse(DeviceUtils.getIp().isEmpty());
    }

    @Test
    public void aConnectedMobileNetworkIsReportedByItsGenerationAlsoWhenRoaming() {
        Context context = RuntimeEnvironment.getApplication();
        // Roaming is set once before the loop, so every subtype below is checked while roaming.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        String[] expected = {"4G", "3G", "5G"};
        // Paired with expected by index: LTE gives "4G", HSPAP gives "3G" and NR gives "5G".
        int[] subTypes = {TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_NR};
        for (int i = 0; i < subTypes.length; i++) {
            // Each pass replaces the active network with a connected TYPE_MOBILE network of that
            // subtype, marked available.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                            subTypes[i], true, NetworkInfo.State.CONNECTED));
            assertEquals(expected[i], DeviceUtils.getNetWorkType(context));
        }
    }
}
