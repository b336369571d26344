package com.brimemex.onesdk.onesdkcore.openonesdk;

/**
 * A listener handed to a channel's commonCallFunction.
 */
public interface IOneSDKListener {
}
