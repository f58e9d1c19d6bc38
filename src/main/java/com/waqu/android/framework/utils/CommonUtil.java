package com.waqu.android.framework.utils;

import android.content.Context;
import android.widget.Toast;

import com.waqu.android.framework.session.Session;

import java.util.Collection;

public class CommonUtil {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(String text) {
        showToast(Session.getInstance().getContext(), text, Toast.LENGTH_SHORT);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
