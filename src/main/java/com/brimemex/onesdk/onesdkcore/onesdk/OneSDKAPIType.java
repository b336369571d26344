package com.brimemex.onesdk.onesdkcore.onesdk;

/**
 * Which face of the API getOneSDKAPI(type) hands out.
 */
public enum OneSDKAPIType {
    AdvancedAPI
}
