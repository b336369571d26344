/*
 * LoginCheckDetailResult holds one string outcome for each login-check step: the SDK check, DNS
 * parsing, the SDK-side traceroute, and the game server's ping, telnet and traceroute. It is the
 * detail part of a NetCheckBean. It has setters but no getters.
 */
package com.tortatix.dfga.sdk.bean;

/** 登录检测各步骤的结果 */
public class LoginCheckDetailResult {
    private String sdkCheck;
    private String dnsParse;
    private String sdkTraceroute;
    private String gamePing;
    private String gameTelnet;
    private String gameTraceroute;

    public LoginCheckDetailResult() {
    }

    public void setSdkCheck(String sdkCheck) { this.sdkCheck = sdkCheck; }
    public void setDnsParse(String dnsParse) { this.dnsParse = dnsParse; }
    public void setSdkTraceroute(String sdkTraceroute) { this.sdkTraceroute = sdkTraceroute; }
    public void setGamePing(String gamePing) { this.gamePing = gamePing; }
    public void setGameTelnet(String gameTelnet) { this.gameTelnet = gameTelnet; }
    public void setGameTraceroute(String gameTraceroute) { this.gameTraceroute = gameTraceroute; }
}
