package com.waqu.android.framework.analytics;

import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.utils.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Records the app's analytics events on the device: one line per event in analytics.log under the
 * root path, holding the event name and its "key:value" params separated by tabs.
 */
public class Analytics {

    private static final Analytics sInstance = new Analytics();

    public static Analytics getInstance() {
        return sInstance;
    }

    /**
     * Synchronized so concurrent events in this process never interleave. Params are written as
     * given, so a tab or newline inside one breaks the line format.
     */
    public synchronized void event(String name, String... params) {
        StringBuilder line = new StringBuilder(name);
        for (String param : params) {
            line.append('\t').append(param);
        }
        // Opened in append mode and closed after each event. On failure the event is only logged
        // and is lost.
        try (Writer writer = new FileWriter(getLogFile(), true)) {
            writer.write(line.append('\n').toString());
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    public static File getLogFile() {
        return new File(Session.getInstance().getRootPath(), "analytics.log");
    }
}
