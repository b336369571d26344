/*
 * Analytics contract implemented by the host app: setup with a version, then event uploads.
 */
package com.tortatix.activity.dfga;

import java.util.HashMap;

/**
 * 数据统计接口，由接入的app实现
 */
public interface IDfgaInterface {

  void initAppInfo(String taskVersion);

  void uploadEvent(String eventKey, HashMap eventData);
}
