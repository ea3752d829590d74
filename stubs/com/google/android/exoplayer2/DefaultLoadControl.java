/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the members the project calls. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

/** Buffering limits (ms); the stand-in player keeps them but buffers through the platform. */
public class DefaultLoadControl {
    final DefaultAllocator allocator;
    final int minBufferMs;
    final int maxBufferMs;
    final long bufferForPlaybackMs;
    final long bufferForPlaybackAfterRebufferMs;

    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
                              long bufferForPlaybackMs, long bufferForPlaybackAfterRebufferMs) {
        this.allocator = allocator;
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
    }
}
