/*
 * Adds reports on top of the common OneSDK API: whether login to a game server succeeded or
 * failed, and role events (creation, entering a server, leaving it, levelling up). Each role event
 * takes the role as an OneSDKUserInfo and a completion callback.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;

/**
 * Role info and game-server login reports, on top of the common API.
 */
public interface IOneSDKAPIAdvanced extends IOneSDKAPI {

    void onesdkUploadGameLoginCorrect(String ipPort);

    /**
     * ipPort names the server the game tried to reach; errorCode and errorMsg carry the game's own
     * failure details as text.
     */
    void onesdkUploadGameLoginError(String ipPort, String errorCode, String errorMsg);

    void onesdkSubmitCreateRoleUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onesdkSubmitEnterServerUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onesdkSubmitExitServerUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback completeCallback);

    void onesdkSubmitLevelUpUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback completeCallback);
}
