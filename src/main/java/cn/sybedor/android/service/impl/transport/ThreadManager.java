package cn.sybedor.android.service.impl.transport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/** The worker threads of one of the transport service's queues. */
public class ThreadManager {

    private final ArrayList<AbsThread> mThreads = new ArrayList<AbsThread>();

    /** Forgets the threads that have ended; returns how many still run. */
    public synchronized int getAliveCount() {
        for (Iterator<AbsThread> it = mThreads.iterator(); it.hasNext();) {
            AbsThread t = it.next();
            if (t.isStopped() || !t.isAlive()) {
                it.remove();
            }
        }
        return mThreads.size();
    }

    /** Starts the thread and keeps it. */
    public synchronized void start(AbsThread thread) {
        mThreads.add(thread);
        thread.start();
    }

    /** Cancels the running item of any thread whose item is among the ids. */
    public synchronized void cancel(Set ids) {
        for (AbsThread t : mThreads) {
            t.cancelIfHas(ids);
        }
    }

    /**
     * Resets every thread (the network changed): an item the network no longer allows is
     * interrupted and goes back to waiting (AbsThread.onReset); the others go on.
     */
    public synchronized void stopAll() {
        for (AbsThread t : mThreads) {
            t.onReset();
        }
    }
}
