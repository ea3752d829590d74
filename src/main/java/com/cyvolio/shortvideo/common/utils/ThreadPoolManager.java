/*
 * Creates one executor per POOL_TYPE on first request, keeps it in a map, and replaces it once it
 * has been shut down. getExecutor is synchronized, so concurrent callers share one instance per
 * type. The holder class delays construction until getInstance is first called.
 */
package com.cyvolio.shortvideo.common.utils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理器，按类型提供缓存、固定大小和单线程三种线程池，供项目统一调用。
 */
public class ThreadPoolManager {

    public enum POOL_TYPE{
        CACHE, FIX, SINGLE
    }

    private HashMap<POOL_TYPE, ExecutorService> pools = new HashMap<>();

    public static ThreadPoolManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    static class InstanceHolder{
        static ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    /**
     *
     * @param type 线程池类型
     * @param maxSize 线程池最大容量（仅对FIX类型起作用）
     * @return 对应类型的线程池
     */
    public synchronized ExecutorService getExecutor(POOL_TYPE type, int maxSize){
        ExecutorService executor = pools.get(type);

        // maxSize matters only when a FIX pool is created. Later calls get the existing pool
        // whatever size they pass, and a non-positive size makes newFixedThreadPool throw
        // IllegalArgumentException.
        if(executor == null || executor.isTerminated() || executor.isShutdown()) {
            switch (type){
                case SINGLE:
                    pools.put(type, Executors.newSingleThreadExecutor());
                    break;
                case FIX:
                    pools.put(type, Executors.newFixedThreadPool(maxSize));
                    break;
                default:
                    pools.put(type, Executors.newCachedThreadPool());
                    break;
            }
            executor = pools.get(type);
        }
        return executor;
    }
}
