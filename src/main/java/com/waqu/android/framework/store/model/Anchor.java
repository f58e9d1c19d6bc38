package com.waqu.android.framework.store.model;

import java.io.Serializable;

/** A live anchor as the server sends it. */
public class Anchor implements Serializable {
}
