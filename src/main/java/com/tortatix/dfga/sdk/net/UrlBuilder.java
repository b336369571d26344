/*
 * UrlBuilder parses the base URL once into Uri.Builder. Each addParam call appends an encoded pair
 * in call order and returns this for chaining.
 */
package com.tortatix.dfga.sdk.net;

import android.net.Uri;

/**
 * GET地址：基础地址加查询参数
 */
public class UrlBuilder {

    private final Uri.Builder mBuilder;

    public UrlBuilder(String baseUrl) {
        mBuilder = Uri.parse(baseUrl).buildUpon();
    }

    public UrlBuilder addParam(String key, String value) {
        // A repeated key is appended again, not replaced.
        mBuilder.appendQueryParameter(key, value);
        return this;
    }

    public String build() {
        return mBuilder.build().toString();
    }
}
