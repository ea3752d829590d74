/*
 * Abstract contract for a transcoder: init takes source, destination, size and audio choice,
 * transcode runs it, and a Listener receives progress and completion.
 */
package com.cyvolio.xlmediasdk.media.videoinverter.surfacetranscoder;

import java.io.IOException;

public abstract class IMediaTranscoder {

    public interface Listener {

        void onUpdateProgress(int progress);

        void onComplete();
    }

    public abstract void init(String src, String dst, int width, int height, boolean keepAudio, Listener listener) throws IOException;

    public abstract void transcode();

    public abstract void cancel();

}
