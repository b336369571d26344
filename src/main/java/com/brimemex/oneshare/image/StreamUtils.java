/*
 * Reads an entire InputStream into a String: the bytes are decoded by an InputStreamReader using
 * the platform default charset and copied in 4 KB char chunks into a StringBuilderWriter. The
 * stream is not closed here.
 */
package com.brimemex.oneshare.image;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

public class StreamUtils
{

    public static String readStreamToString(InputStream input) throws IOException
    {
        StringBuilderWriter sw = new StringBuilderWriter();
        StreamUtils.copyStream(input, sw);
        return sw.toString();
    }

    private static void copyStream(InputStream input, Writer writer) throws IOException
    {
        InputStreamReader reader = new InputStreamReader(input);
        StreamUtils.copyReader(reader, writer);
    }

    private static void copyReader(Reader reader, Writer writer) throws IOException
    {
        char[] buffer = new char[DEFAULT_BUF_SIZE];
        int n;
        // read returns -1 only at end of stream; each chunk of n chars is appended, so an empty
        // stream yields an empty string.
        while(-1 != (n = reader.read(buffer)))
        {
            writer.write(buffer, 0, n);
        }
    }

    private static final int DEFAULT_BUF_SIZE = 1024 * 4;

    static
    {
        StringBuilderWriter buf = new StringBuilderWriter(4);
        PrintWriter pw = new PrintWriter(buf);
        pw.println();
        pw.close();
    }

}
