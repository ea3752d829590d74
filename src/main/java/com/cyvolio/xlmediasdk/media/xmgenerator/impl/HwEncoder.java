package com.cyvolio.xlmediasdk.media.xmgenerator.impl;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One hardware encoder (MediaCodec): H.264 video fed through an input Surface, or AAC audio fed
 * with PCM buffers. Encoded data and the output format go to the EncoderListener as they come
 * out of drainEncoder().
 */
public class HwEncoder {

    private static final String TAG = "HwEncoder";
    private static final String VIDEO_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String AUDIO_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int IFRAME_INTERVAL = 1;
    private static final long TIMEOUT_US = 10000;

    public interface EncoderListener {
        /** The encoder's output format is known (add the track to the muxer). */
        void onFormatChange(MediaFormat mf);

        /** One piece of encoded data. */
        void onGetData(ByteBuffer bb, MediaCodec.BufferInfo bi);

        /** An input buffer is free (for encoders fed by a listener). */
        void onInputAvaliable(ByteBuffer bb, int[] out, long[] ts, int expect);
    }

    private final EncoderListener mListener;
    private final boolean mIsAudio;
    private MediaCodec mMediaCodec;
    private Surface mInputSurface;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private boolean mEndOfStreamSent;

    public HwEncoder(EncoderListener listener, boolean isAudio) {
        mListener = listener;
        mIsAudio = isAudio;
    }

    public boolean isAudio() {
        return mIsAudio;
    }

    public void startVideoEncoder(int frameRate, int width, int height, int bitRate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        mMediaCodec = MediaCodec.createEncoderByType(VIDEO_MIME);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();
        mEndOfStreamSent = false;
    }

    public void startAudioEncoder(int sampleRate, int channels, int bitRate) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
        mMediaCodec = MediaCodec.createEncoderByType(AUDIO_MIME);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        mEndOfStreamSent = false;
    }

    /** The Surface to draw video frames into (video encoders only). */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * Queues size bytes of PCM from data with presentation time ptsUs (microseconds); a size of
     * 0 or less ends the stream. False when no input buffer was free: try again.
     */
    public boolean encodeData(ByteBuffer data, int size, long ptsUs) {
        if (mMediaCodec == null) {
            return false;
        }
        int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return false;
        }
        ByteBuffer input = mMediaCodec.getInputBuffers()[index];
        input.clear();
        if (size <= 0) {
            mMediaCodec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mEndOfStreamSent = true;
            return true;
        }
        int length = Math.min(size, input.capacity());
        ByteBuffer source = data.duplicate();
        source.position(0);
        source.limit(Math.min(length, source.capacity()));
        input.put(source);
        mMediaCodec.queueInputBuffer(index, 0, source.limit(), ptsUs, 0);
        return true;
    }

    /**
     * Hands all encoded output that is ready to the listener. With endOfStream the stream is
     * ended first and this waits until the encoder has given out everything.
     */
    public void drainEncoder(boolean endOfStream) {
        if (mMediaCodec == null) {
            return;
        }
        if (endOfStream && !mEndOfStreamSent) {
            if (mIsAudio) {
                while (!encodeData(null, 0, 0)) {
                    Log.d(TAG, "waiting for an input buffer to end the stream");
                }
            } else {
                mMediaCodec.signalEndOfInputStream();
                mEndOfStreamSent = true;
            }
        }
        ByteBuffer[] outputs = mMediaCodec.getOutputBuffers();
        while (true) {
            int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputs = mMediaCodec.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mListener != null) {
                    mListener.onFormatChange(mMediaCodec.getOutputFormat());
                }
            } else if (index >= 0) {
                ByteBuffer encoded = outputs[index];
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The config data went out with the format.
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && mListener != null) {
                    encoded.position(mBufferInfo.offset);
                    encoded.limit(mBufferInfo.offset + mBufferInfo.size);
                    mListener.onGetData(encoded, mBufferInfo);
                }
                mMediaCodec.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    public void release() {
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop", e);
            }
            mMediaCodec.release();
            mMediaCodec = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }
}
