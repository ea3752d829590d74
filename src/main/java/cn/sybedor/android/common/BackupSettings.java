package cn.sybedor.android.common;

/**
 * Measures a transfer speed over the last few seconds: bytes are counted per second in a ring of
 * that many seconds, and the speed is their sum over the seconds it covers.
 */
public class BackupSettings {

    private final long[] mBytes;
    private final long[] mSeconds;

    public BackupSettings(int seconds) {
        mBytes = new long[Math.max(1, seconds)];
        mSeconds = new long[mBytes.length];
    }

    /** Counts bytes moved now. */
    public synchronized void add(long bytes) {
        long now = System.currentTimeMillis() / 1000;
        int slot = (int) (now % mBytes.length);
        if (mSeconds[slot] != now) {
            mSeconds[slot] = now;
            mBytes[slot] = 0;
        }
        mBytes[slot] += bytes;
    }

    /** Bytes per second over the last seconds of the ring (the current one included). */
    public synchronized long getSpeed() {
        long now = System.currentTimeMillis() / 1000;
        long sum = 0;
        long oldest = now;
        for (int i = 0; i < mBytes.length; i++) {
            if (now - mSeconds[i] < mBytes.length) {
                sum += mBytes[i];
                oldest = Math.min(oldest, mSeconds[i]);
            }
        }
        return sum / (now - oldest + 1);
    }
}
