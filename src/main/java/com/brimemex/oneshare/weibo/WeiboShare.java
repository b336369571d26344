/*
 * Sends a pending share through the Weibo SDK. initialize must run first: it stores the activity,
 * installs the SDK with the app key from the config map and creates the share handler. share then
 * stores the action, checks that the client is installed and builds a text, image or web page
 * object according to the content type. Replies come back through handleResult, and the SDK then
 * calls the WbShareCallback methods. Outcomes, including local failures, are reported to
 * ShareDispatcher, which finishes the activity.
 */
package com.brimemex.oneshare.weibo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brimemex.oneshare.core.PlatformLoader.PlatformInitializer;
import com.brimemex.oneshare.core.ShareConfigItem;
import com.brimemex.oneshare.core.ShareDispatcher;
import com.brimemex.oneshare.image.BitmapCompressor;
import com.brimemex.oneshare.image.BitmapUtils;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tortatix.permission.newapi.PermissionUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeiboShare implements PlatformInitializer, WbShareCallback {
    private ShareAction shareAction = null;
    private Activity activity;
    private WbShareHandler shareHandler;

    /**
     * A text share needs no download or permission, so it is sent at once.
     */
    private void shareText() {
        TextObject textObject = new TextObject();
        textObject.text = shareAction.getText();
        textObject.title = shareAction.getTitle();
        textObject.identify = Utility.generateGUID();

        sendMessage(textObject);
    }

    /**
     * Each message carries a single media object. The reply arrives later through
     * OneShareActivity.onNewIntent and handleResult.
     */
    private void sendMessage(BaseMediaObject object) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        weiboMessage.mediaObject = object;
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * Downloaded and in-memory bitmaps are compressed with a 10485760-byte limit (10 × 1024 ×
     * 1024). A local file is passed on as a path with no compression.
     */
    private void shareImage() {
        final ImageObject imageObject = new ImageObject();
        imageObject.title = shareAction.getTitle();
        imageObject.description = shareAction.getDescription();
        imageObject.identify = Utility.generateGUID();

        if (!TextUtils.isEmpty(shareAction.getImageWebPath())) {
            BitmapUtils.downloadBitmap(shareAction.getImageWebPath(), new BitmapUtils.BitmapCallback() {
                @Override
                public void onLoaded(final Bitmap bitmap) {
                    // Posted to the main looper so compression, sending and any failure report run
                    // on the main thread, whichever thread delivers the download callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                imageObject.imageData = BitmapCompressor.compress(bitmap, 10485760);
                                sendMessage(imageObject);
                            } catch (Exception ex) {
                                ShareDispatcher.INSTANCE.notifyFailed(activity, "图片不合法！");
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
                imageObject.imageData = BitmapCompressor.compress(shareAction.getImageBitmap(), 10485760);
                sendMessage(imageObject);
            } catch (Exception ex) {
                ShareDispatcher.INSTANCE.notifyFailed(activity, "图片不合法！");
            }
        } else if (!TextUtils.isEmpty(shareAction.getImageLocalPath())) {
            imageObject.imagePath = shareAction.getImageLocalPath();
            sendMessage(imageObject);
        } else {
            ShareDispatcher.INSTANCE.notifyFailed(activity, "图片不存在！");
        }
    }

    /**
     * A URL is required. The thumbnail follows the same source order as shareImage but is
     * compressed with a 32 * 1024 = 32768-byte limit and 500, 500 size arguments. A local file
     * needs storage permission first, so that branch sends only from the permission callback.
     */
    private void shareWebpage() {
        if (TextUtils.isEmpty(shareAction.getWebUrl())) {
            ShareDispatcher.INSTANCE.notifyFailed(activity, "分享链接不能为空！");
            return;
        }

        final WebpageObject webpageObject = new WebpageObject();
        webpageObject.actionUrl = shareAction.getWebUrl();
        webpageObject.description = shareAction.getDescription();
        webpageObject.title = shareAction.getTitle();
        webpageObject.identify = Utility.generateGUID();

        if (!TextUtils.isEmpty(shareAction.getImageWebPath())) {
            BitmapUtils.downloadBitmap(shareAction.getImageWebPath(), new BitmapUtils.BitmapCallback() {
                @Override
                public void onLoaded(final Bitmap bitmap) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                webpageObject.thumbData = BitmapCompressor.compressScaled(bitmap, 32 * 1024, 500, 500);
                                sendMessage(webpageObject);
                            } catch (Exception ex) {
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
                            ShareDispatcher.INSTANCE.notifyFailed(activity, "网络图片缩略图错误！");
                        }
                    });
                }
            });
        } else if (shareAction.getImageBitmap() != null) {
            try {
                webpageObject.thumbData = BitmapCompressor.compressScaled(shareAction.getImageBitmap(), 32 * 1024, 500, 500);
                sendMessage(webpageObject);
            } catch (Exception ex) {
                ShareDispatcher.INSTANCE.notifyFailed(activity, "图片错略图不合法！");
            }
        } else if (!TextUtils.isEmpty(shareAction.getImageLocalPath())) {
            String[] tips = new String[]{"微博分享链接使用本地图片缩略图功能将使用到以下权限，请在后续的弹框中授权(第一次提示)",
                    "以下权限未授权，请重新授权(第二次提示)", "权限获取失败，如果您希望使用微博分享链接使用本地图片缩略图功能功能，请到“设置”中打开以下权限(永久拒绝提示)"};
            LinkedHashMap<String, String> permissionNames = new LinkedHashMap<>();
            permissionNames.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储卡权限");

            PermissionUtil.requestPermission(activity, true, tips, permissionNames, new PermissionUtil.PermissionCallback() {
                @Override
                public void onPermissionResult(List<String> list, List<String> list1, List<String> list2) {
                    // Only whether the storage permission is in the first list decides the
                    // outcome; the other two lists are not read.
                    if (list.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        try {
                            webpageObject.thumbData = BitmapCompressor.compressFile(shareAction.getImageLocalPath(), 32 * 1024, 500, 500);
                            sendMessage(webpageObject);
                        } catch (Exception ex) {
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

    @Override
    public void initialize(Activity activity, Map<String, ShareConfigItem> configs) {
        this.activity = activity;

        // configs must be non-null here. Without a Weibo_AppKey entry, the SDK install step is
        // skipped, but the share handler is still created and registered.
        ShareConfigItem config = configs.get("Weibo_AppKey");
        if (config != null) {
            WbSdk.install(activity, new AuthInfo(activity, config.getValue(), "https://api.weibo.com/oauth2/default.html", null));
        }

        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
    }

    /**
     * Passes this object as the callback, so the SDK reports the reply through the onWbShare
     * methods below.
     */
    public void handleResult(Intent intent) {
        shareHandler.doResultIntent(intent, this);
    }

    public void share(ShareAction action) {
        // Read later by the shareText, shareImage and shareWebpage helpers, including from
        // asynchronous callbacks.
        shareAction = action;

        if (!WbSdk.isWbInstall(activity)) {
            ShareDispatcher.INSTANCE.notifyFailed(activity, "您还未安装微博客户端");
            return;
        }
        // 101: text, 102: image, 103: web page
        switch (shareAction.getContentType()) {
            case AbstractOneShareBuilder.TEXT:
                shareText();
                break;
            case AbstractOneShareBuilder.IMAGE:
                shareImage();
                break;
            case AbstractOneShareBuilder.WEB:
                shareWebpage();
                break;
            // Any other content type sends nothing and reports nothing, so the callback is not
            // called for it.
            default:
                break;
        }
    }

    /**
     * Each SDK outcome maps to a dispatcher report that also finishes the activity. A report that
     * arrives after the action has been cleared is ignored.
     */
    @Override
    public void onWbShareCancel() {
        ShareDispatcher.INSTANCE.notifyCancelled(activity);
    }

    @Override
    public void onWbShareFail() {
        ShareDispatcher.INSTANCE.notifyFailed(activity, "分享失败");
    }

    @Override
    public void onWbShareSuccess() {
        ShareDispatcher.INSTANCE.notifySucceed(activity);
    }
}
