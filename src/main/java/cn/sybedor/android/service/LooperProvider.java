package cn.sybedor.android.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The worker threads of KscService's parts, shared by name: a part asks for the looper of a
 * named thread and releases it when done; the thread ends when no part holds it any more.
 */
public final class LooperProvider {
    private static final LooperProvider INSTANCE = new LooperProvider();

    private final Map<String, HandlerThread> mThreads = new HashMap<String, HandlerThread>();
    private final Map<String, Set<Object>> mOwners = new HashMap<String, Set<Object>>();

    private LooperProvider() {
    }

    public static LooperProvider getInstance() {
        return INSTANCE;
    }

    /** Whether the handler can still run messages (its thread is alive). */
    public static boolean isValid(Handler handler) {
        if (handler == null) {
            return false;
        }
        Looper looper = handler.getLooper();
        return looper == Looper.getMainLooper() || (looper != null && looper.getThread().isAlive());
    }

    /** The looper of the named thread, started when needed; the owner holds it until release. */
    public synchronized Looper getLooper(Object owner, String name) {
        HandlerThread thread = mThreads.get(name);
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread(name);
            thread.start();
            mThreads.put(name, thread);
            mOwners.put(name, new HashSet<Object>());
        }
        mOwners.get(name).add(owner);
        return thread.getLooper();
    }

    /** The owner lets go of the named thread; the thread quits when nobody holds it. */
    public synchronized void releaseLooper(Object owner, String name) {
        Set<Object> owners = mOwners.get(name);
        if (owners == null) {
            return;
        }
        owners.remove(owner);
        if (owners.isEmpty()) {
            HandlerThread thread = mThreads.remove(name);
            mOwners.remove(name);
            if (thread != null) {
                thread.quitSafely();
            }
        }
    }
}
