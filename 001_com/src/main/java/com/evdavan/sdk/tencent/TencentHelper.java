package com.evdavan.sdk.tencent;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.evdavan.sdk.util.ImageUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 微信分享: one WeChat API registered under the app id; shares web pages to a friend or to
 * moments.
 */
public final class TencentHelper {

    private static final int THUMB_SIZE = 100;

    private final IWXAPI api;

    public TencentHelper(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    public boolean isWeixinInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * Shares the page to a friend (toFriend) or to moments. iconUrl becomes the thumbnail when it
     * names a local picture file. Failures are toasted.
     */
    public void shareToWeixin(Context context, String shareUrl, String title, String content, String iconUrl,
                              boolean toFriend) {
        if (!toFriend && api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
            toast(context, "lib_forum_wechat_version_not_support_moments");
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = shareUrl;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = content;
        if (iconUrl != null && new File(iconUrl).isFile()) {
            Bitmap thumb = ImageUtils.decodeFile(iconUrl, THUMB_SIZE, THUMB_SIZE);
            if (thumb != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 85, out);
                message.thumbData = out.toByteArray();
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (!api.sendReq(req)) {
            toast(context, "lib_forum_wechat_send_failed");
        }
    }

    private static void toast(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id != 0) {
            Toast.makeText(context, context.getString(id), Toast.LENGTH_LONG).show();
        }
    }
}
