/*
 * Runs Runnables off the caller's thread, either on the CACHE pool taken from the shared
 * ThreadPoolManager or on an executor the caller supplies.
 */
package com.cyvolio.shortvideolib.utils;

import com.cyvolio.shortvideo.utils.ThreadPoolManager;

import java.util.concurrent.ExecutorService;

public class CustomThreadPool {

    private static ThreadPoolManager sManager = ThreadPoolManager.getInstance();

    /**
     * 异步执行runnable
     *
     * @param runnable
     */
    public static void asyncWork(Runnable runnable) {
        // The pool is looked up on every call, not cached here.
        ExecutorService executor = sManager.getPool(
                ThreadPoolManager.POOL_TYPE.CACHE, 0);
        executor.execute(runnable);
    }

    /**
     * 用指定的service执行runnable
     * @param runnable
     */
    public static void asyncWork(Runnable runnable, ExecutorService service) {
        // A null service means the runnable is silently not run.
        if (service != null) {
            service.execute(runnable);
        }
    }
}
