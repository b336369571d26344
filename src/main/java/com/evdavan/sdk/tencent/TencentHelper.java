/*
 * Builds a WeChat web-page share and sends it through the WeChat open SDK. The constructor creates
 * and registers one IWXAPI, which every later call on this helper reuses. shareToWeixin fills in
 * the page message and the request first. With no icon URL it sends at once. Otherwise it
 * downloads the icon, attaches a compressed thumbnail when the download works, and posts the send
 * to the main thread on both outcomes.
 */
package com.evdavan.sdk.tencent;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brimemex.oneshare.image.BitmapCompressor;
import com.brimemex.oneshare.image.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：注册应用，网页分享到好友或朋友圈
 */
public class TencentHelper {
    private final IWXAPI wxApi;

    public TencentHelper(Context context, String appId) {
        // Passes the application context rather than the caller's context, so a short-lived
        // activity is not handed to the long-lived API object.
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        wxApi.registerApp(appId);
    }

    public boolean isWeixinInstalled() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * @param toFriend true分享给好友，false分享到朋友圈
     */
    public void shareToWeixin(Context context, String shareUrl, String title, String content, String iconUrl,
                              boolean toFriend) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        final WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = content;
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appends the current time in milliseconds, so requests made at different moments carry
        // different transaction strings.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // true picks the chat session with a friend; false picks the timeline (Moments).
        req.scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (TextUtils.isEmpty(iconUrl)) {
            wxApi.sendReq(req);
            return;
        }
        // The picture becomes the thumbnail, as WechatShareHandler makes it; a picture that cannot
        // be fetched leaves the page without one.
        BitmapUtils.downloadBitmap(iconUrl, new BitmapUtils.BitmapCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // The thumbnail is limited to 32 * 1024 = 32768 bytes, with 500 and 500 passed as
                // the scaling bounds.
                message.thumbData = BitmapCompressor.compressScaled(bitmap, 32 * 1024, 500, 500);
                // Both outcomes go through sendOnMainThread, so the share is sent on the main
                // looper whatever thread runs the callback.
                sendOnMainThread(req);
            }

            @Override
            public void onFailed(Exception e) {
                // A failed download still sends the request, only without thumbData.
                sendOnMainThread(req);
            }
        });
    }

    private void sendOnMainThread(final SendMessageToWX.Req req) {
        // A new main-looper Handler is made on each call; sendReq runs later, after the callback
        // has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                wxApi.sendReq(req);
            }
        });
    }
}
