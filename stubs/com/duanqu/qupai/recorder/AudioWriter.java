/* Stand-in for the closed Qupai video SDK (native audio writer), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.recorder;

/** Feeds captured PCM to the native muxer; the stand-in tracks the duration it was given. */
public class AudioWriter {
    private final String encoder;
    private int sampleRate;
    private int channels;
    private long samples;
    private boolean eos;

    public AudioWriter(String encoder) {
        this.encoder = encoder;
    }

    public void configure(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.channels = channelCount;
    }

    /** Counts a block of 16-bit PCM bytes. */
    public void write(byte[] pcm, int length) {
        if (!eos && channels > 0) {
            samples += length / (2 * channels);
        }
    }

    public void writeEOS() {
        eos = true;
    }

    public long getDurationMilli() {
        return sampleRate > 0 ? samples * 1000 / sampleRate : 0;
    }
}
