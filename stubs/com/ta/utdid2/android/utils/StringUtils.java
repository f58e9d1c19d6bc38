package com.ta.utdid2.android.utils;

/** Stands in for the Alibaba UTDID SDK's StringUtils (not served): only isEmpty. */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
