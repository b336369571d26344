/*
 * Collects the settings of one share request in public fields: the platform id and callback fixed
 * at construction, plus title, app name and description set through chainable setters. A subclass
 * implements build to turn it into a ShareAction.
 */
package com.brimemex.oneshare.open.builder;

import android.graphics.Bitmap;

import com.brimemex.oneshare.open.IOneShareCallback;
import com.brimemex.oneshare.open.ShareAction;

import java.util.List;

public abstract class AbstractOneShareBuilder {
    //内容类型
    public static final int TEXT = 101;
    public static final int IMAGE = 102;
    public static final int WEB = 103;
    public static final int APP = 104;
    /**
     * Holds one of the four codes above, and stays 0 until a subclass's build assigns it.
     */
    public int mContentType;
    public IOneShareCallback mCallBack;
    public int mPlatformId;

    /**
     * Unset string fields stay empty rather than null. The bitmap and path list stay null.
     */
    public String mImageLocalPath = "";
    public String mImageWebPath = "";
    public Bitmap mImageBitmap = null;
    public String mText = "";
    public String mTitle = "";
    public String mDescription = "";
    public String mWebUrl = "";
    public List mPathList = null;
    public String mAppName = "";

    /**
     * Package-private, so every subclass must live in this package.
     */
    AbstractOneShareBuilder(int platformId, IOneShareCallback callback) {
        mPlatformId = platformId;
        mCallBack = callback;
    }

    public abstract ShareAction build();


    /**
     * Title
     */
    public AbstractOneShareBuilder setTitle(String title) {
        mTitle = title;
        // Returns the base type, so a chain after this call can reach subclass methods only
        // through a cast.
        return this;
    }

    /**
     * 应用名
     */
    public AbstractOneShareBuilder setAppName(String appName) {
        mAppName = appName;
        return this;
    }

    /**
     * 描述
     */
    public AbstractOneShareBuilder setDescription(String description) {
        mDescription = description;
        return this;
    }
}
