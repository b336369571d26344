/*
 * Supplies the SDK's drawables, colors and strings, looking each one up in the host app by name
 * through ResourceLookup. Strings fall back to a built-in Chinese table, and the two colors fall
 * back to fixed hex values, when the lookup throws. The other managers load their texts through
 * getString, and createRoundRectDrawable combines DisplayHelper's dip conversion with the progress
 * bar color.
 */
package com.tortatix.activity.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;

import com.tortatix.activity.util.Logger2;
import com.tortatix.activity.util.ResourceLookup;

import java.util.HashMap;

/**
 * 资源帮助类
 */
public class ResourceHelper {
    /**
     * Fallback texts keyed by the same names that getString looks up in the host resources; they
     * are filled once, when the class loads.
     */
    private static HashMap<String, String> strings = new HashMap<>();

    static {
        strings.put("pw_act_net_error", "网络异常，点击重试");
        strings.put("pw_act_net_error_tip", "加载失败，网页异常~");
        strings.put("pw_act_net_error_retry", "点击重试");
        strings.put("pw_act_net_error_close", "关闭页面");
        strings.put("pw_act_security_domain_tip", "链接地址不是安全地址，禁止访问");
        strings.put("pw_act_domain_invalid", "链接不合法");
        strings.put("pw_act_web_first_page", "已经是第一页");
        strings.put("pw_act_web_last_page", "已经是最后一页");
        strings.put(
                "pw_act_dfga_not_impl",
                "活动SDK（%s），检测到您的APP没有接入统计SDK，如需打点，则需另接入统计SDK");
        strings.put("pw_act_error_function_not_exist", "未实现该方法，funcname不存在");
        strings.put("pw_act_error_param", "参数错误");
        strings.put("pw_act_error_net", "网络异常，请求失败");
        strings.put("pw_act_error_app_not_implement", "方法转发失败，游戏未实现");
        strings.put("pw_act_error_cancel", "用户取消操作");
        // 权限受限信息
        strings.put("pw_act_error_no_permission", "应用相机权限受限,请在设置中启用");
        strings.put("pw_act_tip_read_external_storage", "读取外部储存");
        strings.put("pw_act_tip_write_external_storage", "写入外部储存");
        strings.put("pw_act_tip_read_write_storage", "此操作需要授予应用读写外部储存的权限，请同意如下权限");
        strings.put("pw_act_tip_retry_permission", "是否重试如下权限的申请");
        strings.put("pw_act_img_js_success", "成功");
        strings.put("pw_act_img_js_failed", "失败");
        strings.put("pw_act_img_select", "选择图片");
    }

    /**
     * 获取 Native 往前跳转按钮的资源 ID
     *
     * @param context Context
     * @return 资源 ID
     */
    public static int getNavForwardId(Context context) {
        // These drawable getters pass any failure of the lookup on to the caller; only
        // getNetErrorRetryId catches it.
        return ResourceLookup.getDrawableId(context, "pw_act_nav_front");
    }

    /**
     * 获取 Native  页面往后跳转按钮的资源 ID
     *
     * @param context Context
     * @return 资源 ID
     */
    public static int getNavBackId(Context context) {
        return ResourceLookup.getDrawableId(context, "pw_act_nav_back");
    }

    /**
     * 获取 Native 页面打开（new）按钮的资源 ID
     *
     * @param context Context
     * @return 资源 ID
     */
    public static int getNavOpenId(Context context) {
        return ResourceLookup.getDrawableId(context, "pw_act_nav_open");
    }

    /**
     * 获取 Native 页面关闭按钮的资源 ID
     *
     * @param context Context
     * @return 资源 ID
     */
    public static int getNavCloseId(Context context) {
        return ResourceLookup.getDrawableId(context, "pw_act_nav_close");
    }

    /**
     * 获取 Native 页面刷新按钮的资源 ID
     *
     * @param context Context
     * @return 资源 ID
     */
    public static int getNavRefreshId(Context context) {
        return ResourceLookup.getDrawableId(context, "pw_act_nav_refresh");
    }

    /**
     * 获取 Native 页面网络异常按钮的资源 ID
     *
     * @param context Context
     * @return 资源 ID
     */
    public static int getNetErrorRetryId(Context context) {
        // Stays -1 when the lookup throws, so callers can tell that the drawable is missing.
        int drawable = -1;
        try {
            drawable = ResourceLookup.getDrawableId(context, "pw_act_net_error_retry");
        } catch (Exception e) {

        }
        Logger2.debug("1. drawable = " + drawable);
        return drawable;
    }

    /**
     * 获取Native 页面网络异常的图标资源
     *
     * @param context Context
     * @return 资源 ID
     */
    public static int getNetErrorId(Context context) {
        return ResourceLookup.getDrawableId(context, "pw_act_net_error");
    }

    /**
     * 获取 Native 页面网络异常的提示文本颜色，如果没有，则用默认的灰色
     *
     * @param context Context
     * @return 颜色
     */
    public static int getNetErrorTipColor(Context context) {
        int color = 0;
        try {
            color = ResourceLookup.getColor(context, "pw_act_net_error_tip");
        } catch (Exception e) {
            // Falls back to grey #767676 when the host defines no such color.
            color = Color.parseColor("#767676");
        }
        Logger2.debug("1. color = " + color);
        Logger2.debug("2. color = " + color);
        return color;
    }

    /**
     * 获取 Native 页面进度条的颜色，如果没有，则用默认的蓝色
     *
     * @param context Context
     * @return 颜色
     */
    public static int getProgressBarColor(Context context) {
        int color = 0;
        try {
            color = ResourceLookup.getColor(context, "pw_act_net_progress_bar");
        } catch (Exception e) {
            // Blue fallback used when the host app defines no progress bar color.
            color = Color.parseColor("#5a90d4");
        }
        Logger2.debug("1. color = " + color);
        Logger2.debug("2. color = " + color);
        return color;
    }

    public static Drawable createRoundRectDrawable(Context context) {
        // The corner radius is 2 dip in pixels, e.g. 6 px at density 3, and it is then widened to
        // float.
        float x = DisplayHelper.getInstance().dipToPx(context, 2);
        // RoundRectShape takes an x and a y radius for each of the four corners, so eight equal
        // values give evenly rounded corners.
        float[] radii = new float[]{x, x, x, x, x, x, x, x};
        // With no inset rectangle the shape is solid instead of a ring.
        RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(getProgressBarColor(context));
        return drawable;
    }

    /**
     * Tries the host app's string first; if the lookup throws or returns empty, the built-in table
     * is used. A key missing from both gives null from HashMap.get.
     */
    public static String getString(Context context, String key) {
        String string = "";
        try {
            string = ResourceLookup.getString(context, key);
        } catch (Exception e) {
        }
        Logger2.verbose("1. string = " + string);
        if (TextUtils.isEmpty(string)) {
            string = strings.get(key);
        }
        Logger2.verbose("2. string = " + string);
        return string;
    }
}
