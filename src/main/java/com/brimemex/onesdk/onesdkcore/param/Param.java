package com.brimemex.onesdk.onesdkcore.param;

/**
 * One channel setting read from the channel config. Values are kept as strings.
 */
public class Param {

    private final String name;
    private final String value;
    private final boolean required;

    public Param(String name, String value, boolean required) {
        this.name = name;
        this.value = value;
        this.required = required;
    }

    public String getStringValue() {
        return value;
    }

    public int getIntValue() {
        return Integer.parseInt(value);
    }
}
