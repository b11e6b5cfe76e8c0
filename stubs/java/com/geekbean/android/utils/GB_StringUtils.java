// Stand-in for the GeekBean Android helper library (not on Maven Central): string checks.
package com.geekbean.android.utils;

public class GB_StringUtils {
    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }
}
