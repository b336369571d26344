package com.evdavan.sdk.util;

import java.io.UnsupportedEncodingException;

/**
 * Bytes to text in a named charset.
 */
public final class EncodingUtil {

    private EncodingUtil() {
    }

    /** The bytes decoded with charset, or with the platform default when it is unknown. */
    public static String getString(byte[] data, String charset) {
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
