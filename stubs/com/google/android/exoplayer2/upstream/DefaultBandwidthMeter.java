/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the members the project calls. */
package com.google.android.exoplayer2.upstream;

/** Estimates bandwidth from the transfers it is told of. */
public final class DefaultBandwidthMeter {
    private long bytes;
    private long millis;

    public DefaultBandwidthMeter() {
    }

    public synchronized void onTransfer(long transferredBytes, long elapsedMs) {
        bytes += transferredBytes;
        millis += elapsedMs;
    }

    /** Bits per second, or -1 before any transfer. */
    public synchronized long getBitrateEstimate() {
        return millis > 0 ? bytes * 8000 / millis : -1;
    }
}
