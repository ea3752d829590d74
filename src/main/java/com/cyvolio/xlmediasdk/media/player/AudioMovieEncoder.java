/*
 * Captures microphone PCM on its own thread and encodes it to AAC with MediaCodec, passing the
 * encoder's output format and encoded samples to the MuxerManager singleton as the audio track.
 * startRecording stores the config, maps it to AudioRecord constants and starts the capture thread
 * once. run() then opens the recorder and encoder and loops over reads, advancing a timestamp
 * derived from byte counts and encoding only while bRecoeding is set. stopRecording clears both
 * flags and joins the thread, after which run() releases recorder and encoder. The inner core
 * reads mAudioFormat and writes bytesPerSecond and mAudioTimestampUs of the outer class, so
 * startRecording's setup must come before run().
 */
package com.cyvolio.xlmediasdk.media.player;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 音频编码器线程,使用AudioRecord读取PCM数据并编码为AAC
 *
 */
public class AudioMovieEncoder implements Runnable {
    private String TAG           = "AudioMovieEncoder";
    /**
     * Gates the per-sample debug logging in the inner core.
     */
    private boolean     ENABLE_DEBUG = false;

    private AudioEncoderCore mEncoderCore;

    /**
     * Keeps the capture loop in run() alive; volatile because stopRecording clears it from another
     * thread.
     */
    private volatile boolean bThreadRuning = false;
    /**
     * While false, chunks are still read and timestamped but not passed to the encoder.
     */
    private volatile boolean bRecoeding    = false;

    /**
     * Set from the first startRecording until stopRecording joins it; a repeat startRecording
     * while it is set only rewrites config fields and sets bRecoeding, without restarting capture.
     */
    private Thread           mThread       = null;

    /**
     * Capture and encode settings: sample rate in Hz, channel count, bits per sample and AAC bit
     * rate in bits per second.
     */
    public static class EncoderConfig {
        final int mSampleRate;
        final int mChannels;
        final int mSampleBits;
        final int mBitRate;

        public EncoderConfig(int sampleRate, int channels, int sampleBits, int bitRate) {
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

    /**
     * 将采样值右移两位以降低音量
     */
    void lowerVolume(short[] sampleBuffer, int offset, int numSamples) {
        // The arithmetic shift divides by four, rounding toward negative infinity and keeping the
        // sign: 1000 becomes 250 and -3 becomes -1.
        for (int i = 0; i < numSamples; i++) {
            short sample = sampleBuffer[offset + i];
            sampleBuffer[offset + i] = (short) (sample >> 2);
        }
    }

    private AudioRecord mAudioRecord;

    /**
     * Presentation time in microseconds at the end of the last chunk read, so the first encoded
     * chunk already carries that chunk's duration rather than 0.
     */
    private long        mAudioTimestampUs;
    /**
     * PCM bytes per second of capture, set in startEncoder and used to turn byte counts into
     * microseconds.
     */
    private long        bytesPerSecond;
    /**
     * Used both as the AudioRecord buffer size and as the size of every read.
     */
    private int         minBufferSize;

    @Override
    public void run() {
        // Reads the rate, channel and encoding fields that startRecording set before starting this
        // thread.
        minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mAudioFormat);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, mChannelConfig,
                mAudioFormat, minBufferSize);

        try {

            // The encoder starts before the first read so bytesPerSecond is non-zero when the loop
            // divides by it; startEncoder also resets the timestamp.
            mEncoderCore.startEncoder(mSampleRate, mChannels, mBitRate);

            mAudioRecord.startRecording();

            mAudioTimestampUs = 0;

            // A direct buffer is what AudioRecord's ByteBuffer read fills.
            ByteBuffer buffer = ByteBuffer.allocateDirect(minBufferSize);

            while (bThreadRuning) {
                buffer.clear();
                int readBytes = mAudioRecord.read(buffer, minBufferSize);
                // Errors and empty reads are logged and retried, and the timestamp does not move
                // for them.
                if (readBytes <= 0) {
                    Log.e(TAG, "AudioRecord error readBytes : " + readBytes);
                    continue;
                }
                // Example: 4096 bytes at 96000 bytes/s adds 4096 * 1000000 / 96000 = 42666 us,
                // truncated by integer division; the multiply is done in long so large byte counts
                // cannot overflow int.
                mAudioTimestampUs += (long) readBytes * 1000000L / bytesPerSecond;
                // The timestamp has already advanced, so chunks skipped while not recording leave
                // a matching gap in presentation times.
                if(bRecoeding){
                    mEncoderCore.encodeData(buffer, readBytes, mAudioTimestampUs);
                }
            }

        } catch (Exception e) {
            // Any failure in setup or in the loop ends capture, and the cleanup below still runs.
            e.printStackTrace();
        }

        // stop() is only called on an initialized recorder, while release() runs in every case.
        if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.stop();
        }
        mAudioRecord.release();
        // Does nothing if startEncoder never completed, because bEncCreate stays false.
        mEncoderCore.StopEncoder();

