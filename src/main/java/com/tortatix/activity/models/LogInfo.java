/*
 * Model of a "log" page message holding a level string and a message string.
 */
package com.tortatix.activity.models;

/**
 * 页面日志，显示在日志控制台
 */
public class LogInfo extends BaseInfo {

  private String level;
  private String message;

  public String getLevel() {
    return level;
  }

  public String getMessage() {
    return message;
  }
}
