/*
 * GameServerBean is one element of the list that queryGameServerSync returns. It carries only the
 * raw ipPort string, which callers split themselves.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

import com.google.gson.annotations.Expose;

public class GameServerBean {
    /** "ip:port"，多个用逗号分隔，IPv6地址带方括号 */
    @Expose
    private String ipPort;

    public GameServerBean() {
    }

    public String getIpPort() { return ipPort; }

    @Override
    public String toString() {
        return "GameServerBean{ipPort='" + ipPort + "'}";
    }
}
