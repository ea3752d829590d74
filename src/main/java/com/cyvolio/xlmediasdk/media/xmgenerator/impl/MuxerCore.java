package com.cyvolio.xlmediasdk.media.xmgenerator.impl;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes encoded audio and video into one MP4 file. The muxer starts once the video track (and
 * the audio track, when there is audio) is known; writers wait for that with waitToWrite().
 * Each track's time stamps start at 0.
 */
public class MuxerCore {

    private static final String TAG = "MuxerCore";

    private final MediaMuxer mMuxer;
    private final String mFileName;
    private final boolean mHasAudio;
    private int mVideoTrackIndex = -1;
    private int mAudioTrackIndex = -1;
    private boolean mStarted;
    private boolean mClosed;
    private long mVideoBaseUs = -1;
    private long mAudioBaseUs = -1;

    public MuxerCore(String fileName, boolean hasAudio) throws IOException {
        mMuxer = new MediaMuxer(fileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mFileName = fileName;
        mHasAudio = hasAudio;
    }

    public String getFileName() {
        return mFileName;
    }

    public synchronized void setTrackFormat(MediaFormat format, boolean isAudio) {
        if (mStarted || mClosed) {
            return;
        }
        if (isAudio) {
            if (mAudioTrackIndex == -1) {
                mAudioTrackIndex = mMuxer.addTrack(format);
            }
        } else if (mVideoTrackIndex == -1) {
            mVideoTrackIndex = mMuxer.addTrack(format);
        }
        if (mVideoTrackIndex != -1 && (!mHasAudio || mAudioTrackIndex != -1)) {
            mMuxer.start();
            mStarted = true;
            notifyAll();
        }
    }

    /** Blocks until the muxer has started (or was closed). */
    public synchronized void waitToWrite() {
        while (!mStarted && !mClosed) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void writeSample(ByteBuffer data, MediaCodec.BufferInfo info, boolean isAudio) {
        if (!mStarted || mClosed) {
            return;
        }
        int track = isAudio ? mAudioTrackIndex : mVideoTrackIndex;
        if (track == -1) {
            return;
        }
        if (isAudio) {
            if (mAudioBaseUs == -1) {
                mAudioBaseUs = info.presentationTimeUs;
            }
            info.presentationTimeUs -= mAudioBaseUs;
        } else {
            if (mVideoBaseUs == -1) {
                mVideoBaseUs = info.presentationTimeUs;
            }
            info.presentationTimeUs -= mVideoBaseUs;
        }
        mMuxer.writeSampleData(track, data, info);
    }

    public synchronized void close() {
        if (mClosed) {
            return;
        }
        try {
            if (mStarted) {
                mMuxer.stop();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "close " + mFileName, e);
        } finally {
            mMuxer.release();
        }
        mClosed = true;
        mStarted = false;
        notifyAll();
    }
}
