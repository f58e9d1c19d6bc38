/*
 * Base for a single server call. A subclass supplies the URL, optional POST fields, the retry
 * choice and the callbacks. start runs onPreExecute, builds the inner request with its timeout and
 * retry policy, and queues it on one queue that every wrapper shares and that nothing caches.
 */
package com.waqu.android.framework.lib;

import android.support.v4.util.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * One request to the app's server through Volley: the answer's JSON is parsed with Gson (fields
 * marked @Expose) into the class given to start, and handed to onSuccess on the main thread. An
 * answer of 401 or 403 goes to onAuthFailure, any other failure to onError with the HTTP status
 * (0 when there was no answer).
 */
public abstract class GsonRequestWrapper<T> {

    /**
     * Timeout of the first attempt; the retry policy grows it for a retry.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Shared by every request, and created on first use in getQueue.
     */
    private static RequestQueue sQueue;

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public void start(Class<T> clazz) {
        start(Request.Method.GET, clazz);
    }

    public void start(int method, Class<T> clazz) {
        // Runs synchronously on the caller's thread, before the request is queued.
        onPreExecute();
        GsonRequest request = new GsonRequest(method, generalUrl(), clazz);
        // needRetry chooses one retry or none. Backoff multiplier 1 doubles the timeout on a
        // retry: 10000 + 10000 × 1 gives 20 s.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, needRetry() ? 1 : 0, 1f));
        getQueue().add(request);
    }

    /**
     * Synchronized, so concurrent first calls build and start just one queue.
     */
    private static synchronized RequestQueue getQueue() {
        if (sQueue == null) {
            sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sQueue.start();
        }
        return sQueue;
    }

    protected void onPreExecute() {
    }

    protected abstract String generalUrl();

    /** The form fields of a POST; none by default. */
    protected ArrayMap<String, String> getPostParams() {
        return null;
    }

    protected boolean needRetry() {
        return true;
    }

    protected abstract void onSuccess(T response);

    protected abstract void onError(int statusCode, VolleyError error);

    protected abstract void onAuthFailure(int statusCode);

    private class GsonRequest extends Request<T> {

        private final Class<T> mClazz;

        GsonRequest(int method, String url, Class<T> clazz) {
            // No error listener is passed, because deliverError is overridden below and dispatches
            // failures itself.
            super(method, url, null);
            mClazz = clazz;
            setShouldCache(false);
        }

        @Override
        protected Map<String, String> getParams() {
            // Volley reads these to build a POST body; null sends no body.
            return GsonRequestWrapper.this.getPostParams();
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // Uses the charset named in Content-Type, or UTF-8 when none is named.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                // The cache entry is null because nothing is cached. Gson's runtime exceptions,
                // such as those for malformed JSON, become a ParseError, which reaches onError.
                return Response.success(GSON.fromJson(json, mClazz), null);
            } catch (UnsupportedEncodingException | RuntimeException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            onSuccess(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            int statusCode = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
            if (error instanceof AuthFailureError) {
                onAuthFailure(statusCode);
            } else {
                onError(statusCode, error);
            }
        }
    }
}