        mAudioRecord = null;
    }

    private int mSampleRate;
    private int mChannelConfig;
    private int mAudioFormat;

    private int mChannels;
    private int mSampleBits;
    private int mBitRate;

    /**
     * A 2-channel config maps to stereo and any other count to mono. 32 bits maps to float, 8 to
     * 8-bit and anything else to 16-bit. A new encoder core is made when a capture thread is started.
     */
    public synchronized void startRecording(EncoderConfig config) {
        mSampleRate = config.mSampleRate;

        if (config.mChannels == 2) {
            mChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
        }else{
            mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
        }

        if (config.mSampleBits == 32) {
            mAudioFormat = AudioFormat.ENCODING_PCM_FLOAT;
        }else if (config.mSampleBits == 8) {
            mAudioFormat = AudioFormat.ENCODING_PCM_8BIT;
        }else{
            mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
        }

        mChannels = config.mChannels;
        mSampleBits = config.mSampleBits;
        mBitRate = config.mBitRate;

        // Set before the thread check so a repeat call during capture turns encoding back on.
        bRecoeding =true;

        if (mThread == null) {
            // A fresh core per thread, so no codec state carries over from a previous recording.
            mEncoderCore = new AudioEncoderCore();
            bThreadRuning = true;
            mThread = new Thread(this);
            mThread.start();
        }
    }

    /**
     * Waits for the capture thread, which leaves the loop after its current read, then
     * releases the recorder and encoder.
     */
    public void stopRecording() {
        // Both flags are cleared before the join so the loop exits after its current read.
        bRecoeding = false;
        bThreadRuning = false;
        Thread thread = mThread;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // If the caller is interrupted, the interrupt flag is restored and mThread is
                // cleared even though the thread may still be running.
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
    }

    /**
     * Owns the MediaCodec AAC encoder; its methods are called only from run() on the capture
     * thread.
     */
    private class AudioEncoderCore {
        private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";

        private MediaCodec          mEncoder;

        /**
         * Set only after the codec has started, so StopEncoder skips a codec that never started.
         */
        private boolean              bEncCreate = false;

        public void StopEncoder(){
            if(bEncCreate){
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
                bEncCreate = false;
            }
        }

        /**
         * Forwards each finished output buffer to MuxerManager as audio. With endOfStream false it
         * returns as soon as the codec has nothing ready; with true it keeps polling until a
         * buffer carries the end-of-stream flag.
         */
        public void drainEncoder(boolean endOfStream) {
            final int TIMEOUT_USEC = 10000;
            ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
            MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

            while (true) {
                int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (!endOfStream) {
                        break;      // out of while
                    } else {
                        Log.d(TAG, "no output available, spinning to await EOS");
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                    encoderOutputBuffers = mEncoder.getOutputBuffers();
                }else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    MediaFormat newFormat = mEncoder.getOutputFormat();
                    Log.d(TAG, "encoder output format changed: " + newFormat);
                    // The muxer's audio track is added from this format, and until the muxer
                    // starts, samples sent to it are discarded.
                    MuxerManager.getInstance().setFormat(newFormat, true);
                }else if (encoderStatus < 0) {
                    Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                            encoderStatus);
                    // let's ignore it
                } else {
                    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                    if (encodedData == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                                " was null");
                    }

                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The codec config data was pulled out and fed to the muxer when we got
                        // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                        Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        // Zeroing the size skips the write but still returns the buffer to the
                        // codec below.
                        mBufferInfo.size = 0;
                    }

                    if (mBufferInfo.size > 0) {
                        // Narrowing position and limit to the valid bytes makes FrameInfo copy
                        // exactly this sample.
                        encodedData.position(mBufferInfo.offset);
                        encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                        MuxerManager.getInstance().writeSample(encodedData, mBufferInfo, true);

                        if(ENABLE_DEBUG){
                            Log.d(TAG, "writeSample " + mBufferInfo.size
                                    + " bytes to muxer, ts=" + mBufferInfo.presentationTimeUs);
                        }
                    }

                    // Every dequeued index is handed back to the codec, including empty and config
                    // buffers.
                    mEncoder.releaseOutputBuffer(encoderStatus, false);

                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            Log.w(TAG, "reached end of stream unexpectedly");
                        } else {
                            Log.d(TAG, "end of stream reached");
                        }
                        break;      // out of while
                    }
                }
            }
        }

        /**
         * Queues one PCM chunk with its timestamp and then drains. The chunk is dropped if no
         * input buffer frees up within 10000 us (10 ms) or if it does not fit the buffer.
         */
        public void encodeData(ByteBuffer src, int sizeInBytes, long presentationTimeUs) {
            if(mEncoder == null){
                throw new RuntimeException("Audio Encoder not create");
            }

            ByteBuffer[] inputBuffers = mEncoder.getInputBuffers();

            int inputBufferIndex = mEncoder.dequeueInputBuffer(10000);
            if (inputBufferIndex < 0) {
                Log.e(TAG, "AudioEncoderCore no input buffer available");
                // Draining here frees output space so input buffers can become available for later
                // chunks.
                drainEncoder(false);
                return;
            }
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            int dstRemaining = inputBuffer.remaining();
            if(dstRemaining < sizeInBytes){
                Log.e(TAG, "AudioEncoderCore remaining < sizeInBytes");
                return;
            }
            inputBuffer.put(src);
            if(ENABLE_DEBUG){
                Log.e(TAG, dstRemaining + ", " +
                        sizeInBytes + " , " + presentationTimeUs);
            }
            // The whole chunk is queued from offset 0 with no flags, so this path never signals
            // end of stream.
            mEncoder.queueInputBuffer(inputBufferIndex, 0, sizeInBytes, presentationTimeUs, 0);

            drainEncoder(false);
        }

        /**
         * Configures an AAC-LC encoder with the given rate, channel count and bit rate, and caps
         * each input chunk at 16384 bytes.
         */
        public void startEncoder(int sampleRate, int channel, int bitRate) throws IOException{
            final MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, sampleRate,
                    channel);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

            mEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            mEncoder.start();

            mAudioTimestampUs = 0;
            // Uses the bytes per sample of the capture encoding for each channel. For example,
            // 48000 Hz mono 16-bit gives 96000 bytes/s.
            int bytesPerSample = mAudioFormat == AudioFormat.ENCODING_PCM_FLOAT ? 4
                    : (mAudioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
            bytesPerSecond = sampleRate * channel * bytesPerSample;

            bEncCreate = true;
        }
    }
}
