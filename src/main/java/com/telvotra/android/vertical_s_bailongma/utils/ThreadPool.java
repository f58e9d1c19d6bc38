package com.telvotra.android.vertical_s_bailongma.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's background thread for short file work, such as unzipping: it runs the tasks one at a time, in order. */
public class ThreadPool {

    /**
     * With one thread, tasks never overlap and run in the order given. A daemon thread never keeps
     * the process alive.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ThreadPool");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
