/*
 * Encodes video from OpenGL textures on a dedicated looper thread, with the same start,
 * ready-wait, stop and finish-wait handshake as the audio encoder. On start the thread creates an
 * HwEncoder, then an EglCore that shares the caller's EGL context, a WindowSurface wrapping the
 * encoder's input surface made current on this thread, and a FullFrameRect that draws 2D textures.
 * Each frame message drains pending output, draws a texture into that surface, stamps the
 * presentation time and swaps buffers. Stop drains with end of stream and releases the encoder,
 * the surface, the drawing program and EGL. updateSharedContext rebuilds the EGL objects against a
 * new shared context while keeping the encoder.
 */
package com.cyvolio.xlmediasdk.media.xmgenerator.save;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cyvolio.xlmediasdk.media.android.gles.EglCore;
import com.cyvolio.xlmediasdk.media.android.gles.FullFrameRect;
import com.cyvolio.xlmediasdk.media.android.gles.Texture2dProgram;
import com.cyvolio.xlmediasdk.media.android.gles.WindowSurface;
import com.cyvolio.xlmediasdk.media.xmgenerator.impl.HwEncoder;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class TextureRealEncoder implements Runnable
{
    private static final String TAG = "TextureRealEncoder";
    private static final boolean VERBOSE = false;
    private HwEncoder.EncoderListener mListener;

    /**
     * stop() waits here, and run() notifies it after the looper exits.
     */
    private Object mFinishFence = new Object();
    /**
     * Guards mRunning, mReady and mHandler across threads.
     */
    private Object mReadyFence = new Object();

    private volatile EncoderHandler mHandler;
    private boolean mRunning;
    private boolean mReady;
    /**
     * Written only on the encoder thread: it becomes true when start produced an encoder, and
     * false when the stop message arrives. It gates texture-id frames.
     */
    private boolean mRecording = false;

    private HwEncoder mEncoderCore;
    /**
     * The EGL objects are created by prepareEGL, used only on the encoder thread, and released by
     * releaseEncoder.
     */
    private WindowSurface mInputWindowSurface;
    private EglCore mEglCore;
    private FullFrameRect mFullScreen;
    /**
     * The texture drawn for SurfaceTexture-triggered frames; it is 0 until setTextureId is
     * delivered.
     */
    private int mTextureId;
    private int mFrameNum;

    public TextureRealEncoder(@NonNull HwEncoder.EncoderListener listener)
    {
        mListener = listener;
    }

    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_FRAME_ID_AVAILABLE = 3;
    private static final int MSG_SET_TEXTURE_ID = 4;
    private static final int MSG_UPDATE_SHARED_CONTEXT = 5;
    private static final int MSG_QUIT = 6;

    public static class EncoderConfig
    {
        final int mFrameRate;
        final int mWidth;
        final int mHeight;
        final int mBitRate;
        final EGLContext mEglContext;

        public EncoderConfig(int frameRate, int width, int height, int bitRate
                , EGLContext sharedContext)
        {
            mFrameRate = frameRate;
            mWidth = width;
            mHeight = height;
            // Heights of 720 or more force 1500000, so 1280x720 asked at 4000000 encodes at
            // 1500000, while 640x480 keeps the requested rate.
            if (height >= 720)
                mBitRate = 1500000;
            else
                mBitRate = bitRate;
            mEglContext = sharedContext;
        }

        @Override
        public String toString()
        {
            return "EncoderConfig: " + mWidth + "x" + mHeight
                    + " @" + mBitRate + "' ctxt=" + mEglContext;
        }
    }

    /**
     * Draining first collects output already produced before the next frame goes in. The
     * presentation time must be set before swapBuffers, which submits the drawn frame.
     */
    private void handleFrameAvailable(int textureId, long timestampNS)
    {
        mEncoderCore.drainEncoder(false);

        mFullScreen.drawFrame(textureId, null);

        mInputWindowSurface.setPresentationTime(timestampNS);
        mInputWindowSurface.swapBuffers();
    }

    /**
     * Draws the stored mTextureId rather than a texture from the message, and returns if start
     * failed or stop already released the encoder.
     */
    private void handleFrameAvailable(float[] transform, long timestampNS)
    {
        if (mEncoderCore == null)
        {
            return;
        }

        mEncoderCore.drainEncoder(false);

        mFullScreen.drawFrame(mTextureId, null);

        mInputWindowSurface.setPresentationTime(timestampNS);
        mInputWindowSurface.swapBuffers();
    }

    private void handleSetTexture(int id)
    {
        mTextureId = id;
    }

    /**
     * On IOException the encoder is nulled and EGL setup is skipped, so the caller sets mRecording
     * to false.
     */
    private void handleStartRecording(EncoderConfig config)
    {
        Log.d(TAG, "handleStartRecording " + config);
        mFrameNum = 0;

        try
        {
            mEncoderCore = new HwEncoder(mListener, false);
            mEncoderCore.startVideoEncoder(config.mFrameRate, config.mWidth
                    , config.mHeight, config.mBitRate);
        } catch (IOException ioe)
        {
            ioe.printStackTrace();
            mEncoderCore = null;
            return;
        }

        prepareEGL(config.mEglContext);
    }

    /**
     * A no-op if start failed; otherwise it sends end of stream before releasing everything.
     */
    private void handleStopRecording()
    {
        Log.d(TAG, "handleStopRecording");
        if (mEncoderCore == null)
        {
            return;
        }
        mEncoderCore.drainEncoder(true);

        releaseEncoder();
    }

    /**
     * Requires a prior successful start, since it uses the surface, program and EGL core made by
     * prepareEGL. The WindowSurface object is kept and recreated on the new EglCore, and the
     * program is rebuilt because the old one belonged to the released context.
     */
    private void handleUpdateSharedContext(EGLContext newSharedContext)
    {
        Log.d(TAG, "handleUpdatedSharedContext " + newSharedContext);

        mInputWindowSurface.releaseEglSurface();
        mFullScreen.release(false);
        mEglCore.release();

        mEglCore = new EglCore(newSharedContext, 1);
        mInputWindowSurface.recreate(mEglCore);
        mInputWindowSurface.makeCurrent();

        mFullScreen = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
    }

    /**
     * Order matters: the EglCore must exist before the surface is made, the surface needs the
     * started encoder's input surface, and the context must be current before the GL program is
     * compiled.
     */
    private void prepareEGL(EGLContext sharedContext)
    {
        mEglCore = new EglCore(sharedContext, 1);

        mInputWindowSurface = new WindowSurface(mEglCore
                , mEncoderCore.getInputSurface(), true);
        mInputWindowSurface.makeCurrent();

        mFullScreen = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));

    }

    /**
     * The encoder goes first, then the GL objects. Each field is nulled so that later messages
     * find nothing to use and a new start rebuilds them.
     */
    private void releaseEncoder()
    {
        mEncoderCore.release();
        mEncoderCore = null;
        if (mInputWindowSurface != null)
        {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mFullScreen != null)
        {
            mFullScreen.release(false);
            mFullScreen = null;
        }
        if (mEglCore != null)
        {
            mEglCore.release();
            mEglCore = null;
        }
    }

    /**
     * Checks only mReady; the texture id is boxed into the message obj and the timestamp is split
     * across arg1 and arg2.
     */
    public void frameAvailable(int textureId, long timestampNS)
    {
        synchronized (mReadyFence)
        {
            if (!mReady)
            {
                return;
            }
        }

        mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_ID_AVAILABLE,
                (int) (timestampNS >> 32), (int) timestampNS, textureId));
    }

    /**
     * Reads the matrix and timestamp on the caller thread while the SurfaceTexture is current.
     * Frames with a zero timestamp are dropped with a warning.
     */
    public void frameAvailable(SurfaceTexture st)
    {
        synchronized (mReadyFence)
        {
            if (!mReady)
            {
                return;
            }
        }

        float[] transform = new float[16];
        st.getTransformMatrix(transform);
        long timestamp = st.getTimestamp();
        if (timestamp == 0)
        {
            Log.w(TAG, "HEY: got SurfaceTexture with timestamp of zero");
            return;
        }

        mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_AVAILABLE,
                (int) (timestamp >> 32), (int) timestamp, transform));
    }

    /**
     * Reports whether the thread is running, not mRecording, so it can be true after a start whose
     * encoder failed.
     */
    public boolean isRecording()
    {
        synchronized (mReadyFence)
        {
            return mRunning;
        }
    }

    @Override
    public void run()
    {
        Looper.prepare();
        synchronized (mReadyFence)
        {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notify();
        }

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
            mFinishFence.notify();
        }
    }

    /**
     * The id travels in arg1; it is ignored until the thread is ready.
     */
    public void setTextureId(int id)
    {
        synchronized (mReadyFence)
        {
            if (!mReady)
            {
                return;
            }
        }

        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TEXTURE_ID, id, 0, null));
    }

    /**
     * Same handshake as the audio encoder: launch, wait for mReady while ignoring interrupts, then
     * post the config.
     */
    public void start(EncoderConfig config)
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
            new Thread(this, "TextureRealEncoder Thread").start();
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
     * Queuing stop before quit while holding mFinishFence ensures the drain and release run first,
     * and that run()'s notify cannot be missed.
     */
    public void stop()
    {
        if (!isRecording())
        {
            Log.e(TAG, "isn't recording");
            return;
        }

        synchronized (mFinishFence)
        {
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
     * Posted to the encoder thread because the EGL objects belong to it.
     */
    public void updateSharedContext(EGLContext sharedContext)
    {
        if (!isRecording())
        {
            Log.e(TAG, "isn't recording");
            return;
        }

        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_SHARED_CONTEXT, sharedContext));
    }

    /**
     * Holds the encoder weakly, so a collected encoder makes messages no-ops with a warning.
     */
    private static class EncoderHandler extends Handler
    {
        private WeakReference<TextureRealEncoder> mWeakEncoder;

        public EncoderHandler(TextureRealEncoder encoder)
        {
            mWeakEncoder = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message msg)
        {
            int what = msg.what;
            Object obj = msg.obj;

            TextureRealEncoder encoder = mWeakEncoder.get();
            if (encoder == null)
            {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what)
            {
                case MSG_START_RECORDING:
                    encoder.handleStartRecording((EncoderConfig) obj);
                    // Recording starts only if handleStartRecording kept an encoder.
                    encoder.mRecording = encoder.mEncoderCore != null;
                    break;
                case MSG_STOP_RECORDING:
                    // Cleared before stopping so that texture-id frames still queued are skipped.
                    encoder.mRecording = false;
                    encoder.handleStopRecording();
                    break;
                case MSG_FRAME_AVAILABLE:
                {
                    // Not gated by mRecording; handleFrameAvailable returns on a null encoder
                    // instead. The low word is masked to avoid sign extension.
                    long timestamp = (((long) msg.arg1) << 32) |
                            (((long) msg.arg2) & 0xffffffffL);
                    encoder.handleFrameAvailable((float[]) obj, timestamp);
                }
                    break;
                case MSG_FRAME_ID_AVAILABLE:
                {
                    if (encoder.mRecording)
                    {
                        long timestamp = (((long) msg.arg1) << 32) |
                                (((long) msg.arg2) & 0xffffffffL);
                        // The boxed texture id from frameAvailable(int, long) is unboxed here.
                        encoder.handleFrameAvailable(((Integer) msg.obj).intValue(), timestamp);
                    }
                }
                    break;
                case MSG_SET_TEXTURE_ID:
                    encoder.handleSetTexture(msg.arg1);
                    break;
                case MSG_UPDATE_SHARED_CONTEXT:
                    encoder.handleUpdateSharedContext((EGLContext) msg.obj);
                    break;
                case MSG_QUIT:
                    // Ends Looper.loop() so that run() can clear the state and notify stop().
                    Looper.myLooper().quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }
}
