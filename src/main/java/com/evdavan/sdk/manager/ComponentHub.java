/*
 * Gathers the SDK's small persistent stores behind one eagerly built singleton. Almost every value
 * lives in the shared app-info preferences file, each under a fixed key, and is written with
 * commit() so the write has finished when the setter returns. Drafts use a second preferences file
 * keyed by session id. The country codes are parsed from an asset once and cached. The third-party
 * ids come from manifest meta-data on each call, with nothing cached.
 */
package com.evdavan.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brimemex.framework.base.device.DeviceUtils;
import com.evdavan.sdk.bean.ChannelInfo;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.bean.LoginUrls;
import com.evdavan.sdk.util.LogUtil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 组件中心: the SDK's stored settings and small stores (channel, addresses, login settings, last
 * user, drafts, system-message flag) kept in SharedPreferences, the country-code list shipped in
 * assets, and the third-party app ids read from the manifest meta-data.
 */
public final class ComponentHub {

    private static final String TAG = "ComponentHub";
    /** The preferences file of the SDK's app info; CorePlatform keeps the login urls in it too. */
    static final String PREFS_APP_INFO = "evdavan_preference_app_info";
    /**
     * Holds JSON that getLoginUrls turns back into LoginUrls; this class only reads it.
     */
    private static final String KEY_LOGIN_URLS = "preference_webview_url";
    private static final String COUNTRY_CODES_ASSET = "evdavan_country_codes.txt";

    /**
     * Built when the class loads, so getInstance needs no lock and never returns null.
     */
    private static final ComponentHub instance = new ComponentHub();

    /** Message drafts, set by ensureDraftStore/init. */
    public static DraftStore draftStore;

    /**
     * The three helpers hold no state of their own; each reads and writes the preferences file
     * through the Context passed to it.
     */
    private final LoginConfig loginConfig = new LoginConfig();
    private final UserStore userStore = new UserStore();
    private final MessageManager messageManager = new MessageManager();
    /**
     * Stays null until the asset has been read without error; getCountryCodes guards it with the
     * instance lock.
     */
    private ArrayList<CountryCode> countryCodes;

    private ComponentHub() {
    }

    public static ComponentHub getInstance() {
        return instance;
    }

    /**
     * MODE_PRIVATE keeps every file opened here readable by this app alone.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences appInfo(Context context) {
        return getSharedPreferences(context, PREFS_APP_INFO);
    }

    /** The saved channel info, or null when none was saved. */
    public static ChannelInfo loadChannelInfo(Context context) {
        SharedPreferences sp = appInfo(context);
        // Only the presence of channelId tells whether info was saved; the other two keys fall
        // back to 0 or null.
        if (!sp.contains("channelId")) {
            return null;
        }
        ChannelInfo info = new ChannelInfo();
        info.setChannelId(sp.getInt("channelId", 0));
        info.setChannelName(sp.getString("channelName", null));
        info.setChannelType(sp.getInt("channelType", 0));
        return info;
    }

    public static void saveChannelInfo(Context context, ChannelInfo info) {
        // All three keys are written in one commit, so a later load never finds the id without its
        // name and type.
        appInfo(context).edit().putInt("channelId", info.getChannelId())
                .putString("channelName", info.getChannelName())
                .putInt("channelType", info.getChannelType()).commit();
    }

