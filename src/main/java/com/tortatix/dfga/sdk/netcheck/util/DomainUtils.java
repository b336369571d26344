/*
 * Resolves a host to all of its addresses and times the lookup, returning both in an untyped map,
 * so callers must cast each value.
 */
package com.tortatix.dfga.sdk.netcheck.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class DomainUtils {

    /**
     * DNS解析：返回"useTime"（毫秒，字符串）和"remoteInet"（InetAddress[]，失败为null）
     */
    public static Map<String, Object> getDomainIp(String host) {
        Map<String, Object> result = new HashMap<>();
        long start = System.currentTimeMillis();
        InetAddress[] addresses = null;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (UnknownHostException | SecurityException e) {
            addresses = null;
        }
        // The elapsed time is recorded even when the lookup fails.
        result.put("useTime", String.valueOf(System.currentTimeMillis() - start));
        result.put("remoteInet", addresses);
        return result;
    }
}
