/*
 * Callbacks for a telnet probe: progress text first, then one final result.
 */
package com.tortatix.dfga.sdk.netcheck.module.listener;

public interface NetTelnetListener {
    void onNetTelnetUpdated(String log);

    void onNetTelnetFinished(String log);
}
