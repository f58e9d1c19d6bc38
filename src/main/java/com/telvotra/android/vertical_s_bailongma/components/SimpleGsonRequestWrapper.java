/*
 * Gives GsonRequestWrapper empty handlers for auth failures and errors, so subclasses write only
 * their success handling and a failed request ends without any handling.
 */
package com.telvotra.android.vertical_s_bailongma.components;

import com.android.volley.VolleyError;
import com.waqu.android.framework.lib.GsonRequestWrapper;

/** A request whose failures need no handling. */
public abstract class SimpleGsonRequestWrapper<T> extends GsonRequestWrapper<T> {

    @Override
    protected void onAuthFailure(int statusCode) {
    }

    @Override
    protected void onError(int statusCode, VolleyError error) {
    }
}
