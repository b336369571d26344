/*
 * Sends a ShareAction to WeChat as a text, image or webpage message. initialize must run first: it
 * keeps the activity, reads the app id from the configs, and creates and registers the IWXAPI.
 * share stores the action in a field that the helper methods read, checks that WeChat is installed
 * and dispatches by content type. The image and webpage paths gather image bytes or a thumbnail
 * from a web URL, a bitmap or a local file (after a storage permission request), then converge on
 * sendMessage, which picks the scene from the platform id and calls sendReq. Problems are reported
 * through ShareDispatcher.notifyFailed.
 */
package com.brimemex.oneshare.wechat;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brimemex.oneshare.core.PlatformLoader;
import com.brimemex.oneshare.core.ShareConfigItem;
import com.brimemex.oneshare.core.ShareDispatcher;
import com.brimemex.oneshare.image.BitmapCompressor;
import com.brimemex.oneshare.image.BitmapUtils;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.permission.newapi.PermissionUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信分享处理类
 */
public class WechatShareHandler implements PlatformLoader.PlatformInitializer {

    /**
     * Set from the "Wechat_AppId" config in initialize; it keeps this default if that key is
     * absent.
     */
    private String appId = "";
    /**
     * Created in initialize; share dereferences it, so initialize must run first.
     */
    private IWXAPI api;
    /**
     * Passed to every notifyFailed call and to the permission request.
     */
    private Activity activity = null;
    /**
     * Set by share and read by every helper and by sendMessage, including from the asynchronous
     * download and permission callbacks.
     */
    private ShareAction shareAction = null;

    /**
     * Appends the current time in milliseconds to the type, so type "img" at 12345 ms gives
     * "img12345"; a null type yields the time alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Sends a text-only message; no thumbnail is attached.
     */
    private void shareText() {
        WXTextObject textObject = new WXTextObject();
        textObject.text = shareAction.getText();
        sendMessage(textObject, "text", null);
    }

    /**
     * Wraps the media object with the action's title and description and the optional thumbnail,
     * then builds the request with a time-stamped transaction id.
     */
    private void sendMessage(final WXMediaMessage.IMediaObject mediaObject, final String transactionFlag, byte[] thumbData) {
        WXMediaMessage mediaMessage = new WXMediaMessage(mediaObject);
        mediaMessage.title = shareAction.getTitle();
        mediaMessage.description = shareAction.getDescription();
        mediaMessage.thumbData = thumbData;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(transactionFlag);
        req.message = mediaMessage;
        // The scene decides where the message lands: WX_MOMENT posts to the timeline and WX to a
        // chat session.
        if (shareAction.getPlatformId() == ShareAction.WX_MOMENT) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (shareAction.getPlatformId() == ShareAction.WX){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            ShareDispatcher.INSTANCE.notifyFailed(activity, "分享平台错误！");
        }
        api.sendReq(req);
    }

    /**
     * The image source is chosen in order: web path first, then the in-memory bitmap, then the
     * local file path. The first one present wins, and if none is present the share fails.
     */
    private void shareImage() {
        final WXImageObject imageObject = new WXImageObject();

        if (!TextUtils.isEmpty(shareAction.getImageWebPath())) {
            //网络图片，此处有一段来自web的图片数据
            BitmapUtils.downloadBitmap(shareAction.getImageWebPath(), new BitmapUtils.BitmapCallback() {
                @Override
                public void onLoaded(final Bitmap bitmap) {
                    // The thread that runs the download callback is not controlled here, so
                    // compression and sending are posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The full image is limited to 10 * 1024 * 1024 = 10485760, and
                                // the thumbnail to 32 * 1024 = 32768 at 500 by 500. Any exception
                                // during compression reports a failure instead of sending.
                                byte[] originalImageData = BitmapCompressor.compress(bitmap, 10 * 1024 * 1024);
                                byte[] thumbData = BitmapCompressor.compressScaled(bitmap, 32 * 1024, 500, 500);
                                imageObject.imageData = originalImageData;
                                sendMessage(imageObject, "img", thumbData);
                            } catch (Exception e) {
                                ShareDispatcher.INSTANCE.notifyFailed(activity, "图片或缩略图不合法！");
                            }
                        }
                    });
                }

