/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the members the project calls. */
package com.google.android.exoplayer2;

/** A playback failure, wrapping its cause. */
public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
