package com.brimemex.onesdk.onesdkcore.param;

import java.util.HashMap;

/**
 * What a channel hands to OneSDK to have its login verified.
 */
public abstract class BaseLoginParams {

    public abstract String initChannelUid();

    public abstract String initChannelToken();

    protected abstract HashMap<String, String> initExtraParams(HashMap<String, String> extras);

    /** The channel's extra login values, for the verification request. */
    public final HashMap<String, String> getExtraParams() {
        return initExtraParams(new HashMap<String, String>());
    }
}
