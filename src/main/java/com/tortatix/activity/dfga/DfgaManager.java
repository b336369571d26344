/*
 * Process-wide analytics front that forwards events to a delegate chosen through setDelegate. The
 * report helpers each build a string map with event-specific fields plus a fixed sdkVersion and
 * send it through uploadEvent under their own event key. Until setDelegate has been called,
 * delegate is null and every call is silently dropped, with nothing logged.
 */
package com.tortatix.activity.dfga;

import com.tortatix.activity.util.Logger2;

import java.util.HashMap;
import java.util.Iterator;

public class DfgaManager implements IDfgaInterface {

  private static DfgaManager instance;

  /**
   * Creates the single instance on first use; the second null check inside the lock stops two
   * threads that both saw null from each constructing one.
   */
  public static DfgaManager getInstance() {
    if (instance == null) {
      synchronized (DfgaManager.class) {
        if (instance == null) {
          instance = new DfgaManager();
        }
      }
    }
    return instance;
  }

  private DfgaManager() {
    // private
  }

  private IDfgaInterface delegate;

  /**
   * A null interfaze installs a DfgaLogger built from format, so after any call to this method
   * delegate is non-null.
   */
  public void setDelegate(IDfgaInterface interfaze, String format) {
    if (interfaze != null) {
      this.delegate = interfaze;
    } else {
      this.delegate = new DfgaLogger(format);
    }
  }

  public void reportCustomizeWebUrl(String event) {
    HashMap<String, String> eventData = new HashMap<String, String>();
    eventData.put("event", event);
    eventData.put("sdkVersion", "1.4.2");
    uploadEvent("customizeWebUrlASDK", eventData);
  }

  public void reportStartOpenWebUrl(String url, String urlType) {
    HashMap<String, String> eventData = new HashMap<String, String>();
		eventData.put("url", url);
    eventData.put("type", urlType);
    eventData.put("sdkVersion", "1.4.2");
    uploadEvent("startOpenWebUrlASDK", eventData);
  }

  public void reportErrorOpenWebUrl(String url, String urlType, String detail) {
    HashMap<String, String> eventData = new HashMap<String, String>();
		eventData.put("url", url);
    eventData.put("type", urlType);
    eventData.put("error", detail);
    eventData.put("sdkVersion", "1.4.2");
    uploadEvent("errorOpenWebUrlASDK", eventData);
  }

  public void reportFinishOpenWebUrl(String url, String urlType) {
    HashMap<String, String> eventData = new HashMap<String, String>();
		eventData.put("url", url);
    eventData.put("type", urlType);
    eventData.put("sdkVersion", "1.4.2");
    uploadEvent("finishOpenWebUrlASDK", eventData);
  }

  @Override
  public void initAppInfo(String taskVersion) {
    // The info log is written only when a delegate exists, so calls made before setDelegate leave
    // no trace.
    if (delegate != null) {
      delegate.initAppInfo(taskVersion);
      Logger2.info("dfga taskVersion = " + taskVersion);
    }
  }

  @Override
  public void uploadEvent(String eventKey, HashMap eventData) {
    // Forwards first, then logs the key at debug level and each map entry at verbose level;
    // eventData must be non-null once a delegate is set, because the key-set loop dereferences it.
    if (delegate != null) {
      delegate.uploadEvent(eventKey, eventData);
      Logger2.debug("dfga eventKey = " + eventKey);
      for (Iterator iterator = eventData.keySet().iterator(); iterator.hasNext(); ) {
        Object o = iterator.next();
        Logger2.verbose("key = " + o.toString() + ", value = " + eventData.get(o));
      }
    }
  }
}
