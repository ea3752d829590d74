/*
 * Encodes frames and audio produced by native code into an output file. start spawns a Looper
 * thread, blocks until that thread's handler exists, then posts MSG_START. On that thread,
 * handleStart opens a MuxerCore and starts a VideoThread, plus an AudioThread when audio is
 * enabled; each thread owns a HwEncoder whose format and data callbacks write to the shared muxer.
 * The video thread renders through nativeDoDraw into the encoder's input surface under its own EGL
 * context, shared with mSharedContext, while the audio thread pulls PCM through nativeDoAudio.
 * stop posts MSG_STOP then MSG_QUIT and waits until the Looper thread has exited.
 */
package com.cyvolio.xlmediasdk.media.xmplayer.save;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cyvolio.xlmediasdk.media.android.gles.EglCore;
import com.cyvolio.xlmediasdk.media.android.gles.FullFrameRect;
import com.cyvolio.xlmediasdk.media.android.gles.GlUtil;
import com.cyvolio.xlmediasdk.media.android.gles.Texture2dProgram;
import com.cyvolio.xlmediasdk.media.android.gles.WindowSurface;
import com.cyvolio.xlmediasdk.media.xmgenerator.impl.HwEncoder;
import com.cyvolio.xlmediasdk.media.xmgenerator.impl.MuxerCore;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 *  Encodes the rendering result and writes it into the output file.
 */
public class XMWriter implements Runnable {

    private static final String TAG = "XMWriter";
    private static final int MSG_START = 1;
    private static final int MSG_STOP = 5;
    private static final int MSG_QUIT = 7;

    /**
     * run notifies this fence once its Looper has exited; stop waits on it.
     */
    private Object mFinishFence = new Object();
    /**
     * Guards mRunning and mReady; start waits on it until run has created mHandler.
     */
    private Object mReadyFence = new Object();
    /**
     * Written on the encoder thread in run and read by the threads calling start and stop, hence
     * volatile. It is null before the thread is ready and after the thread exits.
     */
    private volatile EventHandler mHandler;
    private boolean mRunning;
    private boolean mReady;

    private long mPtr;
    private String mOutputFileName = "";

    /**
     * Set only after handleStart has created the muxer and started the threads. handleStop does
     * nothing while it is false, so a failed or skipped start is not torn down.
     */
    private boolean bStart = false;
    /**
     * When true, handleStart also requires mAudioConfig and starts an AudioThread, and the flag is
     * passed to MuxerCore.
     */
    public boolean mbEnableAudio = true;
    int mFboTextureId = 0;

    AudioThread mAudioThread;
    VideoThread mVideoThread;
    MuxerCore mMuxerCore;

    public VideoConfig mVideoConfig = null;
    public AudioConfig mAudioConfig = null;
    /**
     * The context the video thread's EglCore shares with, set through setSharedEglContext before
     * start.
     */
    public EGLContext mSharedContext = null;
    /**
     * The video thread's own context, captured after its window surface is made current;
     * getSelfContext returns it.
     */
    public EGLContext mSelfontext = null;
    /**
     * Kept across runs of this writer: the next prepareEGL copies it into mSharedContext.
     */
    public EGLContext mLastGLontext = null;//对应的是当前surface所使用的context

    public interface doPlayImpl {
        /**
         * out and ts are one-element arrays that the implementation fills, the same shape the
         * native hooks below use.
         */
        public boolean doDraw(int out[], long ts[]);
        public boolean doCreate();
        public void doDestroy();
        public boolean doAudio(byte[] buf, int out[], int expect, long ts[]);
    }

    /**
     * Called on the video thread while the encoder's window surface is current, so what it draws
     * goes into the next encoded frame. ts[0] becomes that frame's presentation time, and false
     * ends the video loop.
     */
    public native boolean nativeDoDraw(int out[], long ts[]);
    /**
     * Called on the audio thread to fill buf with up to expect bytes. out[0] and ts[0] are handed
     * unchanged to encodeData, and false ends the audio loop.
     */
    public native boolean nativeDoAudio(ByteBuffer buf, int out[], int expect, long ts[]);
    /**
     * Called once on the video thread after EGL setup and the viewport. nativeDoDestroy runs at
     * the end of that thread while its context is still current.
     */
    public native boolean nativeDoCreate();
    public native void nativeDoDestroy();

