/*
 * GameUpdateCfgBean holds up to three client download URLs from queryGameUpdateConfigSync. Any of
 * them is null if the reply omits it.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

import com.google.gson.annotations.Expose;

public class GameUpdateCfgBean {
    @Expose
    private String clientUrl1;
    @Expose
    private String clientUrl2;
    @Expose
    private String clientUrl3;

    public String getClientUrl1() { return clientUrl1; }
    public String getClientUrl2() { return clientUrl2; }
    public String getClientUrl3() { return clientUrl3; }
}
