package com.sensetime.stmobile.recoder.recoder.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import com.sensetime.stmobile.recoder.recoder.InnerRecordListener;

import java.nio.ByteBuffer;

/**
 * The sound track: a thread reads the microphone (44.1 kHz mono, 16 bit) and feeds the PCM to
 * an AAC encoder. A microphone that cannot be opened or read is reported to the
 * {@link MediaAudioRecorderListener} as {@link InnerRecordListener#ERROR_AUDIO_ERROR}.
 */
public class MediaAudioEncoder extends MediaEncoder {

    private static final String TAG = "MediaAudioEncoder";
    private static final String MIME_TYPE = "audio/mp4a-latm";
    public static final int SAMPLE_RATE = 44100;
    public static final int BIT_RATE = 64000;
    public static final int SAMPLES_PER_FRAME = 1024;
    public static final int FRAMES_PER_BUFFER = 25;

    public interface MediaAudioRecorderListener {
        void onError(int error);
    }

    private final MediaAudioRecorderListener mAudioRecorderListener;
    private AudioThread mAudioThread;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener,
                             MediaAudioRecorderListener audioRecorderListener) {
        super(muxer, listener);
        mAudioRecorderListener = audioRecorderListener;
    }

    @Override
    protected void prepare() throws Exception {
        mTrackIndex = -1;
        mMuxerStarted = mIsEOS = false;
        final MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
    }

    @Override
    void startRecording() {
        super.startRecording();
        if (mAudioThread == null) {
            mAudioThread = new AudioThread();
            mAudioThread.start();
        }
    }

    @Override
    protected void release() {
        mAudioThread = null;
        super.release();
    }

    private void reportError() {
        if (mAudioRecorderListener != null) {
            mAudioRecorderListener.onError(InnerRecordListener.ERROR_AUDIO_ERROR);
        }
    }

    /** Reads the microphone while capturing and hands each block to the codec. */
    private class AudioThread extends Thread {
        AudioThread() {
            super("MediaAudioEncoder.AudioThread");
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            int bufferSize = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
            final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (minBufferSize <= 0) {
                reportError();
                return;
            }
            if (bufferSize < minBufferSize) {
                bufferSize = ((minBufferSize / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;
            }
            AudioRecord audioRecord = null;
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    reportError();
                    return;
                }
                audioRecord.startRecording();
                final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
                while (mIsCapturing && !mRequestStop && !mIsEOS) {
                    buf.clear();
                    final int readBytes = audioRecord.read(buf, SAMPLES_PER_FRAME);
                    if (readBytes > 0) {
                        buf.position(readBytes);
                        buf.flip();
                        encode(buf, readBytes, getPTSUs());
                        frameAvailableSoon();
                    } else if (readBytes < 0) {
                        reportError();
                        break;
                    }
                }
                frameAvailableSoon();
            } catch (Exception e) {
                Log.e(TAG, "audio capture failed", e);
                reportError();
            } finally {
                if (audioRecord != null) {
                    try {
                        audioRecord.stop();
                    } catch (Exception ignored) {
                    }
                    audioRecord.release();
                }
            }
        }
    }
}
