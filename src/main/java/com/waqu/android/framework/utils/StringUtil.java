/*
 * Treats null, whitespace-only text and exactly the word "null" as empty.
 */
package com.waqu.android.framework.utils;

public class StringUtil {

    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }
}
