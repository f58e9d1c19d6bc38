package com.waqu.android.framework.utils;

import android.content.Context;
import android.widget.Toast;

import com.waqu.android.framework.session.Session;

import java.util.Collection;
import java.util.Locale;

public class CommonUtil {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(String text) {
        showToast(Session.getInstance().getContext(), text, Toast.LENGTH_SHORT);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** A count as the lists show it: up to 9999 as it is, then in 万 or 亿 with one decimal. */
    public static String getFilterCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        if (count < 100000000) {
            return trimZero(count / 1000 / 10f) + "万";
        }
        return trimZero(count / 10000000 / 10f) + "亿";
    }

    private static String trimZero(float value) {
        String text = String.format(Locale.US, "%.1f", value);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }
}
