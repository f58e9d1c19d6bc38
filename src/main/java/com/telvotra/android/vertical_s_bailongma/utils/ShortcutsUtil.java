/*
 * Asks the system input method manager to show or hide the soft keyboard for a given view.
 */
package com.telvotra.android.vertical_s_bailongma.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard for an input view. */
public class ShortcutsUtil {

    /**
     * SHOW_IMPLICIT marks the request as implicit rather than forced by the user.
     */
    public static void showSoftInput(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hiding goes by the view's window token, so the view must be attached to a window; flags 0
     * adds no extra conditions.
     */
    public static void hideSoftInput(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
