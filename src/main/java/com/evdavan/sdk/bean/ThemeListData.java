/*
 * Holds one page of themes together with the total and top counts and the section's name,
 * description and icon address. The object is read-only.
 */
package com.evdavan.sdk.bean;

import java.util.List;

/**
 * 帖子列表: one page of themes, the total count and the section they belong to.
 */
public class ThemeListData {

    private List<Theme> themes;
    private int totalCount;
    private int topCount;
    private String sectionName;
    private String sectionDescription;
    private String sectionIconUrl;

    public List<Theme> getThemes() {
        return themes;
    }

    /**
     * getTotal and getTotalCount return the same field.
     */
    public int getTotal() {
        return totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTopCount() {
        return topCount;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSectionDescription() {
        return sectionDescription;
    }

    public String getSectionIconUrl() {
        return sectionIconUrl;
    }
}
