/*
 * Fallback analytics sink that only writes log lines: each call fills the stored format pattern
 * with one string and sends the result to logcat and to Logger2.
 */
package com.tortatix.activity.dfga;

import android.util.Log;

import com.tortatix.activity.util.Logger2;

import java.util.HashMap;

class DfgaLogger implements IDfgaInterface {

  private String format;

  DfgaLogger(String format) {
    this.format = format;
  }

  @Override
  public void initAppInfo(String taskVersion) {
    Log.d("activitysdk", String.format(format, taskVersion));
    Logger2.error(String.format(format, taskVersion));
  }

  @Override
  public void uploadEvent(String eventKey, HashMap eventData) {
    // The event key and data are ignored; a fixed version string fills the pattern instead.
    Log.d("activitysdk", String.format(format, "1.4.2"));
    Logger2.error(String.format(format, "1.4.2"));
  }
}
