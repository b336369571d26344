/*
 * Builds an image share. Image input is routed by its type into a bitmap, a web link or a local
 * path, and build marks the content as IMAGE before wrapping this builder in a ShareAction.
 */
package com.brimemex.oneshare.open.builder;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.ShareAction;

import java.util.List;

public class ImageBuilder extends AbstractOneShareBuilder {
    private static final String HTTP = "http";

    public ImageBuilder(int platformId, IOneShareCallback callback) {
        super(platformId, callback);
    }

    @Override
    public ShareAction build() {
        mContentType = IMAGE;
        ShareAction shareAction = new ShareAction(this);
        return shareAction;
    }

    /**
     * @param obj 可为 String 或 Bitmap
     *            当为 String 时，为本地路径。 例如 /mnt/sdcard/icon.png
     *            当为 Bitmap 时，为 Bitmap 对象
     *            当为 http 开头的 String 时,为 web 图片链接
     */
    public ImageBuilder withImagePath(Object obj) {
        if (obj instanceof Bitmap) {
            mImageBitmap = (Bitmap) obj;
        } else {
            // A non-Bitmap, non-String argument throws ClassCastException here. A null argument
            // ends up as a null local path.
            String path = (String) obj;
            if (!TextUtils.isEmpty(path) && path.startsWith(HTTP)) {
                mImageWebPath = path;
            } else {
                mImageLocalPath = path;
            }
        }
        return this;
    }

    /**
     * @param pathList 图片的文件路径列表
     */
    public ImageBuilder withImagePathArrayList(List pathList) {
        mPathList = pathList;
        return this;
    }

    public ImageBuilder withUrl(String url) {
        mWebUrl = url;
        return this;
    }
}
