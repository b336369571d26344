/*
 * Stand-in for the evdavan pay SDK's paying-user bean (com.evdavan.pay.bean.PayUserInfo).
 */
package com.evdavan.pay.bean;

public class PayUserInfo {

    private long userId;
    private String token;
    private boolean tempAccount;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTempAccount(boolean tempAccount) {
        this.tempAccount = tempAccount;
    }
}