    public static class VideoConfig {
        // size of a frame, in pixels
        public final int mWidth;
        // size of a frame, in pixels
        public final int mHeight;
        // bit rates bps
        public final int mBitRate;
        /**
         * Frames per second. VideoThread divides 1000000 by it, so zero throws ArithmeticException
         * when the thread is built.
         */
        public final int mFrameRate;

        public VideoConfig(int frameRate, int width, int height, int bitRate) {
            mFrameRate = frameRate;
            mWidth = width;
            mHeight = height;
            mBitRate = bitRate;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("EncoderConfig: ").append(mWidth).append("x").append(mHeight)
                    .append(" @").append(mBitRate)
                    .append("' ctxt=");
            return sb.toString();
        }
    }

    public static class AudioConfig {
        // sample rate
        public final int mSampleRate;
        // sample bits
        public final int mSampleBits;
        // number of channels
        public final int mChannels;
        // bit rates bps
        public final int mBitRate;

        /**
         * The parameter order is sample rate, channels, sample bits, bit rate, which differs from
         * the field order above.
         */
        public AudioConfig(int sampleRate, int channels, int sampleBits, int bitRate) {
            mSampleRate = sampleRate;
            mChannels = channels;
            mSampleBits = sampleBits;
            mBitRate = bitRate;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("EncoderConfig: ").append(mSampleRate).append("x").append(mChannels)
                    .append(" @").append(mBitRate);
            return sb.toString();
        }
    }

    public XMWriter() {
        Log.d(TAG, "XMWriter new."+this.toString());
    }

    /** Sets the output file path. */
    public void setOutputPath(String outputPath) {
        mOutputFileName = outputPath;
    }

    /** set eglcontext to share */
    public void setSharedEglContext(Object shared) {
        // An argument that is not an EGLContext throws ClassCastException here; null passes the
        // cast.
        EGLContext context = (EGLContext) shared;
        mSharedContext = context;
    }

    /** Configure the video encoding. */
    public void setVideoConfig(int frameRate, int width, int height, int bitrate) {
        Log.i(TAG, "setVideoConfig frameRate " + frameRate + " width " + width + " height " + height + " bitRate " + bitrate);
        mVideoConfig = new VideoConfig(frameRate, width, height, bitrate);
    }

    public void setAudioConfig(int sampleRate, int channels, int bits, int bitrate) {
        Log.i(TAG, "setAudioConfig sampleRate " + sampleRate + " channels " + channels + " sampleBits " + bits + " bitRate " + bitrate);
        mAudioConfig = new AudioConfig(sampleRate, channels, bits, bitrate);
    }

    public Object getSelfContext() {
        return mSelfontext;
    }

    /** enable or disable mix of audio encoding.*/
    public void setEnableAudio(boolean bEnable) {
        mbEnableAudio = bEnable;
    }

    /** set fbo texture */
    public void setFboTextureId(int id) {
        mFboTextureId = id;
    }

    /**
     * Tells the video recorder to start recording.  (Call from non-encoder thread.)
     * <p>
     * Creates a new thread, which will create an encoder using the provided configuration.
     * <p>
     * Returns after the recorder thread has started and is ready to accept Messages.  The
     * encoder may not yet be fully configured.
     */
    public void start() {
        Log.d(TAG, "Encoder: startRecording()");
        // A second start while the thread runs only logs and returns. The wait loop rechecks
        // mReady after each wakeup and swallows interrupts, so this returns only once run has set
        // mReady and mHandler.
        synchronized (mReadyFence) {
            if (mRunning) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }
            mRunning = true;
            new Thread(this, "TextureMovieEncoder").start();
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }

