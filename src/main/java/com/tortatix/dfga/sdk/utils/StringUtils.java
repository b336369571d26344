/*
 * Static string helpers for network checks. They take the host out of a URL, read the local DNS
 * servers from system properties, and cut raw ping output down to its statistics lines. The loss
 * percentage and the round-trip times are then parsed from those lines. Where the input is empty
 * or the pattern is absent, the helpers return fixed answers (null, an empty string or 100).
 */
package com.tortatix.dfga.sdk.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /** telnet日志中表示连接超时/失败的标记 */
    public static final String TELNET_TIMEOUT = "timeout";

    /**
     * Captures the figure before "% packet loss", whole or decimal; for example, "2.5% packet
     * loss" gives group 1 as "2.5".
     */
    private static final Pattern PACKAGE_LOSS = Pattern.compile("(\\d+(?:\\.\\d+)?)% packet loss");
    /**
     * Captures the three slash-separated numbers after "= " in a round-trip summary such as "=
     * 10.1/12.3/15.0", read in order as min, avg and max.
     */
    private static final Pattern PING_TIME = Pattern.compile("= ([\\d.]+)/([\\d.]+)/([\\d.]+)");

    /** url的主机名，url无法解析时返回null */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** 逗号分隔的列表；null或空列表为"NULL" */
    public static String getStringFromList(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "NULL";
        }
        return TextUtils.join(",", list);
    }

    public static String getLocalDNS1() {
        return getSystemProperty("net.dns1");
    }

    public static String getLocalDNS2() {
        return getSystemProperty("net.dns2");
    }

    /**
     * Reads a system property by reflection on the hidden SystemProperties class; any reflection
     * failure, or a null value, gives an empty string.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isPortValid(int port) {
        // Accepts 1 through 65535; 0 and negative numbers are rejected.
        return port > 0 && port <= 65535;
    }

    /** 去掉首尾空白；null为"" */
    public static String getValidData(CharSequence data) {
        return data == null ? "" : data.toString().trim();
    }

    public static boolean isTelnetTimeOut(String telnetLog) {
        return telnetLog != null && telnetLog.contains(TELNET_TIMEOUT);
    }

    /** ping输出中的统计部分（丢包率和往返时间两行） */
    public static String getPingResult(String ping) {
        if (TextUtils.isEmpty(ping)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Keeps only the loss line and the min/avg/max line, each trimmed. The final trim drops
        // the trailing newline, and output that has neither line gives an empty string.
        for (String line : ping.split("\n")) {
            if (line.contains("packet loss") || line.contains("min/avg/max")) {
                sb.append(line.trim()).append("\n");
            }
        }
        return sb.toString().trim();
    }

    /** 丢包率（百分比，取整）；无法解析时为100 */
    public static int getPackageLoss(String pingResult) {
        if (!TextUtils.isEmpty(pingResult)) {
            Matcher m = PACKAGE_LOSS.matcher(pingResult);
            if (m.find()) {
                // The fraction is cut off toward zero, so 2.5% becomes 2.
                return (int) Double.parseDouble(m.group(1));
            }
        }
        return 100;
    }

    /** {min, avg, max}，无法解析时为null */
    public static double[] getPingTime(String pingResult) {
        if (!TextUtils.isEmpty(pingResult)) {
            Matcher m = PING_TIME.matcher(pingResult);
            if (m.find()) {
                return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)),
                        Double.parseDouble(m.group(3))};
            }
        }
        return null;
    }

    public static boolean isIP(String host) {
        return IPUtils.isIP(host);
    }

    public static String md5(String str) {
        return Md5Utils.md5(str);
    }
}
