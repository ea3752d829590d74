package com.cyvolio.shortvideo.common.utils;

/**
 * 自定义线程工具类 任务线程池
 */
public class ThreadUtils {

    /** 自定义的线程池管理器实例 */
    private static ThreadPoolManager manager = ThreadPoolManager.getInstance();

    /**
     * 在缓存线程池中执行任务
     */
    public static void execute(Runnable r){
        // 缓存线程池
        manager.getExecutor(ThreadPoolManager.POOL_TYPE.CACHE, 0).execute(r);
    }

}
