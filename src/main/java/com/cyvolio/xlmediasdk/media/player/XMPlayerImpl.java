package com.cyvolio.xlmediasdk.media.player;

/**
 * The player that the native Scheduler drives (see Scheduler.setCurrentPlayerImpl): it is
 * configured, given the EGL context to share, started, and stopped with a reason.
 */
public interface XMPlayerImpl {

    void setEnableAudio(boolean enableAudio);

    void setFboTextureId(int textureId);

    void setSharedEglContext(Object sharedContext);

    Object getSelfContext();

    void setVideoConfig(int frameRate, int width, int height, int bitRate);

    void setAudioConfig(int sampleRate, int channels, int sampleBits, int bitRate);

    void start();

    void stop(int reason);

    Scheduler getSchedular();
}
