// Stand-in for the GeekBean Android helper library (not on Maven Central): JSON beans through Gson.
package com.geekbean.android.utils;

import com.google.gson.Gson;

public class GB_JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * Maps JSON keys to same-named fields; null for null or unparseable input.
     */
    public static <T> T getBean(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
