/*
 * ServerResult is the parsed upload reply. result starts at -1, so a body without that field never
 * counts as success.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;

/** 上传结果，result为0表示成功 */
public class ServerResult {
    @Expose
    private int result = -1;

    public int getResult() { return result; }
}
