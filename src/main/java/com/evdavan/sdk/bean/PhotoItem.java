package com.evdavan.sdk.bean;

/**
 * 相册/拍照选中的图片: type 0 is a local file still to upload.
 */
public class PhotoItem {

    private String path;
    private int type;

    public PhotoItem() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }
}
