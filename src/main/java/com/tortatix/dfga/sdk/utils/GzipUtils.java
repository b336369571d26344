/*
 * Converts between strings and gzip bytes in memory. compressForGzip returns the compressed bytes
 * of a string's platform-default encoding, and getCompressForGzip returns only their length.
 * decompressForGzip expects a string whose chars are the compressed bytes in ISO-8859-1 and
 * returns the raw decompressed bytes. Empty or null input, or an IOException, gives null from the
 * byte methods and 0 from the length method.
 */
package com.tortatix.dfga.sdk.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static byte[] compressForGzip(String unGzipStr) {

        if(!TextUtils.isEmpty(unGzipStr)) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(baos);
                gzip.write(unGzipStr.getBytes());
                gzip.flush();
                // Closing the gzip stream writes its trailer, so the bytes are taken from baos
                // only after close; reading them earlier would give a truncated stream.
                gzip.close();

                byte[] out = baos.toByteArray();
                int size = out.length;

                baos.flush();
                baos.close();
                return out;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static byte[] decompressForGzip(String gzipStr){

        if(!TextUtils.isEmpty(gzipStr)){
	        try {
	            ByteArrayOutputStream os = new ByteArrayOutputStream();
	            // Each char of the string is one byte of the gzip stream (ISO-8859-1); if they are
	            // not a valid gzip header, an IOException is thrown and null is returned.
	            ByteArrayInputStream is = new ByteArrayInputStream(gzipStr.getBytes("ISO-8859-1"));
	            GZIPInputStream gis = new GZIPInputStream(is);
	
	            byte[] buf = new byte[256];
	            int len;
	            // read returns -1 at the end of the stream, which ends the loop, and each chunk of
	            // up to 256 bytes is appended in order.
	            while((len = gis.read(buf, 0, buf.length)) > 0){
	                os.write(buf, 0, len);
	            }
	            byte[] out = os.toByteArray();
	            gis.close();
	            is.close();
	            os.close();
	            return out;
	
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
        }   	

        return null;
    }

    /**
     * Repeats the compressForGzip steps and keeps only the length of the result; 0 means empty
     * input or a failure.
     */
    public static int getCompressForGzip(String srcStr){
    	int size = 0;
    	if(!TextUtils.isEmpty(srcStr)){
    		try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(baos);
                gzip.write(srcStr.getBytes());
                gzip.flush();
                gzip.close();

                byte[] out = baos.toByteArray();
                int length = out.length;

                baos.flush();
                baos.close();
                size = length;
                return size;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
    	}
    	
    	return size;
    }

}
