/*
 * Turns a page's JSON message into the BaseInfo subclass chosen by its funcname, falls back to a
 * plain BaseInfo when parsing fails, and attaches the original text to the result.
 */
package com.tortatix.activity.models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 按 funcname 把页面消息解析为对应的 {@link BaseInfo} 子类
 */
public class BaseInfoParser {

  private static final Gson GSON = new Gson();

  public static BaseInfo parse(String json) {
    BaseInfo info;
    try {
      JsonObject object = JsonParser.parseString(json).getAsJsonObject();
      JsonElement funcname = object.get("funcname");
      // A missing funcname gives typeOf a null, which maps to BaseInfo; for example
      // {"funcname":"log","level":"w"} becomes a LogInfo whose getLevel returns "w".
      info = GSON.fromJson(object, typeOf(funcname == null ? null : funcname.getAsString()));
    } catch (RuntimeException e) {
      // 无法解析的消息没有 funcname
      info = new BaseInfo();
    }
    // Runs after the try on both paths, so toString gives back the exact input even for a message
    // that could not be parsed.
    info.raw = json;
    return info;
  }

  /**
   * Unknown or null names map to BaseInfo, so callers get only the base fields for them.
   */
  private static Class<? extends BaseInfo> typeOf(String funcname) {
    if ("ajax".equals(funcname)) {
      return AjaxInfo.class;
    } else if ("custom".equals(funcname)) {
      return CustomInfo.class;
    } else if ("log".equals(funcname)) {
      return LogInfo.class;
    } else if ("share".equals(funcname)) {
      return ShareInfo.class;
    } else if ("safariOpen".equals(funcname)) {
      return SafariOpenInfo.class;
    }
    return BaseInfo.class;
  }
}
