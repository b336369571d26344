/*
 * Holds the third-party bind and login page addresses, each plain and in a passport form.
 */
package com.evdavan.sdk.bean;

import android.content.Context;

/**
 * 第三方登录/绑定页面地址 (platform 2: bind/login, 3: passport bind/login).
 */
public class LoginUrls {

    private String bindUrl;
    private String passportBindUrl;
    private String loginUrl;
    private String passportLoginUrl;

    /**
     * The Context parameter is not read; each getter returns its stored field unchanged.
     */
    public String getBindUrl(Context context) {
        return bindUrl;
    }

    public String getPassportBindUrl(Context context) {
        return passportBindUrl;
    }

    public String getLoginUrl(Context context) {
        return loginUrl;
    }

    public String getPassportLoginUrl(Context context) {
        return passportLoginUrl;
    }
}
