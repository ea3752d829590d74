/*
 * Holds player settings passed in through the XMPlayerImpl setters: the audio flag, FBO texture
 * id, shared EGL context, and video and audio configs built from raw numbers. start and stop have
 * empty bodies, getSchedular returns null, and getSelfContext returns mSelfontext, which nothing
 * in this class assigns.
 */
package com.cyvolio.xlmediasdk.media.player;

import android.opengl.EGLContext;

public class PlayCore implements XMPlayerImpl {
    /**
     * Callback shape that returns results through out-parameter arrays; Scheduler declares native
     * methods with the same signatures.
     */
    public interface doPlayImpl {
        boolean doCreate();

        void doDestroy();

        boolean doAudio(byte[] buf, int[] formats, int bufSize, long[] timeMs);

        boolean doDraw(int[] resolution, long[] timeMs);
    }

    public static class VideoConfig {
        public final int mFrameRate;
        public final int mWidth;
        public final int mHeight;
        public final int mBitRate;

        public VideoConfig(int frameRate, int width, int height, int bitRate){
            mFrameRate = frameRate;
            mWidth = width;
            mHeight = height;

            // A height of 720 or more overrides the requested bit rate with 1500000 bps: 1280x720
            // asking for 4000000 gets 1500000, while 640x480 keeps its request.
            if(mHeight >= 720){
                mBitRate = 1500000;
            }else{
                mBitRate = bitRate;
            }

        }
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("EncoderConfig: ").append(mWidth).append("x").append(mHeight).append(" @")
                    .append(mBitRate).append("' ctxt=");
            return sb.toString();
        }
    }

    public static class AudioConfig {
        public final int mSampleRate;
        public final int mChannels;
        public final int mSampleBits;
        public final int mBitRate;

        public AudioConfig(int sampleRate, int channels, int sampleBits, int bitRate) {
            mSampleRate = sampleRate;
            mChannels = channels;
            mSampleBits = sampleBits;
            mBitRate = bitRate;
        }

        @Override
        public String toString() {
            return "EncoderConfig: " + mSampleRate + "x" + mChannels + " @" + mBitRate;
        }
    }

    public boolean  mbEnableAudio = true;
    int             mFboTextureId = 0;

    public VideoConfig  mVideoConfig  = null;
    public AudioConfig  mAudioConfig  = null;

    public EGLContext mSharedContext = null;
    public EGLContext mSelfontext    = null;
    public EGLContext  mLastGLontext = null;

    @Override
    public void setEnableAudio(boolean bEnableAudio){
        mbEnableAudio = bEnableAudio;
    }

    @Override
    public void setFboTextureId(int textureId) {
        mFboTextureId = textureId;
    }

    @Override
    public void setSharedEglContext(Object sharedContext) {
        // Any object that is not an android.opengl.EGLContext throws ClassCastException here,
        // while null is stored as is.
        mSharedContext = (EGLContext)sharedContext;
    }

    @Override
    public Object getSelfContext() {
        return mSelfontext;
    }

    @Override
    public void setVideoConfig(int frameRate, int width, int height, int bitRate){
        mVideoConfig  = new VideoConfig(frameRate, width,  height, bitRate);
    }

    @Override
    public void setAudioConfig(int sampleRate, int channels, int sampleBits, int bitRate){
        mAudioConfig  = new AudioConfig(sampleRate, channels, sampleBits, bitRate);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop(int reason) {

    }

    @Override
    public Scheduler getSchedular() {
        return null;
    }
}
