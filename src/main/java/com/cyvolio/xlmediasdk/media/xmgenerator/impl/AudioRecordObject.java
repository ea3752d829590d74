/*
 * Captures microphone PCM on a background thread and hands each filled buffer to an AudioListener
 * with a running presentation time. setAudioConfig must be called before startRecord, because run
 * builds the AudioRecord from the stored rate, channel and format and divides by bytesPerSecond.
 * startRecord spawns at most one thread. stopRecord clears both flags and drops the thread
 * reference, after which the loop exits and the recorder is stopped and released.
 */
package com.cyvolio.xlmediasdk.media.xmgenerator.impl;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioRecordObject implements Runnable {

    private static final String TAG = "AudioRecordObject";
//录音状态参数
    private volatile boolean     bThreadRuning  =   false;
    private volatile boolean     bRecoeding     =   false;
//录音线程
    private volatile Thread mThread = null;
//音频参数
    private int mChannelConfig;
    private int mAudioFormat;
    private int mSampleBits;
    private int mSampleRate;
    private int mChannels;
    private int mBitRate;
//每秒钟音频的数据量由采样率、声道数和采样位数决定，主要用于计算当前音频数据的时间戳。
    private long bytesPerSecond;
//用作计算音频时间戳参数
    private long mAudioTimestampUs;
//录音回调对象。
    AudioListener mListener;

//录音对象
    private AudioRecord mAudioRecord;

    private int minBufferSize;

    public interface AudioListener {
        //通过这个回调将录制到的音频数据返回给使用者。
        public void onAudioDataComing(ByteBuffer data, int readBytes, long ptsUs);
    }


    public AudioRecordObject(@NonNull AudioListener listener) {
        mListener = listener;
    }
//录音线程运行的方法，主要是控制录音对象的启停。在启停过程中获取数据将数据回调给录音使用者。
    @Override
    public void run() {



        // The platform minimum buffer size for the configured format is used both for the direct
        // buffer and for every read.
        minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mAudioFormat);

        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                mSampleRate, mChannelConfig, mAudioFormat, minBufferSize);
        mAudioRecord = audioRecord;

        try {

            audioRecord.startRecording();
            // Time restarts at zero on each thread, so timestamps count only the audio read in
            // this session.
            mAudioTimestampUs = 0;
            ByteBuffer data=ByteBuffer.allocateDirect(minBufferSize);

            // The loop runs until stopRecord clears this flag or a newer thread takes over.
            while (bThreadRuning && mThread == Thread.currentThread()) {
                data.clear();

                int readBytes = audioRecord.read(data, minBufferSize);
                if (readBytes > 0) {

                    // Time advances by the duration of the bytes read, not by the wall clock, and
                    // marks the end of the chunk. For example, at 44100 Hz stereo 16-bit,
                    // bytesPerSecond is 176400, so a 3528-byte read adds 1000000*3528/176400 =
                    // 20000 us; multiplying first keeps integer precision.
                    mAudioTimestampUs +=  1000000L * readBytes / bytesPerSecond;

                    if (bRecoeding) {
                        mListener.onAudioDataComing(data, readBytes, mAudioTimestampUs);

                    }
                } else {
                    Log.e(TAG, "AudioRecord error readBytes : " + readBytes);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Cleanup runs after the loop ends or after an exception. The field is cleared only if no
        // newer thread has replaced this recorder.
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.stop();
        }
        audioRecord.release();
        if (mAudioRecord == audioRecord) {
            mAudioRecord = null;
        }
    }
//设置音频参数
    public void setAudioConfig(int sampleRate,int channel,int BitsPerSample,int bitRate){
        mSampleRate = sampleRate;
        // Any channel count other than 2 selects mono, and any sample size other than 32 or 8
        // selects 16-bit PCM.
        if (channel == 2)
            mChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
        else
            mChannelConfig = AudioFormat.CHANNEL_IN_MONO;

        if (BitsPerSample == 32){
            mAudioFormat = AudioFormat.ENCODING_PCM_FLOAT;
        }else if(BitsPerSample == 8){
            mAudioFormat = AudioFormat.ENCODING_PCM_8BIT;
        }else{
            mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
        }

        mChannels = channel;
        mSampleBits = BitsPerSample;
        mBitRate = bitRate;

        // Example: 48000 Hz, 1 channel and 16 bits give 96000 bytes per second. The product is
        // computed in int before widening to long.
        bytesPerSecond = sampleRate * channel * BitsPerSample / 8 ;
    }

//开始录制
    public void startRecord(){
        bRecoeding = true;

        // A second startRecord while a thread exists only sets bRecoeding and starts no new
        // thread.
        if (mThread == null){
            bThreadRuning = true;
            mThread = new Thread(this);
            mThread.start();
        }
    }

//停止录制
    public void stopRecord(){
        // Has no effect unless recording is on.
        if (bRecoeding){
            bRecoeding = false;

            bThreadRuning = false;

            // Dropping the reference lets the old loop see that it is no longer current. A later
            // startRecord can then start a fresh thread while the old one finishes its cleanup.
            mThread = null;
        }
    }
}
