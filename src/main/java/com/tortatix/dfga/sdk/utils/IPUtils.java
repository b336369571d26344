/*
 * Checks whether strings are literal IP addresses or port numbers, with no network access.
 */
package com.tortatix.dfga.sdk.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class IPUtils {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * Loose IPv6 check: hex digits and colons with an optional %zone suffix. isIP also requires a
     * colon, so "1234" fails both patterns.
     */
    private static final Pattern IPV6 = Pattern.compile("^[0-9a-fA-F:]+(%\\w+)?$");

    /** IPv4或IPv6字面地址（不做DNS解析） */
    public static boolean isIP(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        return IPV4.matcher(ip).matches() || (ip.contains(":") && IPV6.matcher(ip).matches());
    }

    public static boolean isPort(String port) {
        if (TextUtils.isEmpty(port)) {
            return false;
        }
        try {
            // The value is trimmed first, so " 80 " passes, while 0 and 65536 fail the range.
            int p = Integer.parseInt(port.trim());
            return p > 0 && p <= 65535;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
