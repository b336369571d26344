package com.evdavan.sdk.manager;

import android.content.Context;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.SectionData;
import com.evdavan.sdk.net.ApiClient;
import com.google.gson.Gson;

/**
 * 论坛缓存: the forum's section list (in memory and in preferences) and whether the theme lists
 * must reload because a theme or reply was posted.
 */
public final class CacheManager {

    private static final String PREFS = "evdavan_forum_cache";
    private static final String KEY_SECTIONS = "sections";

    private static final CacheManager instance = new CacheManager();

    private SectionData sectionData;
    private volatile boolean refreshNeeded;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return instance;
    }

    /** The section list last loaded, or null. */
    public synchronized SectionData getCachedSectionData(Context context) {
        if (sectionData == null) {
            String json = ComponentHub.getSharedPreferences(context, PREFS).getString(KEY_SECTIONS, null);
            if (json != null) {
                sectionData = new Gson().fromJson(json, SectionData.class);
            }
        }
        return sectionData;
    }

    /** Fetches the section list from the forum server (on a worker thread) and keeps it on success. */
    public ApiResponse<SectionData> loadSectionData(Context context) {
        ApiResponse<SectionData> response = new ApiClient(context).getSections();
        if (response != null && response.getCode() == 0 && response.getData() != null) {
            synchronized (this) {
                sectionData = response.getData();
                ComponentHub.getSharedPreferences(context, PREFS).edit()
                        .putString(KEY_SECTIONS, new Gson().toJson(sectionData)).commit();
            }
        }
        return response;
    }

    public boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    public void setNeedRefresh(boolean needRefresh) {
        setRefreshNeeded(needRefresh);
    }

    public void setThemeChanged(boolean changed) {
        setRefreshNeeded(changed);
    }

    /** Forgets the cached forum data. */
    public synchronized void clear(Context context) {
        sectionData = null;
        refreshNeeded = false;
        ComponentHub.getSharedPreferences(context, PREFS).edit().clear().commit();
    }
}
