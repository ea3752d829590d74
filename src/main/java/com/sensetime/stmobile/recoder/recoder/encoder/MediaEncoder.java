package com.sensetime.stmobile.recoder.recoder.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Log;

import com.sensetime.stmobile.recoder.recoder.InnerRecordListener;
import com.sensetime.stmobile.recoder.recoder.SpeedMode;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * One track of a recording: a MediaCodec encoder with its own thread. The thread waits for
 * {@link #frameAvailableSoon()} and then drains the codec's output into the muxer; the first output
 * format adds the track and starts the muxer once every track is added. Stopping sends end of
 * stream, drains the rest and releases the codec.
 */
public abstract class MediaEncoder implements Runnable {

    private static final String TAG = "MediaEncoder";
    protected static final int TIMEOUT_USEC = 10000;

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected final Object mSync = new Object();
    protected volatile boolean mIsCapturing;
    private int mRequestDrain;
    protected volatile boolean mRequestStop;
    protected boolean mIsEOS;
    protected boolean mMuxerStarted;
    protected int mTrackIndex = -1;
    protected MediaCodec mMediaCodec;
    protected final WeakReference<MediaMuxerWrapper> mWeakMuxer;
    protected MediaCodec.BufferInfo mBufferInfo;
    protected final MediaEncoderListener mListener;
    protected InnerRecordListener mInnerRecordListener;
    /** Wall clock (us) of the first frame; presentation times count from it. */
    protected long startTime;
    protected SpeedMode mMode = SpeedMode.NORMAL;
    protected int mFactor = 1;
    private long mPrevOutputPTSUs;

    public MediaEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener) {
        if (listener == null) {
            throw new NullPointerException("MediaEncoderListener is null");
        }
        if (muxer == null) {
            throw new NullPointerException("MediaMuxerWrapper is null");
        }
        mWeakMuxer = new WeakReference<>(muxer);
        muxer.addEncoder(this);
        mListener = listener;
        synchronized (mSync) {
            mBufferInfo = new MediaCodec.BufferInfo();
            new Thread(this, getClass().getSimpleName()).start();
            try {
                mSync.wait();
            } catch (final InterruptedException ignored) {
            }
        }
    }

    public void setInnerRecordListener(InnerRecordListener listener) {
        mInnerRecordListener = listener;
    }

    /** Fast modes squeeze time (pts / factor), slow ones stretch it (pts * factor). */
    public void setMode(SpeedMode mode, int factor) {
        mMode = mode == null ? SpeedMode.NORMAL : mode;
        mFactor = Math.max(1, factor);
    }

    public String getOutputPath() {
        final MediaMuxerWrapper muxer = mWeakMuxer.get();
        return muxer != null ? muxer.getOutputPath() : null;
    }

    /** Tells the encoder thread that output is coming; false once it is stopping. */
    public boolean frameAvailableSoon() {
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop) {
                return false;
            }
            mRequestDrain++;
            mSync.notifyAll();
        }
        return true;
    }

    /** Whether frames are wanted now (capturing and not stopping). */
    protected boolean canDrain() {
        synchronized (mSync) {
            return mIsCapturing && !mRequestStop;
        }
    }

    @Override
    public void run() {
        synchronized (mSync) {
            mRequestStop = false;
            mRequestDrain = 0;
            mSync.notify();
        }
        final boolean isRunning = true;
        boolean localRequestStop;
        boolean localRequestDrain;
        while (isRunning) {
            synchronized (mSync) {
                localRequestStop = mRequestStop;
                localRequestDrain = (mRequestDrain > 0);
                if (localRequestDrain) {
                    mRequestDrain--;
                }
            }
            if (localRequestStop) {
                drain();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            if (localRequestDrain) {
                drain();
            } else {
                synchronized (mSync) {
                    try {
                        if (!mRequestStop && mRequestDrain <= 0) {
                            mSync.wait();
                        }
                    } catch (final InterruptedException e) {
                        break;
                    }
                }
            }
        }
        synchronized (mSync) {
            mRequestStop = true;
            mIsCapturing = false;
        }
    }

    /** Creates and starts the codec. */
    protected abstract void prepare() throws Exception;

    void startRecording() {
        synchronized (mSync) {
            mIsCapturing = true;
            mRequestStop = false;
            mSync.notifyAll();
        }
    }

    void stopRecording() {
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop) {
                return;
            }
            mRequestStop = true;
            mSync.notifyAll();
        }
    }

    /** Asks the video codec for a sync frame now. */
    protected void requestKeyFrame() {
        if (mMediaCodec == null) {
            return;
        }
        try {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mMediaCodec.setParameters(params);
        } catch (Exception e) {
            Log.w(TAG, "requestKeyFrame: " + e);
        }
    }

    protected void release() {
        try {
            mListener.onStopped(this);
        } catch (final Exception e) {
            Log.e(TAG, "onStopped failed", e);
        }
        mIsCapturing = false;
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (final Exception e) {
                Log.e(TAG, "release codec failed", e);
            }
            mMediaCodec = null;
        }
        if (mMuxerStarted) {
            final MediaMuxerWrapper muxer = mWeakMuxer.get();
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (final Exception e) {
                    Log.e(TAG, "stop muxer failed", e);
                }
            }
            mMuxerStarted = false;
        }
        mBufferInfo = null;
    }

    protected void signalEndOfInputStream() {
        encode(null, 0, getPTSUs());
    }

    /** Queues raw input (null: end of stream) for buffer-fed encoders. */
    protected void encode(final ByteBuffer buffer, final int length, final long presentationTimeUs) {
        if (!mIsCapturing || mMediaCodec == null) {
            return;
        }
        try {
            final ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
            while (mIsCapturing) {
                final int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputBufferIndex >= 0) {
                    final ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    inputBuffer.clear();
                    if (buffer != null) {
                        inputBuffer.put(buffer);
                    }
                    if (length <= 0) {
                        mIsEOS = true;
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs, 0);
                    }
                    break;
                }
            }
        } catch (IllegalStateException e) {
            Log.w(TAG, "encode: " + e);
        }
    }

    /** Whether written samples are reported as recording progress (the video track does). */
    protected boolean reportsProgress() {
        return false;
    }

    /** Moves everything the codec has produced into the muxer. */
    protected void drain() {
        if (mMediaCodec == null || mBufferInfo == null) {
            return;
        }
        final MediaMuxerWrapper muxer = mWeakMuxer.get();
        if (muxer == null) {
            Log.w(TAG, "muxer is unexpectedly null");
            return;
        }
        ByteBuffer[] encoderOutputBuffers;
        try {
            encoderOutputBuffers = mMediaCodec.getOutputBuffers();
        } catch (IllegalStateException e) {
            return;
        }
        int count = 0;
        while (mIsCapturing) {
            final int encoderStatus;
            try {
                encoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            } catch (IllegalStateException e) {
                break;
            }
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!mIsEOS && ++count > 5) {
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = mMediaCodec.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                final MediaFormat format = mMediaCodec.getOutputFormat();
                try {
                    mTrackIndex = muxer.addTrack(format);
                } catch (Exception e) {
                    if (mInnerRecordListener != null) {
                        mInnerRecordListener.onError(InnerRecordListener.ERROR_MUXER_ADD_TRACK);
                    }
                    return;
                }
                mMuxerStarted = true;
                if (!muxer.start()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted()) {
                            try {
                                muxer.wait(100);
                            } catch (final InterruptedException e) {
                                break;
                            }
                        }
                    }
                }
            } else if (encoderStatus >= 0) {
                final ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && encodedData != null) {
                    count = 0;
                    if (!mMuxerStarted) {
                        throw new RuntimeException("drain: muxer hasn't started");
                    }
                    mBufferInfo.presentationTimeUs = nextOutputPTSUs(mBufferInfo.presentationTimeUs);
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    muxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                    mPrevOutputPTSUs = mBufferInfo.presentationTimeUs;
                    if (reportsProgress() && mInnerRecordListener != null) {
                        mInnerRecordListener.onRecord(mBufferInfo.presentationTimeUs - startTime, muxer.getOutputPath());
                    }
                }
                mMediaCodec.releaseOutputBuffer(encoderStatus, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsCapturing = false;
                    break;
                }
            }
        }
    }

    /** Output times must not go backwards, or the muxer refuses the sample. */
    private long nextOutputPTSUs(long pts) {
        return pts < mPrevOutputPTSUs ? mPrevOutputPTSUs : pts;
    }

    /**
     * The presentation time (us, on the System.nanoTime clock) of an input frame taken now: the
     * time since the first frame is squeezed or stretched by the speed mode and added to it.
     */
    protected long getPTSUs() {
        long now = System.nanoTime() / 1000L;
        if (startTime == 0) {
            startTime = now;
        }
        return startTime + scaleTime(now - startTime, mMode, mFactor);
    }

    static long scaleTime(long elapsedUs, SpeedMode mode, int factor) {
        if (factor <= 1 || mode == null || mode == SpeedMode.NORMAL) {
            return elapsedUs;
        }
        return mode == SpeedMode.FAST ? elapsedUs / factor : elapsedUs * factor;
    }
}
