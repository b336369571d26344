/*
 * Connects share requests to the QQ SDK and reports the results through ShareDispatcher.
 * initialize must run first: it keeps the Activity used for every SDK call and notification, and
 * creates the Tencent instance from the QQ_APPID config item. share stores the ShareAction and
 * routes it by content type and platform to one of three builders, which fill a Bundle and call
 * shareToQQ or shareToQzone with this object as listener. handleResult passes an activity result
 * Intent to the SDK with the same listener. A Bitmap image is first saved to the gallery after the
 * storage permission is granted, because the Bundle carries only image paths or URLs.
 */
package com.brimemex.oneshare.qq;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.brimemex.oneshare.core.PlatformLoader;
import com.brimemex.oneshare.core.ShareConfigItem;
import com.brimemex.oneshare.core.ShareDispatcher;
import com.brimemex.oneshare.image.BitmapUtils;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tortatix.permission.newapi.PermissionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class QQShareHandler implements PlatformLoader.PlatformInitializer, IUiListener
{
    private Activity   activity    = null;
    private Tencent    tencent;
    private ShareAction shareAction = null;

    @Override
    public void onCancel()
    {
        ShareDispatcher.INSTANCE.notifyCancelled(activity);


    }

    @Override
    public void onComplete(Object response)
    {
        ShareDispatcher.INSTANCE.notifySucceed(activity);
    }

    @Override
    public void onError(UiError uiError)
    {
        if(null != uiError)
        {
            // The failure text is "errorCode : errorMessage"; a null UiError gives a generic
            // message instead.
            ShareDispatcher.INSTANCE.notifyFailed(activity, uiError.errorCode + " : " + uiError.errorMessage);
        }
        else
        {
            ShareDispatcher.INSTANCE.notifyFailed(activity, "未知错误！");
        }
    }

    @Override
    public void initialize(Activity activity, Map<String, ShareConfigItem> configs)
    {
        this.activity = activity;

        // Without a QQ_APPID entry tencent is not created, so the share methods require that
        // entry.
        ShareConfigItem appIdItem = configs.get("QQ_APPID");
        if(null != appIdItem)
        {
            tencent = Tencent.createInstance(appIdItem.getValue(), activity.getApplicationContext());
        }
    }

    /**
     * The SDK reports the outcome carried by the Intent to this handler's onComplete, onError or
     * onCancel.
     */
    public void handleResult(Intent data)
    {
        Tencent.handleResultData(data, this);
    }

    public void share(ShareAction action)
    {
        // Kept in a field because the permission callbacks read it later, after share has
        // returned.
        shareAction = action;

        // IMAGE content goes to QQ or Qzone by platform id, with any other id reported as failed;
        // APP content always goes to QQ; every other content type is ignored without a
        // notification.
        switch(shareAction.getContentType())
        {
            case AbstractOneShareBuilder.IMAGE:
                if(action.getPlatformId() == ShareAction.QQ){
                    shareImageToQQ();
                }else if(action.getPlatformId() == ShareAction.QQ_ZONE){
                    shareImageToQzone();
                }else{
                    ShareDispatcher.INSTANCE.notifyFailed(activity, "分享平台不存在！");
                }
                break;
            case AbstractOneShareBuilder.APP:
                shareAppToQQ();
                break;
            default:
                break;
        }
    }

    private void shareAppToQQ()
    {
        Bundle params = new Bundle();
        params.putInt("req_type", 6);
        params.putString("title", shareAction.getTitle());
        params.putString("summary", shareAction.getDescription());
        params.putString("targetUrl", shareAction.getWebUrl());
        params.putString("imageUrl", shareAction.getImageLocalPath());
        params.putString("imageLocalUrl", shareAction.getImageLocalPath());
        params.putString("appName", shareAction.getAppName());
        tencent.shareToQQ(activity, params, this);
    }

    private void shareImageToQzone()
    {
        // 创建一个Bundle对象，用于给请求携带信息
        final Bundle bundle = new Bundle();
        // 设置请求的类型
        bundle.putInt("req_type", 1);
        // 设置分享的标题
        bundle.putString("title", shareAction.getTitle());
        // 设置分享的摘要,即对分享内容的描述
        bundle.putString("summary", shareAction.getDescription());
        // 设置点击该次分享消息后，需要跳转到的URL地址
        bundle.putString("targetUrl", shareAction.getWebUrl());
        // 应用名称
        bundle.putString("appName", shareAction.getAppName());

        // The action's own list is used when present; otherwise singleImageList builds a list of
        // at most one entry. Elements may be path or URL strings, or Bitmaps.
        final List pathList = null != shareAction.getPathList() ? shareAction.getPathList() : singleImageList();
        // The first Bitmap found switches to the permission flow and returns, so the share is sent
        // later from the callback, or not at all if permission is refused.
        for(Object o : pathList)
        {
            if(o instanceof Bitmap)
            {
                // 列表中含有Bitmap时，需要先获取存储权限将其保存为图片文件
                String[] tips = {
                        "QQ空间分享drawable图片功能将使用到以下权限，请在后续的弹框中授权(第一次提示)",
                        "以下权限未授权，请重新授权(第二次提示)",
                        "权限获取失败，如果您希望使用QQ空间分享drawable图片功能功能，请到“设置”中打开以下权限(永久拒绝提示)"};
                LinkedHashMap<String, String> requiredPermissions = new LinkedHashMap<>();
                requiredPermissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储卡权限");
                PermissionUtil.requestPermission(activity, true, tips, requiredPermissions, new PermissionUtil.PermissionCallback()
                {
                    @Override
                    public void onPermissionResult(List<String> grantedList, List<String> refusedList, List<String> permanentlyDeniedList)
                    {
                        // Only the write-storage grant counts; refused and permanently denied both
                        // end in a failure notice.
                        if(grantedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) == true)
                        {// 用户授予该权限的情况下，继续相应的操作
                            try
                            {
                                // 将列表中的Bitmap替换为保存后的图片路径
                                ListIterator iterator = pathList.listIterator();
                                while(iterator.hasNext())
                                {
                                    Object obj = iterator.next();
                                    if(obj instanceof Bitmap)
                                    {
                                        iterator.set(BitmapUtils.saveImage(activity, (Bitmap) obj));
                                    }
                                }

                                // A list that rejects set or is not an ArrayList throws inside
                                // this try, and that is reported as an invalid image.
                                bundle.putStringArrayList("imageUrl", (ArrayList) pathList);
                                tencent.shareToQzone(activity, bundle, QQShareHandler.this);

                            } catch(Exception e)
                            {
                                ShareDispatcher.INSTANCE.notifyFailed(activity, "图片不合法！");
                            }

                        } else
                        {// 用户禁止该权限的情况下，报错提示
                            ShareDispatcher.INSTANCE.notifyFailed(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE + "被拒绝！");
                        }
                    }
                });

                return;
            }
        }

        // With no Bitmaps, the list, possibly empty, is sent as it is.
        bundle.putStringArrayList("imageUrl", (ArrayList) pathList);
        tencent.shareToQzone(activity, bundle, QQShareHandler.this);
    }


    /**
     * Picks one image in priority order: web path, then Bitmap, then local path; with none of them
     * the list is empty.
     */
    private List singleImageList()
    {
        ArrayList list = new ArrayList();
        if(!TextUtils.isEmpty(shareAction.getImageWebPath()))
        {
            list.add(shareAction.getImageWebPath());
        }
        else if(shareAction.getImageBitmap() != null)
        {
            list.add(shareAction.getImageBitmap());
        }
        else if(!TextUtils.isEmpty(shareAction.getImageLocalPath()))
        {
            list.add(shareAction.getImageLocalPath());
        }
        return list;
    }

    private void shareImageToQQ()
    {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareAction.getTitle());
        params.putString("summary", shareAction.getDescription());
        params.putString("targetUrl", shareAction.getWebUrl());
        params.putString("appName", shareAction.getAppName());

        // Same priority as singleImageList: a web path is sent as imageUrl, a Bitmap is saved
        // first and its path sent as imageUrl, and otherwise the local path goes as imageLocalUrl
        // even when empty.
        if(!TextUtils.isEmpty(shareAction.getImageWebPath()))
        {

            params.putString("imageUrl", shareAction.getImageWebPath());
            tencent.shareToQQ(activity, params, this);

        }
        else if(shareAction.getImageBitmap() != null)
        {
            // 分享Bitmap时，需要先获取存储权限将其保存为图片文件
            String[] tips = {"QQ分享drawable图片功能将使用到以下权限，请在后续的弹框中授权(第一次提示)",
                    "以下权限未授权，请重新授权(第二次提示)",
                    "权限获取失败，如果您希望使用QQ分享drawable图片功能功能，请到“设置”中打开以下权限(永久拒绝提示)"};
            LinkedHashMap<String, String> requiredPermissions = new LinkedHashMap<>();
            requiredPermissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储卡权限");
            PermissionUtil.requestPermission(activity, true, tips, requiredPermissions, new PermissionUtil.PermissionCallback()
            {
                @Override
                public void onPermissionResult(List<String> grantedList, List<String> refusedList, List<String> permanentlyDeniedList)
                {
                    if(grantedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) == true)
                    {// 用户授予该权限的情况下，继续相应的操作
                        try
                        {
                            // Saving inserts the bitmap into the gallery; any exception from
                            // saving or sharing is reported as an invalid image.
                            String imagePath = BitmapUtils.saveImage(activity, shareAction.getImageBitmap());

                            params.putString("imageUrl", imagePath);
                            tencent.shareToQQ(activity, params, QQShareHandler.this);

                        } catch(Exception e)
                        {
                            ShareDispatcher.INSTANCE.notifyFailed(activity, "图片不合法！");
                        }

                    } else
                    {// 用户禁止该权限的情况下，报错提示
                        ShareDispatcher.INSTANCE.notifyFailed(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE + "被拒绝！");
                    }
                }
            });

        }else
        {
            params.putString("imageLocalUrl", shareAction.getImageLocalPath());
            tencent.shareToQQ(activity, params, this);
        }
    }

}