        // Sent outside the lock. handleStart then runs on the encoder thread, so this method
        // returns before the encoders exist.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START));
    }

    /**
     * Runs the encoder thread's Looper, so we can shut down cleanly.
     */
    @Override
    public void run() {
        // The handler must be created after Looper.prepare on this thread, so that its messages
        // are handled here.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new EventHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        // Blocks, handling messages, until MSG_QUIT calls quit.
        Looper.loop();

        Log.d(TAG, "Encoder thread exiting");
        // Resets state so that start can launch a new thread later.
        synchronized (mReadyFence) {
            mReady = mRunning = false;
            mHandler = null;
        }
        // stop holds mFinishFence from sending its messages until wait releases it. So this block
        // cannot run, and the notify cannot be lost, before stop is waiting.
        synchronized (mFinishFence)
        {
            mFinishFence.notify();
        }
    }

    /**
     *  cancel a recording; same as stop
     */
    public void cancel() {
        stop(true);
    }

    /**
     * stop recording
     */
    public void stop(boolean bCancel) {
        // Returns without posting anything if start never ran or stop already cleared mRunning.
        synchronized (mReadyFence) {
            if (!mRunning) {
                Log.w(TAG, "Encoder thread not running");
                return;
            }
        }

        synchronized (mFinishFence){
            // Messages run in order on the encoder thread: handleStop finishes the encoders and
            // closes the muxer before MSG_QUIT ends the Looper.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP));
            mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));

            mRunning = false;

            try {
                // Released by run's notify after the Looper exits; an interrupt ends the wait
                // early and is only printed.
                mFinishFence.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /*********
     * Handler
     *********/

    /**
     * Handles encoder state change requests.  The handler is created on the encoder thread.
     */
    private class EventHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep the writer alive; if the reference
         * has been cleared, handleMessage logs and drops the message.
         */
        private WeakReference<XMWriter> mWeakXMMixer;

        public EventHandler(XMWriter mixer) {
            mWeakXMMixer = new WeakReference<XMWriter>(mixer);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            XMWriter mixer = mWeakXMMixer.get();
            if (mixer == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_START:
                    mixer.handleStart();
                    break;
                case MSG_STOP:
                    mixer.handleStop();
                    break;
                case MSG_QUIT:
                    Looper.myLooper().quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    private boolean handleStart() {
        boolean bRet = false;
        // The video config must be set, and the audio config too when audio is enabled. The muxer
        // is created before either encoder starts,
        // since their callbacks write to it. On IOException bStart stays false, so handleStop
        // later does nothing.
        if (mVideoConfig != null && (!mbEnableAudio || mAudioConfig != null)) {
            try {
                // Cleared first so that the catch block below releases only a muxer or video
                // encoder created by this attempt.
                mMuxerCore = null;
                mVideoThread = null;
                mMuxerCore = new MuxerCore(mOutputFileName, mbEnableAudio);

                mVideoThread = new VideoThread(mVideoConfig);

                if (mbEnableAudio) {
                    // An IOException from the audio encoder setup lands in the catch below, which
                    // releases the video encoder and closes the muxer; the video thread has not
                    // been started at that point.
                    mAudioThread = new AudioThread(mAudioConfig);
                    mAudioThread.start();
                }

                mVideoThread.start();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                if (mVideoThread != null) {
                    mVideoThread.mVideoEncoder.release();
                }
                if (mMuxerCore != null) {
                    mMuxerCore.close();
                }
                return bRet;
            }
            bStart = true;
            bRet = true;
        }

        return bRet;
    }

    private void handleStop() {
        if (bStart) {

            // Each determine stops its thread's loop, joins the thread and releases its encoder.
            // The muxer closes only after both threads have been joined.
            mVideoThread.determine();
            if (mbEnableAudio) {
                mAudioThread.determine();
            }
            mMuxerCore.close();
            bStart = false;
        }
    }

    /******
     * audio encoder thread
     ******/
    class AudioThread extends Thread implements HwEncoder.EncoderListener {
        HwEncoder mAudioEncoder = new HwEncoder(this, true);

        int mBufferLen;
        int mAudioTimestampUs;
        int bytesPerSecond;

        boolean mThreadRuning = false;
        long mLastWriteTime = 0;
        AudioThread(AudioConfig config) throws IOException {

            mAudioEncoder.startAudioEncoder(config.mSampleRate, config.mChannels, config.mBitRate);
            // 1024 samples per channel at 2 bytes each: stereo gives 1024*2*2 = 4096 bytes per
            // read.
            mBufferLen = 1024 * 2 * config.mChannels;
            mAudioTimestampUs = 0;
            // Bytes per second at 2 bytes per sample; for example, 44100 Hz stereo gives 44100*2*2
            // = 176400.
            bytesPerSecond = config.mSampleRate * config.mChannels * 2;
        }

        public void determine() {
            // Only clears the flag. A thread inside nativeDoAudio keeps going until that call
            // returns, and join waits for it before the encoder is released.
            mThreadRuning = false;
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mAudioEncoder.release();
        }

        @Override
        public void start() {
            // The flag is set before super.start so the run loop does not see false and exit at
            // once.
            mThreadRuning = true;
            super.start();
        }

        @Override
        public void run() {
            long totalCost = System.currentTimeMillis();
            while (mThreadRuning) {
                mAudioEncoder.drainEncoder(false);
                // With 4096-byte buffers at 176400 bytes per second, this adds 1000000*4096/176400
                // = 23219 microseconds per round, truncated by the long division.
                mAudioTimestampUs += 1000000L * mBufferLen / bytesPerSecond;
                int out[] = new int[1];
                long ts[] = new long[1];

                // A new direct buffer of mBufferLen bytes is allocated each round and passed to
                // nativeDoAudio to fill.
                ByteBuffer data = ByteBuffer.allocateDirect(mBufferLen);
                boolean read = nativeDoAudio(data, out, mBufferLen, ts);
                // When no more audio comes, output is drained once more and the loop ends.
                if (!read) {
                    mAudioEncoder.drainEncoder(false);
                    break;
                }
                // Resets the position to 0 before the buffer goes to the encoder.
                data.rewind();

                // Spins until the encoder accepts the data or determine clears the flag; in the
                // latter case, this chunk is never accepted.
                while (!mAudioEncoder.encodeData(data, out[0], ts[0] )
                        && mThreadRuning) {
                }
            }
            totalCost = System.currentTimeMillis() - totalCost;
            Log.d(TAG, "MediaStat AUDIO encoder cost=" + totalCost);
        }

        @Override
        public void onFormatChange(MediaFormat mf) {
            // The audio listener passes true to the muxer, where the video listener passes false.
            mMuxerCore.setTrackFormat(mf, true);
        }

        @Override
        public void onGetData(ByteBuffer bb, MediaCodec.BufferInfo bi) {
            mLastWriteTime = bi.presentationTimeUs;
            mMuxerCore.waitToWrite();
            mMuxerCore.writeSample(bb, bi, true);
        }

        @Override
        public void onInputAvaliable(ByteBuffer bb, int[] out,
                                     long[] ts, int expect) {
        }
    }

    /*********
    * video encoder thread
    *********/
    class VideoThread extends Thread implements HwEncoder.EncoderListener {
        private static final boolean VERBOSE = false;
        boolean mThreadRuning = false;
        long mTimeUs = 0;
        int mTimeDuration = 0;
        long mLastWriteTime = 0;
        private HwEncoder mVideoEncoder = new HwEncoder(this, false);
        private WindowSurface mInputWindowSurface;
        private EglCore mEglCore;
        private FullFrameRect mFullScreen;
        private int mWidth;
        private int mHeight;

        VideoThread(VideoConfig config) throws IOException {
            // The encoder is started here, before the thread runs, so its input surface exists
            // when prepareEGL wraps it.
            mVideoEncoder.startVideoEncoder(config.mFrameRate, config.mWidth, config.mHeight, config.mBitRate);
            // Frame interval in microseconds by integer division: 30 fps gives 33333.
            mTimeDuration = 1000000 / config.mFrameRate;
            mWidth = config.mWidth;
            mHeight = config.mHeight;
        }

        /**
         * Prepares EGL.  We want a context and a surface that supports recording.
         */
        private void prepareEGL(EGLContext sharedContext) {
            // When an earlier run left mLastGLontext, it replaces mSharedContext for later calls.
            // The EglCore below is built from the sharedContext argument as passed in.
            if (mLastGLontext != null) {
                setSharedEglContext(mLastGLontext);
            }
            mEglCore = new EglCore(sharedContext, EglCore.FLAG_RECORDABLE);

            mInputWindowSurface = new WindowSurface(mEglCore, mVideoEncoder.getInputSurface(), true);
            // Must be current before eglGetCurrentContext below and before the GL program is
            // built, since both act on this thread's current context.
            mInputWindowSurface.makeCurrent();

            mSelfontext = EGL14.eglGetCurrentContext();
            mLastGLontext = mSelfontext;
            mFullScreen = new FullFrameRect(
                    new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        }

        /**
         * Discards all resources held by this class, notably the EGL context.
         */
        private void releaseEGL() {
            // Releases the surface, then the program, then the EGL core; each field is nulled, so
            // a second call does nothing.
            if (mInputWindowSurface != null ) {
                mInputWindowSurface.release();
                mInputWindowSurface = null;
            }
            if (mFullScreen != null) {
                mFullScreen.release(false);     // assume the GLES object got released elsewhere
                mFullScreen = null;
            }
            if (mEglCore != null) {
                mEglCore.release();
                mEglCore = null;
            }
        }

        public void determine() {
            // Same stop sequence as AudioThread.determine: clear the flag, join the thread,
            // release the encoder.
            mThreadRuning = false;
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mVideoEncoder.release();
        }

        @Override
        public void onFormatChange(MediaFormat mf) {
            mMuxerCore.setTrackFormat(mf, false);
        }

        @Override
        public void onGetData(ByteBuffer bb, MediaCodec.BufferInfo bi) {
            mLastWriteTime = bi.presentationTimeUs;
            mMuxerCore.waitToWrite();
            mMuxerCore.writeSample(bb, bi, false);
        }

        @Override
        public void onInputAvaliable(ByteBuffer bb, int[] out,
                                     long[] ts, int expect) {
        }

        @Override
        public void start() {
            mThreadRuning = true;
            super.start();
        }

        @Override
        public void run() {

            long totalCost = System.currentTimeMillis();
            long drawFrameCost = 0;
            long nativeDoDrawCost = 0;
            long swapCost = 0;
            // EGL setup happens here, on this thread, because an EGL context is current per thread
            // and every GL call below needs it.
            prepareEGL(mSharedContext);

            GLES20.glViewport(0, 0, mWidth, mHeight);
            nativeDoCreate();
            long curCost;
            while (mThreadRuning) {
                mVideoEncoder.drainEncoder(false);

                int out[] = new int[1];
                long ts[] = new long[1];

                GlUtil.checkGlError("nativeDoDraw before");
                curCost = System.currentTimeMillis();
                boolean read = nativeDoDraw(out, ts);
                if (!read) {
                    Log.i(TAG, "video stream not ready or not right.");
                    break;
                }
                nativeDoDrawCost += System.currentTimeMillis() - curCost;

                GlUtil.checkGlError("nativeDoDraw end");
                // mTimeUs advances by one frame interval per frame, but the presentation time set
                // below comes from ts[0] instead.
                mTimeUs += mTimeDuration;
                curCost = System.currentTimeMillis();

                // presentation time in nanoseconds
                mInputWindowSurface.setPresentationTime((ts[0] + 10) * 1000);
                // The presentation time set just above is (ts[0] + 10) * 1000, so ts[0] = 33333
                // gives 33343000. Swapping then submits the drawn frame to the encoder's input
                // surface.
                mInputWindowSurface.swapBuffers();


                swapCost += System.currentTimeMillis() - curCost;
            }
            // Whichever way the loop ends (no frame read, or determine()), the encoder drains to
            // its end.
            mVideoEncoder.drainEncoder(true);
            // Native teardown runs before releaseEGL, while this thread's context is still
            // current.
            nativeDoDestroy();
            releaseEGL();
            totalCost = System.currentTimeMillis() - totalCost;
            Log.i(TAG, "MediaStat VIDEO nativeDoDraw cost=" + nativeDoDrawCost);
            Log.i(TAG, "MediaStat VIDEO drawFrame cost=" + drawFrameCost);
            Log.i(TAG, "MediaStat VIDEO swapBuffers cost=" + swapCost);
            Log.i(TAG, "MediaStat VIDEO encoder cost=" + totalCost);
        }
    }

}
