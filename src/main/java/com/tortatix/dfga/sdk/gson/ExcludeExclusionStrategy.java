/*
 * Makes Gson skip any class or field that carries the Exclude annotation.
 */
package com.tortatix.dfga.sdk.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * JavaBean转JSON忽略的字段，加上@Exclude
 */

public class ExcludeExclusionStrategy implements ExclusionStrategy {

    /**
     * Skipping a class drops every field whose declared type is that class.
     */
    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return clazz.getAnnotation(Exclude.class) != null;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(Exclude.class) != null;
    }
}
