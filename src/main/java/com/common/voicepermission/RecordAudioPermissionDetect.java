package com.common.voicepermission;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds out whether the app may really record audio (some systems grant the permission on paper
 * and hand out silence): {@link #startCheckRecordPermission()} opens the microphone on a worker
 * thread, tries to read a buffer, and reports the result to the listener on the main thread.
 * {@link #stopCheck()} drops a check that is still running.
 */
public class RecordAudioPermissionDetect {

    private static final int SAMPLE_RATE = 44100;

    public interface OnPermitRecordListener {
        void isPermit(boolean isAudioPermit);
    }

    private final Context mContext;
    private final OnPermitRecordListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile Thread mCheckThread;

    public RecordAudioPermissionDetect(Context context, OnPermitRecordListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void startCheckRecordPermission() {
        stopCheck();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean permit = checkRecord();
                final Thread self = Thread.currentThread();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCheckThread == self && mListener != null) {
                            mCheckThread = null;
                            mListener.isPermit(permit);
                        }
                    }
                });
            }
        }, "RecordAudioPermissionDetect");
        mCheckThread = thread;
        thread.start();
    }

    public void stopCheck() {
        Thread thread = mCheckThread;
        mCheckThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** Opens the microphone and reads once; true when it delivered data. */
    static boolean checkRecord() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            byte[] buffer = new byte[bufferSize];
            int read = record.read(buffer, 0, bufferSize);
            return read > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }
    }
}
