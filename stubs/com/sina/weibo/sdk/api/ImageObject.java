// Stand-in for the old Weibo SDK (com.sina.weibo.sdk 4.x, no longer published):
// a shared image, as data or as a file path.
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;
    public String imagePath;
}
