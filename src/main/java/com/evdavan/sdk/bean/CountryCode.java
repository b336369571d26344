/*
 * Holds one country or region entry as three strings: id, calling code and name. Several getters
 * return each field under a second or third name.
 */
package com.evdavan.sdk.bean;

/**
 * 国家/地区区号: id (e.g. "1"), calling code (e.g. "86") and name.
 */
public class CountryCode {

    private String id;
    private String code;
    private String name;

    public CountryCode() {
    }

    public CountryCode(String id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getCountryId() {
        return id;
    }

    /**
     * Returns the id, not the calling code; the calling code comes from getCode or getCountryCode.
     */
    public String getAreaCode() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getCountryCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCountryName() {
        return name;
    }
}
