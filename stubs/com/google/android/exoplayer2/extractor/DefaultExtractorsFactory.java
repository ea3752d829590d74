/* Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the members the project calls. */
package com.google.android.exoplayer2.extractor;

/** Picks the container format's extractor; the platform player does that in this stand-in. */
public final class DefaultExtractorsFactory {
    public DefaultExtractorsFactory() {
    }
}
