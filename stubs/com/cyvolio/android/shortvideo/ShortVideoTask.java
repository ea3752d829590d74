// Stand-in for the video download SDK's task (SDK not served): only the task states are needed.
package com.cyvolio.android.shortvideo;

public class ShortVideoTask {

    /**
     * How far a video's download has got: created (INIT), fetching or done with its first
     * seconds (PREDOWNLOADING, PREDOWNLOADED), fetching the rest (FULLDOWNLOADING), all of it
     * (SUCCESS), or failed.
     */
    public enum STATUS {
        INIT, PREDOWNLOADING, PREDOWNLOADED, FULLDOWNLOADING, SUCCESS, FAILED
    }
}
