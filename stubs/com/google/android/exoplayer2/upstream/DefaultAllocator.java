/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the members the project calls. */
package com.google.android.exoplayer2.upstream;

/** Hands out buffers of individualAllocationSize bytes. */
public final class DefaultAllocator {
    final boolean trimOnReset;
    final int individualAllocationSize;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
    }

    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}
