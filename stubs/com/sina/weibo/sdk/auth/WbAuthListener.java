// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 4.x, no longer published):
// the answer of a sign-in started with SsoHandler.authorize.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
