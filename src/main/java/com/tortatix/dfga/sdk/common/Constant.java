/*
 * Constant holds the SDK's fixed numbers: the default, minimum and maximum for the upload interval
 * and the batch size, and the two negative interval codes that the config reply uses instead of a
 * period.
 */
package com.tortatix.dfga.sdk.common;

public class Constant {

    /** 事件token的盐 */
    public static final String PRIVATE_KEY = "dfga_event_token";

    /** 上传间隔，单位秒 */
    public static final class RcInterval {
        public static final int INTERVAL_DEFAULT = 60;
        public static final int INTERVAL_MIN = 10;
        /**
         * 24 * 60 * 60 = 86400 seconds, one day.
         */
        public static final int INTERVAL_MAX = 24 * 60 * 60;
    }

    /** 每次上传的事件条数 */
    public static final class UploadSize {
        public static final int DB_EVENT_UPDATE_SIZE_DEFAULT = 50;
        public static final int DB_EVENT_UPDATE_SIZE_MIN = 5;
        public static final int DB_EVENT_UPDATE_SIZE_MAX = 500;
    }

    /** 服务器下发的间隔中的停止码 */
    public static final class IntervalConfig {
        /**
         * getLogConfig answers -1 by calling clearLog and then stopUploadLog, and answers -2 with
         * stopUploadLog alone, so stored logs are kept.
         */
        public static final int INTERVAL_CODE_STOP_UPLOAD_AND_CLEAR = -1;
        public static final int INTERVAL_CODE_STOP_ALL = -2;
    }
}
