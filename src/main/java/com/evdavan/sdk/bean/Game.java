package com.evdavan.sdk.bean;

import java.io.Serializable;

/**
 * A game the account has played, with the time (ms) it was last started.
 */
public class Game implements Serializable {

    private long lastStartTime;

    public long getLastStartTime() {
        return lastStartTime;
    }
}
