package com.sensetime.stmobile.recoder.recoder.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;
import android.util.Log;

import com.sensetime.stmobile.recoder.recoder.InnerRecordListener;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MP4 file being recorded from a video and (optionally) an audio encoder. The muxer starts
 * once every encoder has added its track and stops when the last one stops. Write failures are
 * reported as {@link InnerRecordListener#ERROR_WRITE_FILE}, a failed start as
 * {@link InnerRecordListener#ERROR_MUXER_START}.
 */
public class MediaMuxerWrapper {

    private static final String TAG = "MediaMuxerWrapper";

    private final String mOutputPath;
    private final MediaMuxer mMediaMuxer;
    private final InnerRecordListener mListener;
    private int mEncoderCount;
    private int mStartedCount;
    private boolean mIsStarted;
    private boolean mReleased;
    private MediaEncoder mVideoEncoder;
    private MediaEncoder mAudioEncoder;

    public MediaMuxerWrapper(String outputPath, InnerRecordListener listener) throws IOException {
        if (TextUtils.isEmpty(outputPath)) {
            throw new IOException("no output path");
        }
        File parent = new File(outputPath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        mOutputPath = outputPath;
        mListener = listener;
        mMediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    void addEncoder(final MediaEncoder encoder) {
        if (encoder instanceof MediaVideoEncoder) {
            if (mVideoEncoder != null) {
                throw new IllegalArgumentException("Video encoder already added.");
            }
            mVideoEncoder = encoder;
        } else if (encoder instanceof MediaAudioEncoder) {
            if (mAudioEncoder != null) {
                throw new IllegalArgumentException("Audio encoder already added.");
            }
            mAudioEncoder = encoder;
        } else {
            throw new IllegalArgumentException("unsupported encoder");
        }
        mEncoderCount = (mVideoEncoder != null ? 1 : 0) + (mAudioEncoder != null ? 1 : 0);
    }

    /** Prepares the encoders' codecs. */
    public void prepare() throws Exception {
        if (mVideoEncoder != null) {
            mVideoEncoder.prepare();
            mVideoEncoder.mListener.onPrepared(mVideoEncoder);
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.prepare();
            mAudioEncoder.mListener.onPrepared(mAudioEncoder);
        }
    }

    public void startRecording() {
        if (mVideoEncoder != null) {
            mVideoEncoder.startRecording();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.startRecording();
        }
    }

    public void stopRecording() {
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording();
        }
        mVideoEncoder = null;
        if (mAudioEncoder != null) {
            mAudioEncoder.stopRecording();
        }
        mAudioEncoder = null;
    }

    /** Stops the encoders and, if the file was never started, releases the muxer at once. */
    public synchronized void tryRelease() {
        stopRecording();
        if (!mIsStarted && !mReleased) {
            mReleased = true;
            try {
                mMediaMuxer.release();
            } catch (Exception e) {
                Log.w(TAG, "release: " + e);
            }
        }
    }

    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    /** Counts a track in; starts the muxer with the last one. Returns whether it is started. */
    synchronized boolean start() {
        mStartedCount++;
        if (mEncoderCount > 0 && mStartedCount == mEncoderCount) {
            try {
                mMediaMuxer.start();
                mIsStarted = true;
            } catch (Exception e) {
                Log.e(TAG, "start failed", e);
                if (mListener != null) {
                    mListener.onError(InnerRecordListener.ERROR_MUXER_START);
                }
            }
            notifyAll();
        }
        return mIsStarted;
    }

    /** Counts a track out; the last one stops and releases the muxer. */
    synchronized void stop() {
        mStartedCount--;
        if (mEncoderCount > 0 && mStartedCount <= 0 && mIsStarted) {
            try {
                mMediaMuxer.stop();
            } catch (Exception e) {
                Log.e(TAG, "stop failed", e);
            }
            mMediaMuxer.release();
            mReleased = true;
            mIsStarted = false;
        }
    }

    synchronized int addTrack(final MediaFormat format) {
        if (mIsStarted) {
            throw new IllegalStateException("muxer already started");
        }
        return mMediaMuxer.addTrack(format);
    }

    synchronized void writeSampleData(final int trackIndex, final ByteBuffer byteBuf,
                                      final MediaCodec.BufferInfo bufferInfo) {
        if (mStartedCount <= 0 || !mIsStarted) {
            return;
        }
        try {
            mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        } catch (Exception e) {
            Log.e(TAG, "writeSampleData failed", e);
            if (mListener != null) {
                mListener.onError(InnerRecordListener.ERROR_WRITE_FILE);
            }
        }
    }
}
