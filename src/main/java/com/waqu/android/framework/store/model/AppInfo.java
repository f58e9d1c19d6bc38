package com.waqu.android.framework.store.model;

import android.graphics.drawable.Drawable;

/** An app installed on the device. */
public class AppInfo {

    public Drawable icon;

    public CharSequence label;
}
