package com.cyvolio.shortvideo.utils;

/**
 * Background work of the operation banners; runs on the shared {@link BackgroundTask} pool.
 */
public class ThreadUtils {

    public static void execute(Runnable runnable) {
        BackgroundTask.execute(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        BackgroundTask.execute(runnable);
    }
}
