/*
 * Model of a "custom" page message; Gson fills mType and mEvent from JSON keys that match those
 * field names.
 */
package com.tortatix.activity.models;

/**
 * 自定义消息，mType 为 "report" 时上报 mEvent
 */
public class CustomInfo extends BaseInfo {

  private String mType;
  private String mEvent;

  public String getmType() {
    return mType;
  }

  public String getmEvent() {
    return mEvent;
  }
}
