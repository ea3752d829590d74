package com.cyvolio.xlmediasdk.media.xmgenerator.save;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.util.Log;

import com.cyvolio.xlmediasdk.media.xmgenerator.impl.HwEncoder;
import com.cyvolio.xlmediasdk.media.xmgenerator.impl.MuxerCore;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the camera preview while it runs: between startSubRecord() and stopSubRecord() each
 * texture and audio buffer handed in is encoded (TextureRealEncoder, AudioRealEncoder) and
 * written to one MP4 file. Several sub-records can be made between start() and stop().
 */
public class XMRealWriter {

    private static final String TAG = "XMRealWriter";

    /** Told when a sub-record's file is finished. */
    public interface Listener {
        void onRecordFinished(String path);
    }

    private Listener mListener;
    private EGLContext mSharedContext;
    private int mFrameRate = 30;
    private int mWidth;
    private int mHeight;
    private int mVideoBitRate;
    private int mSampleRate;
    private int mChannels;
    private int mSampleBits;
    private int mAudioBitRate;

    private boolean mStarted;
    private volatile boolean mRecording;
    private String mPath;
    private MuxerCore mMuxer;
    private TextureRealEncoder mVideoEncoder;
    private AudioRealEncoder mAudioEncoder;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** The EGL context whose textures are recorded (an android.opengl.EGLContext). */
    public void setSharedContext(Object context) {
        mSharedContext = (EGLContext) context;
    }

    public void setVideoConfig(int frameRate, int width, int height, int bitRate) {
        mFrameRate = frameRate;
        mWidth = width;
        mHeight = height;
        mVideoBitRate = bitRate;
    }

    public void setAudioConfig(int sampleRate, int channels, int sampleBits, int bitRate) {
        mSampleRate = sampleRate;
        mChannels = channels;
        mSampleBits = sampleBits;
        mAudioBitRate = bitRate;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        if (mRecording) {
            stopSubRecord();
        }
        mStarted = false;
    }

    public boolean isRecording() {
        return mRecording;
    }

    /** Starts a file at path; audio is recorded too when withAudio. */
    public synchronized void startSubRecord(String path, boolean withAudio) {
        if (!mStarted || mRecording) {
            return;
        }
        try {
            mMuxer = new MuxerCore(path, withAudio);
        } catch (IOException e) {
            Log.e(TAG, "can't write " + path, e);
            return;
        }
        mPath = path;
        mVideoEncoder = new TextureRealEncoder(new TrackListener(false));
        mVideoEncoder.start(new TextureRealEncoder.EncoderConfig(mFrameRate, mWidth, mHeight,
                mVideoBitRate, mSharedContext));
        if (withAudio) {
            mAudioEncoder = new AudioRealEncoder(new TrackListener(true));
            mAudioEncoder.start(new AudioRealEncoder.EncoderConfig(mSampleRate, mChannels,
                    mSampleBits, mAudioBitRate));
        }
        mRecording = true;
    }

    public synchronized void stopSubRecord() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        mVideoEncoder.stop();
        mVideoEncoder = null;
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder = null;
        }
        mMuxer.close();
        mMuxer = null;
        if (mListener != null) {
            mListener.onRecordFinished(mPath);
        }
    }

    /** One frame: the texture to encode and its time stamp in nanoseconds. */
    public void inputVideoData(int textureId, long timestampNs) {
        TextureRealEncoder encoder = mVideoEncoder;
        if (mRecording && encoder != null) {
            encoder.setTextureId(textureId);
            encoder.frameAvailable(textureId, timestampNs);
        }
    }

    /** One buffer of PCM audio and its presentation time. */
    public void inputAudioData(ByteBuffer buffer, long presentationTime) {
        AudioRealEncoder encoder = mAudioEncoder;
        if (mRecording && encoder != null) {
            encoder.frameAvailable(buffer, presentationTime);
        }
    }

    private class TrackListener implements HwEncoder.EncoderListener {
        private final boolean mAudio;

        TrackListener(boolean audio) {
            mAudio = audio;
        }

        @Override
        public void onFormatChange(MediaFormat mf) {
            MuxerCore muxer = mMuxer;
            if (muxer != null) {
                muxer.setTrackFormat(mf, mAudio);
            }
        }

        @Override
        public void onGetData(ByteBuffer bb, MediaCodec.BufferInfo bi) {
            MuxerCore muxer = mMuxer;
            if (muxer != null) {
                muxer.writeSample(bb, bi, mAudio);
            }
        }

        @Override
        public void onInputAvaliable(ByteBuffer bb, int[] out, long[] ts, int expect) {
        }
    }
}
