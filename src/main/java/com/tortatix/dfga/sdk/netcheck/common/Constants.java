/*
 * Holds the shared message that net checks report when DNS resolution fails.
 */
package com.tortatix.dfga.sdk.netcheck.common;

public class Constants {
    /** DNS解析失败的标记 */
    public static final String DNS_ERROR = "DNS解析失败,主机地址不可达";
}
