/*
 * NetCheckBean bundles a uid, the per-step login-check detail and the list of per-URL update
 * results. Like its parts, it offers only setters.
 */
package com.tortatix.dfga.sdk.bean;

import java.util.List;

/** 网络检测事件的hint */
public class NetCheckBean {
    private String uid;
    private LoginCheckDetailResult detail;
    private List<UpdateCheckResult> data;

    public NetCheckBean() {
    }

    public void setUid(String uid) { this.uid = uid; }
    public void setDetail(LoginCheckDetailResult detail) { this.detail = detail; }
    public void setData(List<UpdateCheckResult> data) { this.data = data; }
}
