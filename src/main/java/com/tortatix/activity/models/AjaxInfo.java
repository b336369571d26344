/*
 * Gson-filled model of an "ajax" page message with a key, url, method and string data map;
 * getSignatureKey just returns the same value as getKey.
 */
package com.tortatix.activity.models;

import java.util.Map;

/**
 * ajax 请求：key 为签名信息的 key，method 为 GET 或 POST
 */
public class AjaxInfo extends BaseInfo {

  private String key;
  private String url;
  private String method;
  private Map<String, String> data;

  public String getKey() {
    return key;
  }

  public String getSignatureKey() {
    return getKey();
  }

  public String getUrl() {
    return url;
  }

  public String getMethod() {
    return method;
  }

  public Map<String, String> getData() {
    return data;
  }
}
