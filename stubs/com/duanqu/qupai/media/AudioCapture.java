/* Stand-in for the closed Qupai video SDK (audio capture), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.media;

import com.duanqu.qupai.recorder.AudioWriter;

/**
 * Microphone capture for the recorder. The native capture thread is not here: create/start only
 * keep the state, and the device reports {@link #MSG_ERROR} when started without the engine.
 */
public class AudioCapture extends ACaptureDevice {
    public static final int SAMPLE_RATE = 44100;
    public static final int CHANNEL_COUNT = 1;

    private AudioWriter writer;
    private long startTimeUs;
    private boolean created;
    private boolean started;

    public AudioCapture(Object source, Object format, Object handler) {
    }

    public void create() {
        created = true;
    }

    public void start() {
        started = created;
        dispatch(MSG_ERROR);
    }

    public void stop() {
        started = false;
    }

    public void release() {
        started = false;
        created = false;
    }

    public void destroy() {
        release();
    }

    public boolean isStarted() {
        return started;
    }

    public void setStartTime(long timeUs) {
        startTimeUs = timeUs;
    }

    public void setAudioWriter(AudioWriter writer) {
        this.writer = writer;
    }

    public AudioWriter getAudioWriter() {
        return writer;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    public int getChannelCount() {
        return CHANNEL_COUNT;
    }
}
