/*
 * ServerIp is one entry of the OpsResult list that getNewConfigServerIps parses. Only name is
 * read.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;

public class ServerIp {
    @Expose
    private String name;

    public String getName() { return name; }
}
