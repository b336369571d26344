/*
 * Holds the lower and upper length bounds for posts and replies. A new instance has 0 for both
 * until init or load runs. init opens the range fully, while load sets the fixed 10 and 20000
 * defined here.
 */
package com.evdavan.sdk.bean;

/**
 * 发帖/回帖长度限制, in GBK bytes.
 */
public class PublishLimits {

    public static final int MIN_LENGTH = 10;
    public static final int MAX_LENGTH = 20000;

    private int minLength;
    private int maxLength;

    public PublishLimits() {
    }

    /** Clears both bounds. */
    public void init() {
        // Together with Integer.MAX_VALUE below, this makes the range 0 to the largest int, so no
        // length is ruled out by either bound.
        minLength = 0;
        maxLength = Integer.MAX_VALUE;
    }

    /** Loads both bounds. */
    public void load() {
        // Sets the lower bound, then the upper, giving 10 to 20000; either can also be set alone
        // through its own method.
        loadLowerBound();
        loadUpperBound();
    }

    public void loadLowerBound() {
        minLength = MIN_LENGTH;
    }

    public void loadUpperBound() {
        maxLength = MAX_LENGTH;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
