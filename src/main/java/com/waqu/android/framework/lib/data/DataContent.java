package com.waqu.android.framework.lib.data;

import java.io.Serializable;

/** Base of the contents the server's JSON answers are parsed into. */
public abstract class DataContent implements Serializable {
}
