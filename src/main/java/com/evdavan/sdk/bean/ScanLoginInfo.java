package com.evdavan.sdk.bean;

/**
 * 扫码结果: whether the QR code is a PC login code, and for which game.
 */
public class ScanLoginInfo {

    private boolean loginCode;
    private String gameName;

    public boolean isLoginCode() {
        return loginCode;
    }

    public String getGameName() {
        return gameName;
    }
}
