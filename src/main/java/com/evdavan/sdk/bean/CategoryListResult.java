/*
 * Wraps the list of theme categories a forum server sends.
 */
package com.evdavan.sdk.bean;

import java.util.List;

/**
 * 帖子分类列表
 */
public class CategoryListResult {

    private List<ThemeCategory> categories;

    public List<ThemeCategory> getCategories() {
        return categories;
    }
}
