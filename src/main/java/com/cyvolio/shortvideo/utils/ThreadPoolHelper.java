package com.cyvolio.shortvideo.utils;

/**
 * Runs the header's jobs on the shared background pool.
 */
public class ThreadPoolHelper {

    public static void execute(Runnable task) {
        BackgroundTask.execute(task);
    }
}
