/*
 * Holds one game id that Gson reads from JSON into an @Expose field; it has a getter and no
 * setter.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

import com.google.gson.annotations.Expose;

public class NewCfgGameBean {
    @Expose
    private String gameId;

    public String getGameId() { return gameId; }

    @Override
    public String toString() {
        return "NewCfgGameBean{gameId='" + gameId + "'}";
    }
}
