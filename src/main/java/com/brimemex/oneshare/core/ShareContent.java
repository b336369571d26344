/*
 * Holds one share request by copying each field of an AbstractOneShareBuilder at construction and
 * exposing them only through getters. No setter exists, but the bitmap and path list are the
 * builder's own references. Changes made to those objects elsewhere therefore still show here.
 */
package com.brimemex.oneshare.core;

import android.graphics.Bitmap;

import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;

import java.util.List;

public class ShareContent {
    private int mPlatformId;
    private IOneShareCallback mCallBack;
    private String mTitle;
    private String mDescription;
    private String mText;
    /**
     * WeiboShare checks the image sources in a fixed order: web path first, then the bitmap, then
     * the local path. The first one that is set wins.
     */
    private String mImageLocalPath;
    private String mImageWebPath;
    private Bitmap mImageBitmap;
    private String mWebUrl;
    private String mAppName;
    /**
     * Compared against AbstractOneShareBuilder's TEXT, IMAGE and WEB constants to choose how the
     * content is sent.
     */
    private int mContentType;
    /**
     * Raw list; its element type is not fixed here.
     */
    private List mPathList;

    public ShareContent(AbstractOneShareBuilder builder) {
        mPlatformId = builder.mPlatformId;
        mCallBack = builder.mCallBack;
        mTitle = builder.mTitle;
        mDescription = builder.mDescription;
        mText = builder.mText;
        mImageLocalPath = builder.mImageLocalPath;
        mImageWebPath = builder.mImageWebPath;
        mImageBitmap = builder.mImageBitmap;
        mWebUrl = builder.mWebUrl;
        mAppName = builder.mAppName;
        mContentType = builder.mContentType;
        mPathList = builder.mPathList;
    }

    public String getAppName() {
        return mAppName;
    }

    public IOneShareCallback getCallBack() {
        return mCallBack;
    }

    public int getContentType() {
        return mContentType;
    }

    public String getDescription() {
        return mDescription;
    }

    public Bitmap getImageBitmap() {
        return mImageBitmap;
    }

    public String getImageLocalPath() {
        return mImageLocalPath;
    }

    public String getImageWebPath() {
        return mImageWebPath;
    }

    public List getPathList() {
        return mPathList;
    }

    public int getPlatformId() {
        return mPlatformId;
    }

    public String getText() {
        return mText;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getWebUrl() {
        return mWebUrl;
    }
}
