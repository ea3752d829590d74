/* Stand-in for the closed Qupai video SDK (animation player), not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.player.play;

import android.os.SystemClock;

/** A clock that runs from when it is started and holds its time while paused. */
public class ClockImpl implements Clock {
    private long base;
    private long held;
    private boolean running;

    public synchronized void start() {
        if (!running) {
            base = SystemClock.uptimeMillis() - held;
            running = true;
        }
    }

    public synchronized void pause() {
        if (running) {
            held = SystemClock.uptimeMillis() - base;
            running = false;
        }
    }

    public synchronized void setTime(long time) {
        held = time;
        base = SystemClock.uptimeMillis() - time;
    }

    @Override
    public synchronized long getTime() {
        return running ? SystemClock.uptimeMillis() - base : held;
    }
}
