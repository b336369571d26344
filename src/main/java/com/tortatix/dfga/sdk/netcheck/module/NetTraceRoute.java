/*
 * Traces a route by running one single-packet system ping per hop, raising the TTL from 1 to 30,
 * and reporting each hop to the listener as a tab-separated line on the calling thread. Output
 * with no responder address gives an asterisk line, and empty output also ends the trace.
 * onTraceRouteFinished follows the loop.
 */
package com.tortatix.dfga.sdk.netcheck.module;

import com.tortatix.dfga.sdk.netcheck.module.listener.NetTraceRouteListener;
import com.tortatix.dfga.sdk.netcheck.util.NetworkConnectivity;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 路由跟踪：用系统ping逐跳增大TTL，直到到达目标或达到最大跳数；同步执行
 */
public class NetTraceRoute {

    private static final int MAX_HOPS = 30;
    private static final Pattern FROM = Pattern.compile("(?i)from ([0-9a-fA-F.:]+)");
    private static final Pattern TIME = Pattern.compile("time=([\\d.]+ ?ms)");

    public NetTraceRoute() {
    }

    public void startTraceRoute(String host, NetTraceRouteListener listener) {
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            String out = ping(host, ttl);
            Matcher from = FROM.matcher(out);
            if (!from.find()) {
                listener.onTraceRouteUpdated(ttl + "\t*\n");
                if (out.isEmpty()) {
                    break;
                }
                continue;
            }
            Matcher time = TIME.matcher(out);
            listener.onTraceRouteUpdated(ttl + "\t" + from.group(1) + (time.find() ? "\t" + time.group(1) : "") + "\n");
            // A forwarding hop answers "From <ip> ... Time to live exceeded", while only the
            // target's echo reply contains "bytes from", which ends the trace.
            if (out.contains("bytes from")) {
                break;
            }
        }
        listener.onTraceRouteFinished();
    }

    private String ping(String host, int ttl) {
        StringBuilder sb = new StringBuilder();
        String out = NetworkConnectivity.exec(Arrays.asList("ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), host));
        for (String line : out.split("\n")) {
            if (!out.isEmpty() && !line.startsWith("PING")) {
                sb.append(line).append("\n");
            }
        }
        return sb.toString();
    }
}
