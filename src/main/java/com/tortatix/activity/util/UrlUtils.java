package com.tortatix.activity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class UrlUtils {

  /**
   * 获取url的query参数
   */
  public static String getQueryParam(String url, String key) {
    String value = "";
    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key)) {
      try {
        // Without a '?', indexOf gives -1, so the whole url is scanned. E.g. a?x=1&x=2 with key x
        // returns "2", because a later match overwrites an earlier one. Values are returned
        // undecoded, and any failure yields "".
        String query = url.substring(url.indexOf('?') + 1);
        String[] params = query.split("&");
        for (String param : params) {
          if (TextUtils.isEmpty(param)) {
            continue;
          }
          int i = param.indexOf("=");
          // Parameters without '=' are skipped; the value is everything after the first '='.
          if (i < 0) {
            continue;
          }
          String k = param.substring(0, i);
          if (key.equals(k)) {
            value = param.substring(i + 1);
          }
          Logger2.debug("key = " + k + ", value = " + value);
        }
      } catch (Exception e) {
        value = "";
        e.printStackTrace();
        Logger2.error(e.toString());
      }
    }
    return value;
  }

  /**
   * 检查当前网络
   */
  public static boolean isNetworkAvailable(Context context) {
    boolean isAvailable = false;
    ConnectivityManager manager = (ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager.getActiveNetworkInfo();
    // True only when an active network exists and reports itself both available and connected.
    if (info != null && info.isAvailable() && info.isConnected()) {
      isAvailable = true;
    }
    return isAvailable;
  }

  /**
   * 是否是http协议的url
   */
  public static boolean isHttpUrl(String url) {
    return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
  }

  /**
   * 是否是合法的url，http协议为白名单检查，https协议则直接放行
   */
  public static boolean isAllowedUrl(String url, String[] allowedHosts) {
    boolean isValid = false;
    Logger2.debug(url);
    if (!TextUtils.isEmpty(url)) {
      if (url.startsWith("http://")) {
        String host = extractHost(url);
        Logger2.debug(host);
        // host 白名单检查
        if (!TextUtils.isEmpty(host) && allowedHosts != null && allowedHosts.length > 0) {
          isValid = false;
          for (String allowedHost : allowedHosts) {
            if (host.equals(allowedHost)) {
              isValid = true;
              break;
            }
          }
        } else {
          isValid = false;
        }
      } else {
        // Any other scheme, including an empty or relative one, is invalid.
        isValid = url.startsWith("https://");
      }
      Logger2.debug("isValid = " + isValid);
    }
    return isValid;
  }

  public static boolean isHtmlUrl(String url) {
    boolean isHtml = false;
    if (UrlUtils.isHttpUrl(url)) {
      if (url.contains("?")) {
        url = url.substring(0, url.indexOf("?"));
      }
      Logger2.debug("url = " + url);
      String suffix = "";
      int lastDotPos = url.lastIndexOf('.');
      int lastPathPos = url.lastIndexOf('/');
      if (lastDotPos > -1 && lastDotPos > lastPathPos) {
        suffix = url.substring(lastDotPos + 1);
      }
      Logger2.debug("suffix = " + suffix);
      isHtml = !TextUtils.isEmpty(suffix) && (suffix.equals("html") || suffix.equals("htm"));
      Logger2.debug("isHtml = " + isHtml);
    }
    return isHtml;
  }

  /**
   * 提取url的host
   */
  private static String extractHost(String url) {
    String host = "";
    if (!TextUtils.isEmpty(url) && url.startsWith("http://")) {
      // The host is the text up to the first slash after the scheme, so any port or user info
      // stays part of it.
      host = url.replace("http://", "").split("/")[0];
    }
    return host;
  }

}
