/*
 * Wraps a native resources manager from the xlmediasdk_jni library: the constructor calls the
 * native createSelf, and start, stop and release are native. Each track goes to the native
 * playlist first and is then kept in a Java list, which getPlayList returns directly.
 */
package com.cyvolio.xlmediasdk.media.manager;

import com.cyvolio.xlmediasdk.media.common.MediaTrack;

import java.util.ArrayList;
import java.util.List;

public class ResourcesManager {

    static {
        System.loadLibrary("xlmediasdk_jni");
    }

    private long                    mPtr        = 0;
    private List<MediaTrack>        mediaTracks = new ArrayList<>();

    public ResourcesManager() {
        createSelf();
    }

    private native void createSelf();

    final List<MediaTrack> getPlayList() {
        return mediaTracks;
    }

    public native boolean start();

    public native void stop();

    public native void release();

    private native void native_playListAddTrack(MediaTrack MediaTrack);

    public void playListAddTrack(MediaTrack MediaTrack) {
        native_playListAddTrack(MediaTrack);
        // The track is added on the Java side only after the native call returns, so an exception
        // from the native add leaves the two lists matching.
        mediaTracks.add(MediaTrack);
    }
}
