/*
 * Wrappers around blocking concurrency calls that absorb their checked exceptions. exchange, take
 * and both wait methods print InterruptedException and return null or nothing, while get, both
 * join methods and waitForCompletion turn interruption into a JUnit Assert.fail, which throws
 * AssertionFailedError.
 */
package com.sensetime.stmobile.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Exchanger;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import junit.framework.Assert;

public class XunleiThreadUtil {

    /**
     * On interruption the stack trace is printed and null is returned, a value a partner thread
     * might also supply.
     */
    public static <T> T exchange(Exchanger<T> ex, T object) {
        T t = null;
        try {
            t = ex.exchange(object);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 在拥有 Future 对象的线程中，使用该方法等待任务执行结束并取得结果。
     *
     * @return 任务的执行结果
     */
    public static <V> V get(Future<V> future) {
        // Returns the task's value; interruption or an exception thrown by the task ends in
        // Assert.fail rather than a null result.
        V result = null;
        try {
            result = future.get();
        } catch (InterruptedException e) {
            Assert.fail();
        } catch (ExecutionException e) {
            Assert.fail();
        }
        return result;
    }

    /**
     * 等待目标线程结束同步
     */
    public static void join(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException ie) {
            Assert.fail();
        }
    }

    /**
     * 等待目标线程结束限时同步
     */
    public static boolean join(Thread thread, int waitMs) {
        // Returns true only if the thread has finished when the wait ends; a waitMs of 0 waits
        // without limit, as Thread.join does.
        try {
            thread.join(waitMs);
        } catch (InterruptedException ie) {
            Assert.fail();
        }
        return !thread.isAlive();
    }


    /**
     * Returns null after printing the trace if interrupted while waiting for an element.
     */
    public static <T> T take(BlockingQueue<T> queue) {
        T t = null;
        try {
            t = queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return t;
    }


    /**
     * The caller must hold object's monitor or Object.wait throws IllegalMonitorStateException;
     * interruption only prints and returns.
     */
    public static void wait(Object object) {
        try {
            object.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void wait(Object object, long time) {
        try {
            object.wait(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 等待线程执行循环的完成。
     *
     * @param future
     *         等待完成的线程对象。
     * @return 如果执行成功，返回null，否则返回执行错误的异常对象。
     */
    public static ExecutionException waitForCompletion(Future<?> future) {
        // Unlike get, a failure inside the task is returned rather than asserted, so callers can
        // inspect its cause; only interruption calls Assert.fail.
        try {
            future.get();
        } catch (InterruptedException e) {
            Assert.fail();
        } catch (ExecutionException e) {
            return e;
        }
        return null;
    }

}
