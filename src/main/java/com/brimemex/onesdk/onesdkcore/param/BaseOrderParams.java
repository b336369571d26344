package com.brimemex.onesdk.onesdkcore.param;

import java.util.HashMap;

/**
 * What a channel hands to OneSDK to have an order numbered. Price is in fen.
 */
public abstract class BaseOrderParams {

    public abstract String initOrderNum();

    public abstract int initPrice();

    public abstract int initServerId();

    public abstract String initProductId();

    public abstract String initProductName();

    public abstract String initExtraGame();

    protected abstract HashMap<String, String> initExtraParams(HashMap<String, String> extras);

    /** The channel's extra order values, for the order request. */
    public final HashMap<String, String> getExtraParams() {
        return initExtraParams(new HashMap<String, String>());
    }
}
