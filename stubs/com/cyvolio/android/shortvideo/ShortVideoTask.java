// Stand-in for the video download SDK's task (SDK not served): only the task states are needed.
package com.cyvolio.android.shortvideo;

public class ShortVideoTask {

    /** Where a play URL comes from: the local cache, a running download, or the original URL. */
    public enum STATUS {
        CACHED, DOWNLOADING, ORIGIN, FAILED
    }
}
