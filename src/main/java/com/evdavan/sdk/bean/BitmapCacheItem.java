/*
 * Pairs a decoded bitmap with a time. CacheManager fills the time from the cache file's
 * modification time and, on put, writes a positive time back onto the file.
 */
package com.evdavan.sdk.bean;

import android.graphics.Bitmap;

/**
 * A cached bitmap and the time it was stored.
 */
public class BitmapCacheItem {

    private Bitmap bitmap;
    private long time;

    public BitmapCacheItem() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
