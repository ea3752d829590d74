package com.cyvolio.shortvideo.utils;

/**
 * Runs the publish screen's jobs on the shared background pool.
 */
public class TaskExecutor {

    public static void execute(Runnable task) {
        BackgroundTask.execute(task);
    }
}
