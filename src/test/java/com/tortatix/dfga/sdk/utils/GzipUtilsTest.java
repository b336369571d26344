/*
 * Checks that GzipUtils round-trips a JSON event: the compressed bytes are carried as an
 * ISO-8859-1 string, which maps each byte to one char, and that string must decompress back to the
 * original UTF-8 text.
 */
package com.tortatix.dfga.sdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GzipUtilsTest {

    @Test
    public void gzippedTextKeptAsAStringDecompressesBack() throws Exception {
        String gzipped = new String(GzipUtils.compressForGzip("{\"event\":\"login\"}"), "ISO-8859-1");
        assertEquals("{\"event\":\"login\"}", new String(GzipUtils.decompressForGzip(gzipped), "UTF-8"));
    }
}
