/*
 * Collects name-value pairs for a GET query in the order they are added, seeded with the public
 * params, as a list of the kind WaquAPI.parseGetUrl takes.
 */
package com.telvotra.android.vertical_s_bailongma.config;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The query params of a GET: the public params first, then those appended. */
public class ParamBuilder {

    /**
     * A list, not a map: appending a name twice keeps both pairs, in the order they were added.
     */
    private final List<NameValuePair> mParams = new ArrayList<>();

    public ParamBuilder() {
        for (Map.Entry<String, String> entry : PostParams.getPostParams().entrySet()) {
            append(entry.getKey(), entry.getValue());
        }
    }

    public void append(String name, String value) {
        mParams.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getParamList() {
        return mParams;
    }
}
