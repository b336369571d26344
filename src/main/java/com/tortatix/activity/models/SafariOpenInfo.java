/*
 * Model of a "safariOpen" page message holding the url to open and an openType string.
 */
package com.tortatix.activity.models;

/**
 * 用浏览器打开链接，openType 为 "openOuter" 时用外部浏览器
 */
public class SafariOpenInfo extends BaseInfo {

  private String url;
  private String openType;

  public String getUrl() {
    return url;
  }

  public String getOpenType() {
    return openType;
  }
}
