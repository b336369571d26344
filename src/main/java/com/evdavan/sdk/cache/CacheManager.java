package com.evdavan.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.evdavan.sdk.bean.BitmapCacheItem;
import com.evdavan.sdk.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;

/**
 * 图片缓存: one cache per kind (message images, head images), each a folder of the app's cache
 * directory with a small in-memory layer. An entry is named by a group and a key.
 */
public final class CacheManager {

    public enum CacheType {
        IMAGE, HEAD
    }

    private static CacheManager instance;

    private final EnumMap<CacheType, Cache> caches = new EnumMap<CacheType, Cache>(CacheType.class);

    private CacheManager(Context context) {
        for (CacheType type : CacheType.values()) {
            caches.put(type, new Cache(new File(context.getCacheDir(), "evdavan_" + type.name().toLowerCase())));
        }
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public Cache getCache(CacheType type) {
        return caches.get(type);
    }

    /**
     * One cache folder. Bitmaps are stored as PNG files; an entry's time is its file's
     * modification time.
     */
    public static final class Cache {

        private final File dir;
        private final LruCache<String, BitmapCacheItem> memory = new LruCache<String, BitmapCacheItem>(32);

        Cache(File dir) {
            this.dir = dir;
        }

        /** The file path an entry is stored at (whether or not it exists). */
        public String getKey(String group, String key) {
            return new File(dir, group + "_" + md5(key)).getAbsolutePath();
        }

        /** The file path of a stored entry, or null when there is none. */
        public String getPath(String group, String key) {
            File file = new File(getKey(group, key));
            return file.isFile() ? file.getAbsolutePath() : null;
        }

        /** The entry at full size, or null. */
        public BitmapCacheItem load(String group, String key) {
            return get(group, key, 0, 0);
        }

        /** The entry, decoded to about width x height when those are positive; or null. */
        public synchronized BitmapCacheItem get(String group, String key, int width, int height) {
            String name = getKey(group, key);
            String memoryKey = name + "@" + width + "x" + height;
            BitmapCacheItem item = memory.get(memoryKey);
            if (item != null) {
                return item;
            }
            File file = new File(name);
            if (!file.isFile()) {
                return null;
            }
            Bitmap bitmap = ImageUtils.decodeFile(name, width, height);
            if (bitmap == null) {
                return null;
            }
            item = new BitmapCacheItem();
            item.setBitmap(bitmap);
            item.setTime(file.lastModified());
            memory.put(memoryKey, item);
            return item;
        }

        /** Stores the entry's bitmap, replacing any before. */
        public synchronized void put(String group, String key, BitmapCacheItem item) {
            if (item == null || item.getBitmap() == null) {
                return;
            }
            dir.mkdirs();
            String name = getKey(group, key);
            for (String k : memory.snapshot().keySet()) {
                if (k.startsWith(name + "@")) {
                    memory.remove(k);
                }
            }
            File file = new File(name);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                item.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            if (item.getTime() > 0) {
                file.setLastModified(item.getTime());
            }
            memory.put(name + "@0x0", item);
        }

        private static String md5(String s) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                return String.valueOf(s.hashCode());
            }
        }
    }
}