    /** The third-party login/bind page addresses the server gave, or null when none are kept. */
    public LoginUrls getLoginUrls(Context context) {
        String json = appInfo(context).getString(KEY_LOGIN_URLS, null);
        // A missing key gives null rather than an empty LoginUrls, so callers must check before
        // use.
        return json == null ? null : new Gson().fromJson(json, LoginUrls.class);
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public UserStore getUserStore() {
        return userStore;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public void saveBoolean(Context context, String key, boolean value) {
        appInfo(context).edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return appInfo(context).getBoolean(key, defValue);
    }

    public void saveServiceUrl(Context context, String url) {
        appInfo(context).edit().putString("serviceUrl", url).commit();
    }

    public void saveBackupUrl(Context context, String url) {
        appInfo(context).edit().putString("backupUrl", url).commit();
    }

    public void saveForumUrl(Context context, String url) {
        appInfo(context).edit().putString("forumUrl", url).commit();
    }

    public void saveNoticeUrl(Context context, String url) {
        appInfo(context).edit().putString("noticeUrl", url).commit();
    }

    /**
     * Stored as a Gson JSON array under "gameList"; a null list is stored as the JSON text null.
     */
    public void saveGameList(Context context, ArrayList<Game> games) {
        appInfo(context).edit().putString("gameList", new Gson().toJson(games)).commit();
    }

    public long getLastUserId(Context context) {
        // 0 is the "no user" value; LoginConfig.isAvailable treats any id above 0 as a recorded
        // login.
        return appInfo(context).getLong("lastUserId", 0L);
    }

    public void saveLastUserId(Context context, long userId) {
        appInfo(context).edit().putLong("lastUserId", userId).commit();
    }

    public String getDeviceId(Context context) {
        return DeviceUtils.getDeviceUUID(context);
    }

    /** The country codes of the asset list (id,code,name a line), read once. */
    public synchronized ArrayList<CountryCode> getCountryCodes(Context context) {
        // A failed read leaves the field null, so the next call tries the asset again instead of
        // caching an empty list.
        if (countryCodes == null) {
            ArrayList<CountryCode> list = new ArrayList<CountryCode>();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open(COUNTRY_CODES_ASSET), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Blank lines and lines starting with # are skipped as comments.
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    // The limit of 3 keeps any later commas in the name, e.g. "7,+7,Name, Other"
                    // gives "7", "+7" and "Name, Other"; lines with fewer than three fields are
                    // dropped silently.
                    String[] parts = line.split(",", 3);
                    if (parts.length == 3) {
                        list.add(new CountryCode(parts[0].trim(), parts[1].trim(), parts[2].trim()));
                    }
                }
                // Assigned only after the whole file is parsed, so other callers never see a
                // half-filled list.
                countryCodes = list;
            } catch (IOException e) {
                LogUtil.error(TAG, "cannot read country codes: " + e.getMessage());
                // Returns null, not an empty list; the finally block still closes the reader
                // before returning.
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return countryCodes;
    }

    public ArrayList<CountryCode> getCountryList(Context context) {
        return getCountryCodes(context);
    }

    /**
     * Creates the shared draft store on first call only; draftStore is null until this or init
     * runs.
     */
    public void ensureDraftStore() {
        if (draftStore == null) {
            draftStore = new DraftStore();
        }
    }

    public void init() {
        ensureDraftStore();
    }

    private static Bundle metaData(Context context) {
        try {
            // The meta-data Bundle is fetched anew on each call; it is null when the manifest
            // declares none.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String metaString(Context context, String key) {
        Bundle data = metaData(context);
        Object value = data == null ? null : data.get(key);
        // String.valueOf turns non-string meta-data, such as a number, into its text; an absent
        // key gives null.
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The third-party login types the manifest meta-data "evdavan_login_types" enables, as a
     * comma-separated list (0 email, 1 QQ, 2 Weibo, 3 tortatix, 13 WeChat); none when absent.
     */
    public static int[] getLoginTypes(Context context) {
        String value = metaString(context, "evdavan_login_types");
        // A missing or blank value gives an empty array, never null.
        if (value == null || value.trim().length() == 0) {
            return new int[0];
        }
        // Unparseable entries are logged and skipped, so "2, 5,x" gives [2, 5]: three parts, n
        // ends at 2, and only the first n slots are copied out.
        String[] parts = value.split(",");
        int[] types = new int[parts.length];
        int n = 0;
        for (String part : parts) {
            try {
                types[n] = Integer.parseInt(part.trim());
                n++;
            } catch (NumberFormatException e) {
                LogUtil.error(TAG, "bad login type: " + part);
            }
        }
        int[] result = new int[n];
        System.arraycopy(types, 0, result, 0, n);
        return result;
    }

    public static String getQqAppId(Context context) {
        return metaString(context, "evdavan_qq_appId");
    }

    public static String getWeiboAppKey(Context context) {
        return metaString(context, "evdavan_weibo_appKey");
    }

    public static String getWeixinAppId(Context context) {
        return metaString(context, "evdavan_weixin_appId");
    }

    /**
     * 登录设置: auto-login flag; a login is available when a last user is recorded.
     */
    public static final class LoginConfig {

        public void setAutoLogin(Context context, boolean autoLogin) {
            appInfo(context).edit().putBoolean("autoLogin", autoLogin).commit();
        }

        public boolean isAutoLogin(Context context) {
            return appInfo(context).getBoolean("autoLogin", false);
        }

        /**
         * Reads the last user id through the singleton, so it shares the same key as
         * saveLastUserId.
         */
        public boolean isAvailable(Context context) {
            return getInstance().getLastUserId(context) > 0;
        }
    }

    /**
     * The user id the float-window tips were last fetched for.
     */
    public static final class UserStore {

        /**
         * Kept under its own key so it is independent of the last logged-in user id.
         */
        public void saveUserId(Context context, long userId) {
            appInfo(context).edit().putLong("tipsUserId", userId).commit();
        }

        public long loadUserId(Context context) {
            return appInfo(context).getLong("tipsUserId", 0L);
        }
    }

    /**
     * Whether system messages are waiting unread.
     */
    public static final class MessageManager {

        /** Stores the flag and tells the account callbacks (the float window shows it). */
        public void setSystemUnread(Context context, boolean unread) {
            appInfo(context).edit().putBoolean("systemUnread", unread).commit();
            // The flag is committed before the callbacks run, so a callback reading isSystemUnread
            // sees the new value.
            AccountStore.getInstance().notifyCallbacks();
        }

        public boolean isSystemUnread(Context context) {
            return appInfo(context).getBoolean("systemUnread", false);
        }
    }

    /**
     * 私信草稿: the unsent text, last message id and read time of each session.
     */
    public static final class DraftStore {

        private static SharedPreferences prefs(Context context) {
            // A file apart from the app-info one; each session's values live under keys suffixed
            // with its id.
            return getSharedPreferences(context, "evdavan_message_draft");
        }

        public String getDraft(Context context, long sessionId) {
            // An unknown session gives the empty string rather than null.
            return prefs(context).getString("draft_" + sessionId, "");
        }

        public void saveDraft(Context context, long sessionId, String text) {
            prefs(context).edit().putString("draft_" + sessionId, text).commit();
        }

        public void saveLastMessageId(Context context, long sessionId, long messageId) {
            // Written separately from the draft text; nothing shown here reads these values back.
            prefs(context).edit().putLong("lastMessageId_" + sessionId, messageId).commit();
        }

        public void saveReadTime(Context context, long sessionId, long time) {
            prefs(context).edit().putLong("readTime_" + sessionId, time).commit();
        }
    }
}
