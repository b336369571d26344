// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 4.x, no longer published):
// the token the Weibo app hands back, with its expiry as an absolute time in milliseconds.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String token;
    private final long expiresTime;

    /**
     * @param expiresIn seconds from now, as the Weibo app sends it
     */
    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