                @Override
                public void onFailed(Exception e) {
                    // Failure reporting also goes through the main looper, like the success path.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ShareDispatcher.INSTANCE.notifyFailed(activity, "网络图片错误！");
                        }
                    });
                }
            });
        } else if (shareAction.getImageBitmap() != null) {
            try {
                byte[] originalImageData = BitmapCompressor.compress(shareAction.getImageBitmap(), 10 * 1024 * 1024);
                byte[] thumbData = BitmapCompressor.compressScaled(shareAction.getImageBitmap(), 32 * 1024, 500, 500);
                imageObject.imageData = originalImageData;
                sendMessage(imageObject, "img", thumbData);
            } catch (Exception e) {
                ShareDispatcher.INSTANCE.notifyFailed(activity, "图片或缩略图不合法！");
            }
        } else if (!TextUtils.isEmpty(shareAction.getImageLocalPath())) {
            // Three rationale texts, one each for the first prompt, the repeat prompt and the
            // permanently denied case.
            String[] rationale = {"微信分享本地图片功能将使用到以下权限，请在后续的弹框中授权(第一次提示)", "以下权限未授权，请重新授权(第二次提示)", "权限获取失败，如果您希望使用微信分享本地图片功能，请到“设置”中打开以下权限(永久拒绝提示)"};
            LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
            permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储卡权限");
            // Reading the file waits for the permission result; only a granted storage permission
            // leads to a send.
            PermissionUtil.requestPermission(activity, true, rationale, permissions, new PermissionUtil.PermissionCallback() {
                @Override
                public void onPermissionResult(List<String> grantedList, List<String> deniedList, List<String> neverAskList) {
                    if (grantedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        try {
                            byte[] thumbData = BitmapCompressor.compressFile(shareAction.getImageLocalPath(), 32 * 1024, 500, 500);
                            // Here the image is referenced by path rather than copied into
                            // imageData; only the thumbnail is read into bytes.
                            imageObject.imagePath = shareAction.getImageLocalPath();
                            sendMessage(imageObject, "img", thumbData);
                        } catch (Exception e) {
                            ShareDispatcher.INSTANCE.notifyFailed(activity, "图片缩略图不合法！");
                        }
                    } else {
                        ShareDispatcher.INSTANCE.notifyFailed(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE + "被拒绝！");
                    }
                }
            });
        } else {
            ShareDispatcher.INSTANCE.notifyFailed(activity, "图片不存在！");
        }
    }

    /**
     * A webpage share needs a URL and at least a title or a description. The image is taken in the
     * same order as in shareImage and only supplies the thumbnail.
     */
    private void shareWebpage() {
        if (TextUtils.isEmpty(shareAction.getTitle()) && TextUtils.isEmpty(shareAction.getDescription())) {
            ShareDispatcher.INSTANCE.notifyFailed(activity, "分享标题和分享描述不能都为空！");
            return;
        }

        if (TextUtils.isEmpty(shareAction.getWebUrl())) {
            ShareDispatcher.INSTANCE.notifyFailed(activity, "分享链接不能为空！");
            return;
        }

        final WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareAction.getWebUrl();

        if (!TextUtils.isEmpty(shareAction.getImageWebPath())) {
            //网络图片，此处有一段来自web的图片数据
            BitmapUtils.downloadBitmap(shareAction.getImageWebPath(), new BitmapUtils.BitmapCallback() {
                @Override
                public void onLoaded(final Bitmap bitmap) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only the 32768-byte, 500 by 500 thumbnail is produced; the page
                                // itself carries no image data.
                                byte[] thumbData = BitmapCompressor.compressScaled(bitmap, 32 * 1024, 500, 500);
                                sendMessage(webpageObject, "webpage", thumbData);
                            } catch (Exception e) {
                                ShareDispatcher.INSTANCE.notifyFailed(activity, "图片错略图不合法！");
                            }
                        }
                    });
                }

                @Override
                public void onFailed(Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ShareDispatcher.INSTANCE.notifyFailed(activity, "网络图片错误！");
                        }
                    });
                }
            });
        } else if (shareAction.getImageBitmap() != null) {
            try {
                byte[] thumbData = BitmapCompressor.compressScaled(shareAction.getImageBitmap(), 32 * 1024, 500, 500);
                sendMessage(webpageObject, "webpage", thumbData);
            } catch (Exception e) {
                ShareDispatcher.INSTANCE.notifyFailed(activity, "图片错略图不合法！");
            }
        } else if (!TextUtils.isEmpty(shareAction.getImageLocalPath())) {
            // Same permission flow as the local-image branch of shareImage, with rationale texts
            // worded for the link thumbnail.
            String[] rationale = {"微信分享链接使用本地图片缩略图功能将使用到以下权限，请在后续的弹框中授权(第一次提示)",
                    "以下权限未授权，请重新授权(第二次提示)", "权限获取失败，如果您希望使用微信分享链接使用本地图片缩略图功能功能，请到“设置”中打开以下权限(永久拒绝提示)"};
            LinkedHashMap<String, String> permissions = new LinkedHashMap<>();
            permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储卡权限");
            PermissionUtil.requestPermission(activity, true, rationale, permissions, new PermissionUtil.PermissionCallback() {
                @Override
                public void onPermissionResult(List<String> grantedList, List<String> deniedList, List<String> neverAskList) {
                    if (grantedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        try {
                            byte[] thumbData = BitmapCompressor.compressFile(shareAction.getImageLocalPath(), 32 * 1024, 500, 500);
                            sendMessage(webpageObject, "webpage", thumbData);
                        } catch (Exception e) {
                            ShareDispatcher.INSTANCE.notifyFailed(activity, "图片缩略图不合法！");
                        }
                    } else {
                        ShareDispatcher.INSTANCE.notifyFailed(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE + "被拒绝！");
                    }
                }
            });
        } else {
            ShareDispatcher.INSTANCE.notifyFailed(activity, "图片不存在！");
        }
    }

    /**
     * Must be called before share: it keeps the activity for later callbacks and registers the app
     * id with the WeChat API.
     */
    @Override
    public void initialize(Activity activity, Map<String, ShareConfigItem> configs) {
        this.activity = activity;
        ShareConfigItem shareConfigItem = configs.get("Wechat_AppId");
        if (shareConfigItem != null) {
            appId = shareConfigItem.getValue();
        }
        api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
    }

    public void share(ShareAction shareAction) {
        this.shareAction = shareAction;
        // If WeChat is not installed, the failure is reported and nothing else happens.
        if (!api.isWXAppInstalled()) {
            ShareDispatcher.INSTANCE.notifyFailed(activity, "您还未安装微信客户端");
        } else {
            // Content types other than TEXT, IMAGE and WEB match no case, so nothing is sent or
            // reported.
            switch (this.shareAction.getContentType()) {
                case AbstractOneShareBuilder.TEXT: // 文本
                    shareText();
                    break;
                case AbstractOneShareBuilder.IMAGE: // 图片
                    shareImage();
                    break;
                case AbstractOneShareBuilder.WEB: // 网页链接
                    shareWebpage();
                    break;
            }
        }
    }
}
