/*
 * Holds one theme category's numeric id and display name.
 */
package com.evdavan.sdk.bean;

/**
 * 帖子分类
 */
public class ThemeCategory {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
