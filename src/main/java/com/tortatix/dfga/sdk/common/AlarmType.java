/*
 * AlarmType has three values: CLIENT, MONITOR, and CLIENT_AND_MONITOR, which names both together.
 */
package com.tortatix.dfga.sdk.common;

public enum AlarmType {
    CLIENT,
    MONITOR,
    CLIENT_AND_MONITOR
}
