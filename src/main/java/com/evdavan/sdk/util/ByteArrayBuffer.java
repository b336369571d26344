/*
 * A ByteArrayOutputStream under another name, adding no behaviour.
 */
package com.evdavan.sdk.util;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer.
 */
public final class ByteArrayBuffer extends ByteArrayOutputStream {

    public ByteArrayBuffer() {
        super();
    }
}
