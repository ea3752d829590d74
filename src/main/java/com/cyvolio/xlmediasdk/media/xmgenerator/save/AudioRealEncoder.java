/*
 * Runs an audio encoder on its own looper thread so that encoding never blocks the callers.
 * start() launches the thread and waits on mReadyFence until run() has built the handler, then
 * posts the config in a start message. frameAvailable() posts each buffer with its 64-bit
 * timestamp split across the two int message args, and the handler passes frames on only while
 * recording. stop() queues stop and then quit, and blocks on mFinishFence until run() has left its
 * loop and cleared the running state. HwEncoder is created, fed, drained and released only from
 * handler callbacks on the encoder thread.
 */
package com.cyvolio.xlmediasdk.media.xmgenerator.save;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cyvolio.xlmediasdk.media.xmgenerator.impl.HwEncoder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class AudioRealEncoder implements Runnable
{
    private static final String TAG = "AudioRealEncoder";
    private static final boolean VERBOSE = false;
    /**
     * Handed to each HwEncoder built in handleStartRecording.
     */
    private HwEncoder.EncoderListener mListener;

    /**
     * stop() waits on this monitor, and run() notifies it once the looper has returned and the
     * state is cleared.
     */
    private Object mFinishFence = new Object();
    /**
     * Guards mRunning, mReady and mHandler across the caller and encoder threads.
     */
    private Object mReadyFence = new Object();

    /**
     * Set by start() before the thread is launched, and cleared by run() after the loop ends, so a
     * later start() can launch a fresh thread.
     */
    private boolean mRunning;
    /**
     * True only while the handler exists; frameAvailable() drops frames until then.
     */
    private boolean mReady;
    /**
     * Set only after the HwEncoder starts without an IOException, and cleared on the encoder
     * thread after stop handling. The handler drops frames while it is false.
     */
    private boolean mReocording = false;
    private HwEncoder mEncoderCore;

    /**
     * Volatile so that caller threads see the handler that run() publishes from the encoder
     * thread.
     */
    private volatile EncoderHandler mHandler;

    public AudioRealEncoder(@NonNull HwEncoder.EncoderListener listener)
    {
        mListener = listener;
    }

    /**
     * Message codes dispatched by EncoderHandler on the encoder thread.
     */
    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_QUIT = 3;

    /**
     * Immutable settings carried as the obj of the start message.
     */
    public static class EncoderConfig
    {
        public EncoderConfig(int sampleRate, int channels, int sampleBits, int bitRate)
        {
            mSampleRate = sampleRate;
            mChannels = channels;
            mSampleBits = sampleBits;
            mBitRate = bitRate;
        }

        public final int mSampleRate;
        public final int mChannels;
        public final int mSampleBits;
        public final int mBitRate;

        @Override
        public String toString()
        {
            return "EncoderConfig: " + mSampleRate + "x" + mChannels
                    + " @" + mBitRate;
        }
    }

    /**
     * Length is capacity minus arrayOffset, so a 4096-byte buffer with offset 0 passes 4096.
     * drainEncoder(false) collects output without ending the stream.
     */
    private void handleFrameAvailable(ByteBuffer data, long timestampNS)
    {
        mEncoderCore.encodeData(data, data.capacity() - data.arrayOffset(), timestampNS);
        mEncoderCore.drainEncoder(false);
    }

    /**
     * A new HwEncoder is built on each start. On IOException the trace is printed and mReocording
     * stays false, so queued frames are ignored.
     */
    private void handleStartRecording(EncoderConfig config)
    {
        Log.d(TAG, "handleStartRecording " + config);
        try
        {
            mEncoderCore = new HwEncoder(mListener, true);
            mEncoderCore.startAudioEncoder(config.mSampleRate
                    , config.mChannels, config.mBitRate);
            mReocording = true;
        } catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     * Drains with end of stream only if the start succeeded, then releases the encoder core.
     */
    private void handleStopRecording()
    {
        Log.d(TAG, "handleStopRecording");
        if (mReocording)
        {
            mEncoderCore.drainEncoder(true);
        }
        mEncoderCore.release();
    }

    /**
     * Frames are dropped silently until the thread is running and ready. The high 32 bits of the
     * timestamp go in arg1 and the low 32 bits in arg2.
     */
    public void frameAvailable(ByteBuffer data, long timestampNS)
    {
        synchronized (mReadyFence)
        {
            if (!mRunning || !mReady)
            {
                return;
            }
        }

        mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_AVAILABLE,
                (int) (timestampNS >> 32), (int) timestampNS, data));
    }

    public boolean isRecording()
    {
        return mReocording;
    }

    @Override
    public void run()
    {
        // Must come before the handler is constructed, so that the handler binds to this thread's
        // looper.
        Looper.prepare();
        synchronized (mReadyFence)
        {
            mHandler = new EncoderHandler(this);
            mReady = true;
            // Wakes start(), which is waiting for mReady.
            mReadyFence.notify();
        }

        // Blocks and dispatches messages until MSG_QUIT calls quit().
        Looper.loop();

        Log.d(TAG, "Encoder thread exiting");
        synchronized (mReadyFence)
        {
            mRunning = false;
            mReady = false;
            mHandler = null;
        }

        synchronized (mFinishFence)
        {
            // Wakes stop(), which holds this monitor's wait.
            mFinishFence.notify();
        }
    }

    /**
     * The wait loop re-checks mReady to cover spurious wakeups, and interrupts are ignored so that
     * the handler always exists before the start message is sent.
     */
    public synchronized void start(EncoderConfig config)
    {
        Log.d(TAG, "Encoder: startRecording()");
        synchronized (mReadyFence)
        {
            if (mRunning)
            {
                Log.w(TAG, "Encoder thread already running");
                return;
            }

            mRunning = true;
            new Thread(this, "AudioRealEncoder Thread").start();
            while (!mReady)
            {
                try
                {
                    mReadyFence.wait();
                } catch (InterruptedException ie)
                {
                    // ignore
                }
            }
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORDING, config));
    }

    /**
     * Returns early if the thread was never started.
     */
    public void stop()
    {
        synchronized (mReadyFence)
        {
            if (!mRunning)
            {
                return;
            }
        }

        synchronized (mFinishFence)
        {
            // Posting while holding mFinishFence means run() cannot notify before this thread is
            // waiting. Stop is queued ahead of quit, so draining and release finish before the
            // looper exits.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORDING));
            mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
            try
            {
                mFinishFence.wait();
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the encoder weakly so that queued messages do not keep it alive; if it has been
     * collected, messages are dropped with a warning.
     */
    private static class EncoderHandler extends Handler
    {
        private WeakReference<AudioRealEncoder> mWeakEncoder;

        public EncoderHandler(AudioRealEncoder encoder)
        {
            mWeakEncoder = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message msg)
        {
            int what = msg.what;
            Object obj = msg.obj;

            AudioRealEncoder encoder = mWeakEncoder.get();
            if (encoder == null)
            {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what)
            {
                case MSG_START_RECORDING:
                    encoder.handleStartRecording((EncoderConfig) obj);
                    break;
                case MSG_STOP_RECORDING:
                    encoder.handleStopRecording();
                    // Cleared after stop handling, so frames still queued behind the stop message
                    // are skipped.
                    encoder.mReocording = false;
                    break;
                case MSG_FRAME_AVAILABLE:
                    if (encoder.mReocording)
                    {
                        // The mask stops sign extension of the low word: arg1=1 and
                        // arg2=0x80000000 (negative) rebuild to 0x180000000, while without the
                        // mask the high bits would all become 1.
                        long timestamp = (((long) msg.arg1) << 32) |
                                (((long) msg.arg2) & 0xffffffffL);

                        encoder.handleFrameAvailable((ByteBuffer) msg.obj, timestamp);
                    }
                    break;
                case MSG_QUIT:
                    // Makes Looper.loop() in run() return.
                    Looper.myLooper().quit();
                    break;
                default:
                    // Unknown codes throw on the encoder thread.
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }
}
