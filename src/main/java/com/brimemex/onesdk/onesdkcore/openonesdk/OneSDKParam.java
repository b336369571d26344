package com.brimemex.onesdk.onesdkcore.openonesdk;

/**
 * The callback argument of a channel's commonCallFunction.
 */
public class OneSDKParam {
}
