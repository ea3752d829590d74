/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the members the project calls. */
package com.google.android.exoplayer2.trackselection;

/** The selected tracks; the stand-in player selects none itself. */
public final class TrackSelectionArray {
    public final int length;

    public TrackSelectionArray(int length) {
        this.length = length;
    }
}
