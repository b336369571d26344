package com.brimemex.oneshare.core;

/**
 * One entry of the share config file: the key it was read under and its value.
 */
public class ShareConfigItem {
    private String key;
    private String value;
    private boolean required;

    public ShareConfigItem(String key, String value, boolean required) {
        this.key = key;
        this.value = value;
        this.required = required;
    }

    public String getValue() {
        return value;
    }
}
