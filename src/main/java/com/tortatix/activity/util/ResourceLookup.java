/*
 * Resolves resources of the host app by name through Resources.getIdentifier, using the context's
 * package name.
 */
package com.tortatix.activity.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 按名称查找宿主app的资源：图片找不到时返回 0，颜色和文字找不到时抛出 {@link Resources.NotFoundException}
 */
public class ResourceLookup {

  public static int getDrawableId(Context context, String name) {
    return getId(context, name, "drawable");
  }

  public static int getColor(Context context, String name) {
    return context.getResources().getColor(getId(context, name, "color"));
  }

  public static String getString(Context context, String name) {
    return context.getResources().getString(getId(context, name, "string"));
  }

  /**
   * When no resource matches, getIdentifier yields 0, and getDrawableId returns that value
   * unchanged to its callers.
   */
  private static int getId(Context context, String name, String type) {
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }
}
