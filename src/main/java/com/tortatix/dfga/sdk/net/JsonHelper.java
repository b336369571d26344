/*
 * Converts between JSON and objects. Maps go through org.json, parsing uses Gson and returns null
 * on any failure, and serialization uses Gson with the SDK's exclusion strategy.
 */
package com.tortatix.dfga.sdk.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tortatix.dfga.sdk.gson.ExcludeExclusionStrategy;

import java.util.Map;

import org.json.JSONObject;

public class JsonHelper {

    public static String mapToJson(Map<String, String> map) {
        // A null map yields "{}" rather than null.
        return map == null ? "{}" : new JSONObject(map).toString();
    }

    public static <T> T parseJson(String json, TypeToken<T> tt) {
        try {
            // Only fields marked with @Expose are filled; all other fields keep their defaults.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            T t = gson.fromJson(json, tt.getType());
            return t;
        } catch (Exception e) {
            // Any parse failure returns null, so callers cannot tell bad JSON apart from a null
            // input.
            return null;
        }
    }

    public static <T> T parseJson(String json, Class<T> javaClass) {
        try {
            // Plain Gson fills every field, unlike the TypeToken overload.
            Gson gson = new Gson();
            T t = gson.fromJson(json, javaClass);
            return t;
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> String toJson(T src) {
        String ret = "";
        // A null source yields "" rather than the text "null".
        if (src == null) {
            ret = "";
        } else {
            ExcludeExclusionStrategy s = new ExcludeExclusionStrategy();
            // Fields that ExcludeExclusionStrategy rejects are left out of the output.
            Gson gson = new GsonBuilder().setExclusionStrategies(s).create();
            ret = gson.toJson(src);
        }
        return ret;
    }

}
