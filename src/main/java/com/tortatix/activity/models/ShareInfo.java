/*
 * Model of a "share" page message with url, img and content strings, each null when the JSON
 * leaves it out.
 */
package com.tortatix.activity.models;

/**
 * 分享内容：链接、图片或文字
 */
public class ShareInfo extends BaseInfo {

  private String url;
  private String img;
  private String content;

  public String getUrl() {
    return url;
  }

  public String getImg() {
    return img;
  }

  public String getContent() {
    return content;
  }
}
