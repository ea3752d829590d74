/*
 * Hands out one shared ExecutorService per pool kind from a lazily created singleton. A pool is
 * rebuilt when it is missing or has been shut down.
 */
package com.cyvolio.shortvideo.utils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @描述 线程池管理
 */
public class ThreadPoolManager {

  private HashMap<POOL_TYPE, ExecutorService> pools = new HashMap<POOL_TYPE, ExecutorService>();

  public static ThreadPoolManager getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * Synchronized so two callers cannot both see a null or shut-down pool and each create one.
   * threadCount is read only for FIX, and only when a new pool is built, so a later call with
   * another count gets the existing pool. A shut-down pool is replaced in the map, not reused.
   */
  public synchronized ExecutorService getPool(POOL_TYPE poolType, int threadCount) {
    ExecutorService pool = pools.get(poolType);

    if (pool == null || pool.isTerminated() || pool.isShutdown()) {
      switch (poolType) {
        case FIX:
          pools.put(poolType, Executors.newFixedThreadPool(threadCount));
          break;
        case SINGLE:
          pools.put(poolType, Executors.newSingleThreadExecutor());
          break;
        case CACHE:
        default:
          pools.put(poolType, Executors.newCachedThreadPool());
          break;
      }
      pool = pools.get(poolType);
    }
    return pool;
  }

  public enum POOL_TYPE {
    CACHE, FIX, SINGLE
  }

  /**
   * The instance is created when getInstance first touches this holder, so class initialization
   * makes creation lazy and thread-safe.
   */
  static class SingletonHolder {
    static ThreadPoolManager instance = new ThreadPoolManager();
  }
}
