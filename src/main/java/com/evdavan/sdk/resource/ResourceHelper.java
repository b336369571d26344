/*
 * Static helpers shared by SDK screens. They build request parameter maps keyed by uid. They
 * resolve resources by name in the host package, using reflection over the app's R class for
 * styleable entries and trying a plugin APK first for strings. They fill account views with a
 * masked phone or email ahead of the nickname, and map an account's platform code to an icon or
 * key string. They also wrap runtime permission requests so callers receive a single boolean.
 * Nothing is cached between calls.
 */
package com.evdavan.sdk.resource;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.PluginUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.TimeUtils;
import com.tortatix.permission.newapi.PermissionUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public final class ResourceHelper {
    /**
     * 登录渠道
     */
    public static String KEY_LOGIN_WAY = "loginway";

    /**
     * 登录渠道
     */
    public static String KEY_LOGIN_PLATFORM = "loginplatform";

    /**
     * 错误
     */
    public static String KEY_ERROR = "error";

    /**
     * These are the strings getPlatformKey returns for codes 1 to 3, and for code 0 with or
     * without a bound phone.
     */
    public static String PLATFORM_QQ = "qq";

    public static String PLATFORM_WEIBO = "weibo";

    public static String PLATFORM_EMAIL = "laohuemail";

    public static String PLATFORM_PHONE = "phone";
    
    public static String PLATFORM_TORTATIX = "tortatix";
    
    public static String PLATFORM_WECHAT = "wechat";

    /**
     * 游戏token
     */
    public static String KEY_TOKEN = "token";

    /**
     * 游戏user
     */
    public static String KEY_USER = "user";

    public static String REGION_CHINA = "china";

    public static String PLATFORM_OTHER = "other";

    public static String PLATFORM_EVDAVAN = "evdavan";

    public static String MODULE_GAME = "game";

    /**
     * 登录
     */
    public static String MODULE_LOGIN = "login";

    /**
     * 开始游戏
     */
    public static String GAME_KEY = "game";

    /**
     * 设置
     */
    public static String MODULE_SETTING = "setting";

    /**
     * 支付
     */
    public static String MODULE_PAY = "pay";

    /**
     * 提示页
     */
    public static String MODULE_TIPS_WARN = "tipswarn";

    /**
     * 修改绑定手机号
     */
    public static String ACTION_CHANGE_PHONE = "changePhone";
    
    /**
     * Always yields a fresh one-entry map with uid set to the empty string, the same shape
     * buildUidParams gives when no account is known.
     */
    public static HashMap<String, String> buildEmptyParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "");
        return params;
    }

    /**
     * Asks CorePlatform for the current account twice, once to test it and once to read the id.
     * The uid is the decimal text of getUserId, so an id of 1024 gives "1024". A null context or
     * no current account gives the empty string.
     */
    public static HashMap<String, String> buildUidParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        if (context != null && CorePlatform.getInstance().getCurrentAccount(context) != null) {
            params.put("uid", "" + CorePlatform.getInstance().getCurrentAccount(context).getUserId());
        } else {
            params.put("uid", "");

        }
        return params;
    }

    /**
     * Same map as the Context overload, built from an account the caller already holds so no
     * CorePlatform lookup happens; a null account yields an empty uid.
     */
    public static HashMap<String, String> buildUidParams(Account account) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", account == null ? "" : "" + account.getUserId());
        return params;
    }

    /**
     * 通过id名称，获取res id resource ID
     * 
     * @param context 上下文context
     * @param resourceName 资源名称
     * @param resourceType 资源 type （比如drawable，style）
     */
    public static int getResourceId(Context context, String resourceName, String resourceType) {
        // Names are looked up only under the host app's package. Resources.getIdentifier returns 0
        // when nothing matches, and every wrapper below passes that 0 on unchanged.
        Resources resources = context.getResources();
        return resources.getIdentifier(resourceName, resourceType, context.getPackageName());
    }

    /**
     * Reflects over the nested classes of packageName.R and picks the one whose simple name equals
     * type, for example styleable. It returns the static value of the field named resourceId,
     * which is an Integer or an int[] depending on the field. Any exception, including a missing R
     * class, is printed and swallowed, so null means either an error or no match.
     */
    private static Object findResourceValue(Context context, String resourceId, String type) {
        Object value = null;
        String packageName = context.getPackageName();
        String className = packageName + ".R";

        try {
            Class<?> clazz = Class.forName(className);
            Class<?>[] classes = clazz.getClasses();

            for (Class<?> cls : classes) {
                String name = cls.getSimpleName();

                if (name.equals(type)) {
                    Field[] fields = cls.getFields();

                    for (Field field : fields) {
                        String name2 = field.getName();

                        if (name2.equals(resourceId)) {
                            System.out.println(name2);
                            // R fields are static, so get(null) reads them; the first matching
                            // field ends the search.
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取style的id
     * 
     * @param context 上下文
     * @param resourceName 资源名称
     */
    public static int getStyleId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "style");
    }

    /**
     * 获取layout的id
     * 
     * @param context 上下文
     * @param resourceName 资源名称
     */
    public static int getLayoutId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "layout");
    }

    /**
     * 获取drawable的id
     * 
     * @param context 上下文
     * @param resourceName 资源名称
     */
    public static int getDrawableId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "drawable");
    }

    /**
     * 获取id的id
     * 
     * @param context 上下文
     * @param resourceName 资源名称
     */
    public static int getViewId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "id");
    }

    /**
     * 获取color的值
     * 
     * @param context 上下文
     * @param resourceName 资源名称
     */
    public static int getColor(Context context, String resourceName) {
        // An unknown name resolves to id 0, for which Resources.getColor throws
        // Resources.NotFoundException instead of returning a default.
        return context.getResources().getColor(getResourceId(context, resourceName, "color"));
    }

    /**
     * 获取color的id
     * 
     * @param context 上下文
     * @param resourceName 资源名称
     */
    public static int getColorId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "color");
    }

    /**
     * 获取string的值
     * 
     * @param context 上下文
     * @param key 资源名称
     */
    public static String getString(Context context, String key) {
        String result = null;
        //优先从插件内部获取
        try {
            PackageInfo info;
            Resources resources = null;
            String packageName = null;
            // The plugin is expected as a fixed file in the external storage root. If it is absent
            // or any step below throws, the empty catch leaves result null and the host table is
            // used.
            String apkPath = Environment.getExternalStorageDirectory()+"/EvdavanSDK_Trunk_Pay_Plugin_WeChat.apk";
            resources = PluginUtil.loadPluginResources(context, apkPath);
            apkPath = Environment.getExternalStorageDirectory()+"/EvdavanSDK_Trunk_Pay_Plugin_WeChat.apk";
            // The archive's package name is read from its manifest. When the file cannot be
            // parsed, info is null and packageName is passed on as null.
            info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                packageName = info.applicationInfo.packageName;
            }
            int resourcesId = PluginUtil.getPluginResourceId(context, apkPath, packageName, key);
            // resources is used without a null check, so a null from loadPluginResources also ends
            // in the catch and the host fallback.
            CharSequence charSequence = resources.getText(resourcesId);
            result = charSequence.toString();
        } catch (Exception e) {
        }
        // In the host fallback, an unknown key maps to id 0, and the resulting
        // Resources.NotFoundException is not caught here.
        if (result == null) {
            result = context.getResources().getString(getResourceId(context, key, "string"));
        }
        return result;
    }

    /**
     * 获取raw的id
     * 
     * @param context 上下文
     * @param resourceName 资源名称
     */
    public static int getRawId(Context context, String resourceName) {
        return getResourceId(context, resourceName, "raw");
    }

    /**
     * Runs the reflective lookup twice, once for the null test and once for the value; -1 means
     * not found. The name must denote an int index field, since an int[] entry would fail the
     * Integer cast.
     */
    public static int getStyleableValue(Context context, String name) {
        return findResourceValue(context, name, "styleable") != null
                ? (Integer)findResourceValue(context, name, "styleable")
                : -1;
    }

    /**
     * Returns a styleable group's attribute array, or null for an unknown name; a name that
     * denotes an index field fails the int[] cast.
     */
    public static int[] getStyleableArray(Context context, String name) {
        return (int[])findResourceValue(context, name, "styleable");
    }

    /**
     * The phone takes precedence over the email, and each is masked by StringUtil. With neither,
     * the whole logged-in layout is hidden, yet the nickname and id are still written. A null
     * account leaves every view untouched.
     */
    public static void bindAccountInfo(View lLayoutLogined,
            TextView mTvAccount,
            TextView mTvNick,
            TextView mTvUserId,
            Account account) {
        if (account != null) {
            if (!StringUtil.isEmpty(account.getPhone())) {
                // 显示打码后的手机号
                mTvAccount.setText(StringUtil.maskPhone(account.getPhone()));
            } else if (!StringUtil.isEmpty(account.getEmail())) {
                // 显示打码后的邮箱
                mTvAccount.setText(StringUtil.maskEmail(account.getEmail()));
            } else {
                // 未绑定手机或邮箱时隐藏
                lLayoutLogined.setVisibility(View.GONE);
            }

            // 昵称
            mTvNick.setText(String.valueOf(account.getNick()));
            // ID
            mTvUserId.setText(String.valueOf(account.getUserId()));
        }
    }

    /**
     * With a phone or email, the masked value goes to mTvAccountName and the nickname to
     * mTvAccount. With neither, the nickname moves into mTvAccountName and mTvAccount is hidden,
     * so the nickname is not shown twice. Making mTvAccount visible first restores it after an
     * earlier account hid it.
     */
    public static void bindAccountName(TextView mTvAccountName, TextView mTvAccount, Account account) {
        if (account != null) {
            mTvAccount.setVisibility(View.VISIBLE);
            mTvAccount.setText(String.valueOf(account.getNick()));
            if (!StringUtil.isEmpty(account.getPhone())) {
                mTvAccountName.setText(StringUtil.maskPhone(account.getPhone()));
            } else if (!StringUtil.isEmpty(account.getEmail())) {
                mTvAccountName.setText(StringUtil.maskEmail(account.getEmail()));
            } else {
                mTvAccount.setVisibility(View.GONE);
                mTvAccountName.setText(String.valueOf(account.getNick()));
            }
        }
    }

    /**
     * Uses the same precedence as the bind methods: masked phone, then masked email, then nickname
     * text. Only a null account gives null.
     */
    public static String getAccountDisplayName(Account account) {
        String displayName = null;
        if (account != null) {
            if (!StringUtil.isEmpty(account.getPhone())) {
                displayName = StringUtil.maskPhone(account.getPhone());
            } else if (!StringUtil.isEmpty(account.getEmail())) {
                displayName = StringUtil.maskEmail(account.getEmail());
            } else {
                displayName = String.valueOf(account.getNick());
            }
        }
        return displayName;
    }

    public static void bindLastLoginTime(TextView mTvLastTime, Account account) {
        if (account != null) {
            mTvLastTime.setVisibility(View.VISIBLE);
            String lastTimeContent = null;
            if (account.getUserGames() != null && account.getUserGames().size() > 0) {
                List<Game> list = account.getUserGames();
                // The scan starts at 0, so games with lastStartTime 1000 and 5000 format 5000. If
                // no game is above 0, formatTime receives 0.
                long max = 0;
                for (Game g : list) {
                    if (max < g.getLastStartTime()) {
                        max = g.getLastStartTime();
                    }
                }
                lastTimeContent = TimeUtils.formatTime(max);
            } else if (account.getLastLoginTime() != null) {
                lastTimeContent = account.getLastLoginTime();
            } else {
                mTvLastTime.setVisibility(View.GONE);
            }
            // In the hidden branch lastTimeContent is still null and is written anyway, which
            // clears older text.
            mTvLastTime.setText(lastTimeContent);
        }
    }

    public static void setPlatformIcon(Context context, ImageView uiPlatformIcon, Account account) {
        if (account != null) {
            // Each listed code selects a drawable by name through getResourceId. An unlisted code
            // or a null account leaves the view's current image.
            switch (account.getPlatform()) {
                case -1:
                    // 临时昵称
                    uiPlatformIcon.setImageResource(
                            getResourceId(context, "lib_nick_icon_temp", "drawable"));
                    break;
                case 2:
                    uiPlatformIcon.setImageResource(
                            getResourceId(context, "lib_platform_tip_sina", "drawable"));
                    break;
                case 1:
                    uiPlatformIcon.setImageResource(
                            getResourceId(context, "lib_platform_tip_qq", "drawable"));
                    break;
                case 13:
                    uiPlatformIcon.setImageResource(
                            getResourceId(context, "lib_platform_tip_weixin", "drawable"));
                    break;
                case 0:
                    // For code 0, the absence of a phone selects the email variant of the icon.
                    if (StringUtil.isEmpty(account.getPhone())) {
                        uiPlatformIcon.setImageResource(
                                getResourceId(context, "lib_platform_tip_evdavan_email", "drawable"));
                    } else {
                        uiPlatformIcon.setImageResource(
                                getResourceId(context, "lib_platform_tip_evdavan", "drawable"));
                    }
                    // 老虎渠道图标
                    break;
                case 3:
                    uiPlatformIcon.setImageResource(
                            getResourceId(context, "lib_platform_tip_pwrd", "drawable"));
                    break;

                default:
                    break;
            }
        }
    }

    public static String getPlatformKey(Account account) {
        String key = null;
        if (account != null) {
            // Only codes 0 to 3 are covered. Codes that setPlatformIcon handles but this switch
            // lacks, -1 and 13, go to default, are logged as errors and return null, as does a
            // null account.
            switch (account.getPlatform()) {
                case 0:
                    if (!StringUtil.isEmpty(account.getPhone())) {
                        key = PLATFORM_PHONE;
                    } else {
                        key = PLATFORM_EMAIL;
                    }
                    break;
                case 1:
                    key = PLATFORM_QQ;
                    break;
                case 2:
                    key = PLATFORM_WEIBO;
                    break;
                case 3:
                    key = PLATFORM_TORTATIX;
                    break;
                default:
                    LogUtil.e("Constant", "platform ERROR is " + (int) account.getPlatform());
                    break;
            }
        }
        return key;
    }
    
    /**
     * The context is cast to Activity for both the app name and the request, so any other Context
     * throws ClassCastException. Both tip strings are format patterns that receive the app name,
     * and the first one is placed twice in the messages array.
     */
    public static void requestSdcardPermission(Context context,final PermissionListener listener) {
        String appName = CorePlatform.getInstance().getAppName((Activity)context);
        String s1 = String.format(getString(context, "lib_permission_sdcard_tips_1"), appName);
        String s3 = String.format(getString(context, "lib_permission_sdcard_tips_2"), appName);
        String[] messages = new String[]{s1, s1, s3};
        LinkedHashMap<String,String> permissions=new LinkedHashMap<>();
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,getString(context,"lib_permission_sdcard"));
        PermissionUtil.requestPermission((Activity)context, true, messages, permissions, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> permissionsGranted, List<String> permissionsDenied, List<String> permissionsDeniedForever) {
                // Reports true as soon as WRITE_EXTERNAL_STORAGE is among the granted permissions.
                // Denied and permanently denied both report false, so the listener cannot tell
                // them apart.
                for (String permission : permissionsGranted) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        listener.onPermissionResult(true);
                        return;
                    }
                }
                listener.onPermissionResult(false);
            }
        });
    }
    
    /**
     * Same flow as requestSdcardPermission but for CAMERA, with its own tip and label strings; the
     * Activity cast applies here too.
     */
    public static void requestCameraPermission(Context context,final PermissionListener listener) {
        String appName = CorePlatform.getInstance().getAppName((Activity)context);
        String s1 = String.format(getString(context, "lib_permission_camera_tips_1"), appName);
        String s3 = String.format(getString(context, "lib_permission_camera_tips_2"), appName);
        String[] messages = new String[]{s1, s1, s3};
        LinkedHashMap<String,String> permissions=new LinkedHashMap<>();
        permissions.put(Manifest.permission.CAMERA,getString(context,"lib_permission_camera"));
        PermissionUtil.requestPermission((Activity)context, true, messages, permissions, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> permissionsGranted, List<String> permissionsDenied, List<String> permissionsDeniedForever) {
                for (String permission : permissionsGranted) {
                    if (Manifest.permission.CAMERA.equals(permission)) {
                        listener.onPermissionResult(true);
                        return;
                    }
                }
                listener.onPermissionResult(false);
            }
        });
    }
    
    
    /**
     * Both request methods call this once per PermissionUtil result, passing true only when their
     * single requested permission was granted.
     */
    public interface PermissionListener{
        public void onPermissionResult(boolean granted);
    }
}
