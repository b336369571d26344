package com.evdavan.sdk.bean;

/**
 * A user name and password the game hands in for login.
 */
public class UserInfo {

    private String userName;
    private String userPassword;

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }
}
