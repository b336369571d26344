package com.brimemex.oneshare.image;

import java.io.Serializable;
import java.io.Writer;

/**
 * In-memory Writer. close and flush do nothing, so it can still be written to and read after
 * close.
 */
public class StringBuilderWriter extends Writer implements Serializable
{

    private final StringBuilder buffer;

    /**
     * Construct a new {@link StringBuilder} instance with the specified capacity.
     *
     * @param capacity The initial capacity of the underlying {@link StringBuilder}
     */
    StringBuilderWriter(int capacity)
    {
        this.buffer = new StringBuilder(capacity);
    }

    /**
     * Construct a new {@link StringBuilder} instance with default capacity.
     */
    StringBuilderWriter()
    {
        this.buffer = new StringBuilder();
    }

    @Override
    public Writer append(char value)
    {
        buffer.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value)
    {
        buffer.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value, int start, int end)
    {
        buffer.append(value, start, end);
        return this;
    }

    @Override
    public void close()
    {
    }

    @Override
    public void flush()
    {
    }

    /**
     * Return the text written so far.
     *
     * @return The contents of the underlying {@link StringBuilder}
     */
    @Override
    public String toString()
    {
        return buffer.toString();
    }

    /**
     * A null string is skipped rather than appended as "null", as StringBuilder would do.
     */
    @Override
    public void write(String value)
    {
        if(value != null)
        {
            buffer.append(value);
        }
    }

    /**
     * A null array is skipped as well; an out-of-range offset or length still throws from
     * StringBuilder.
     */
    @Override
    public void write(char[] value, int offset, int length)
    {
        if(value != null)
        {
            buffer.append(value, offset, length);
        }
    }
}
