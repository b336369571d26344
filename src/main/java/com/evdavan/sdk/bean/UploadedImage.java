package com.evdavan.sdk.bean;

/**
 * 上传的图片: the id the server gave the uploaded file (attachment id).
 */
public class UploadedImage {

    private int id;

    public int getId() {
        return id;
    }

    public int getAid() {
        return id;
    }
}
