/*
 * Declares the account, login, payment, sharing, binding and support calls a game makes.
 * GameCommonImpl implements them mostly through CorePlatform, and all four loginForGame overloads
 * end in the four-argument one.
 */
package com.evdavan.sdk.platform;

import android.content.Context;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;

/**
 * Account, login, pay, share and binding calls a game makes.
 */
public interface GameCommon {

    /**
     * In GameCommonImpl the returned account has email and identification cleared and its phone
     * cut to the last four characters.
     */
    Account getCurrentAccount(Context context);

    /**
     * GameCommonImpl returns 0 for no account, 1 for platforms 0 to 3 and 13, and 2 for the
     * temporary platform -1.
     */
    int getLoginStatus(Context context);

    void setLoginListener(EvdavanPlatform.OnLoginListener listener);

    void setOnRegisterSuccessListener(EvdavanPlatform.OnRegisterSuccessListener listener);

    /**
     * Passes a null listener with auto login on, replacing any earlier listener unless an auto
     * login is running.
     */
    void loginForGame(Context context);

    void loginForGame(Context context, boolean autoLogin);

    void loginForGame(Context context, EvdavanPlatform.OnLoginListener listener);

    void loginForGame(Context context, EvdavanPlatform.OnLoginListener listener, boolean autoLogin);

    void logoutAccount(Context context);

    void startAccountHome(Context context);

    void startAccountForum(Context context);

    void startCustomerForum(Context context);

    void startCustomer(Context context);

    /**
     * GameCommonImpl returns without calling the listener when the account, channel info or order
     * is missing.
     */
    void payment(Context context, EvdavanOrder order, EvdavanPlatform.OnPayProcessListener listener);

    void openPolicyOnWebView(Context context, String url);

    void openPickerToShare(Context context, String title, String shareUrl, String content, String pictureLinkUrl,
                           String localPicturePath, EvdavanPlatform.OnShareListener listener);

    void shareToSinaWeibo(Context context, String content, String localPicturePath);

    void shareToSinaWeibo(Context context, String content, String localPicturePath, EvdavanPlatform.OnShareListener listener);

    void initWeixin(Context context, String appId);

    void shareToWeixinFriend(Context context, String shareUrl, String title, String content, String pictureUrl);

    void shareToWeixinCommunity(Context context, String shareUrl, String title, String content, String pictureUrl);

    void doTortatixLogin(Context context);

    void doTortatixLogin(Context context, EvdavanPlatform.OnLoginListener listener);

    void doEvdavanLogin(Context context);

    void doEvdavanLogin(Context context, EvdavanPlatform.OnLoginListener listener);

    void getValidAccount(Context context, EvdavanPlatform.OnValidAccountListener listener);

    String getExternalInviteUrl(Context context);

    boolean isHasBindCellphone(Context context);

    boolean isHasBindEmail(Context context);

    boolean isHasIdentification(Context context);

    void identification(Context context, EvdavanPlatform.OnIdentificationListener listener);

    void verifyPhoneState(Context context);

    /**
     * GameCommonImpl throws IllegalStateException when nobody is logged in, instead of showing a
     * toast.
     */
    boolean isCurrentAccountTemporary(Context context);

    void startBindOrChangeBindPhone(Context context);

    /**
     * The stored role and server feed the customer URL that startCustomer builds later.
     */
    void setRoleAndServer(Context context, String roleId, String roleName, int serverId, String serverName);

    void startScanCode(Context context);
}
