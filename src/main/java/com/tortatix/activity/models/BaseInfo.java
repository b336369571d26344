/*
 * Base page message whose toString returns the raw JSON that BaseInfoParser stores; raw is
 * transient, so Gson neither reads nor writes it.
 */
package com.tortatix.activity.models;

/**
 * 页面发来的消息，funcname 为要调用的方法名
 */
public class BaseInfo {

  private String funcname;
  /** 页面发来的原始 json */
  transient String raw;

  public String getFuncname() {
    return funcname;
  }

  @Override
  public String toString() {
    return raw;
  }
}
