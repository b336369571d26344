/*
 * Callbacks for a traceroute: one line per hop, then a finish signal.
 */
package com.tortatix.dfga.sdk.netcheck.module.listener;

public interface NetTraceRouteListener {
    void onTraceRouteUpdated(String log);

    void onTraceRouteFinished();
}
