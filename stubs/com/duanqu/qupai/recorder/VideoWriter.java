/* Stand-in for the closed Qupai video SDK (native video writer), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.recorder;

/**
 * Feeds rendered frames to the native muxer. Without the engine nothing is encoded: the writer
 * keeps its configuration and counts what it is given.
 */
public class VideoWriter {
    private int outWidth;
    private int outHeight;
    private int fps;
    private long lastTimeUs;
    private long frames;
    private boolean eos;

    public void miniConfigure(int srcW, int srcH, int cropX, int cropY, int outW, int outH, int quality,
                              int rotate, int mirrorMode, int colorRange, int bitrateMode, int fps, int gop) {
        this.outWidth = outW;
        this.outHeight = outH;
        this.fps = fps;
    }

    public void write(long frameHandle, long timeUs) {
        if (!eos) {
            frames++;
            lastTimeUs = timeUs;
        }
    }

    public void writeEOS() {
        eos = true;
    }

    public long getFrameCount() {
        return frames;
    }

    public long getDurationMilli() {
        return lastTimeUs / 1000;
    }
}
