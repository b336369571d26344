/*
 * Generic Gson envelope for an ops response, with a numeric code, a message and a typed result
 * payload.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

import com.google.gson.annotations.Expose;

/** 运维接口的返回：code为0表示成功 */
public class OpsResult<T> {
    /**
     * Stays -1 when the JSON has no code field, so a missing code never reads as 0.
     */
    @Expose
    private int code = -1;
    @Expose
    private String msg;
    @Expose
    private T result;

    public int getCode() { return code; }
    public T getResult() { return result; }

    @Override
    public String toString() {
        return "OpsResult{code=" + code + ", msg='" + msg + "', result=" + result + "}";
    }
}
