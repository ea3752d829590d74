package com.sensetime.stmobile.recoder.recoder.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.cyvolio.shortvideolib.SdkConfig;
import com.sensetime.stmobile.glutils.XunleiOpenGLUtils;
import com.sensetime.stmobile.glutils.XunleiTextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The picture track, fed through the codec's input surface: once the preview's GL context is
 * handed over ({@link #setEglContext}), a render thread with a shared context draws each frame's
 * 2D texture ({@link #frameAvailableSoon(int, float[], float[])}) into that surface, stamped with
 * its presentation time.
 */
public class MediaVideoEncoder extends MediaEncoder {

    private static final String TAG = "MediaVideoEncoder";
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 25;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    gl_Position = position;\n" +
            "}";
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    protected final int mWidth;
    protected final int mHeight;
    protected final int mSurfaceWidth;
    protected final int mSurfaceHeight;
    /** Whether the codec took a key-frame interval of 0 (every frame a sync frame). */
    protected boolean mIsGOP0Mode;
    private Surface mSurface;
    private SurfaceRenderer mRenderer;

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height) {
        this(muxer, listener, width, height, width, height);
    }

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height,
                             int surfaceWidth, int surfaceHeight) {
        super(muxer, listener);
        mWidth = width;
        mHeight = height;
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
    }

    @Override
    protected boolean reportsProgress() {
        return true;
    }

    @Override
    protected void prepare() throws MediaVideoCodecPrepareException {
        mTrackIndex = -1;
        mMuxerStarted = mIsEOS = false;
        final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, SdkConfig.RECORD_BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mSurface = mMediaCodec.createInputSurface();
            mMediaCodec.start();
        } catch (Exception e) {
            Log.e(TAG, "prepare failed", e);
            throw new MediaVideoCodecPrepareException(" create video surface codec error");
        }
    }

    /** Called on the preview's GL thread with its context and the texture it shows. */
    public void setEglContext(EGLContext sharedContext, int textureId) {
        if (mSurface == null) {
            return;
        }
        if (mRenderer != null) {
            mRenderer.release();
            try {
                mRenderer.mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mRenderer = new SurfaceRenderer(sharedContext, mSurface);
    }

    /** A frame (2D texture) is ready: draw it into the codec's surface and let the codec drain. */
    public boolean frameAvailableSoon(int textureId, float[] texMatrix, float[] mvpMatrix) {
        boolean result = super.frameAvailableSoon();
        if (result && mRenderer != null && textureId > 0) {
            mRenderer.draw(textureId, getPTSUs() * 1000L);
        }
        return result;
    }

    @Override
    protected void signalEndOfInputStream() {
        if (mMediaCodec == null) {
            return;
        }
        try {
            mMediaCodec.signalEndOfInputStream();
        } catch (Exception e) {
            Log.w(TAG, "signalEndOfInputStream: " + e);
        }
        mIsEOS = true;
    }

    @Override
    protected void release() {
        if (mRenderer != null) {
            mRenderer.release();
            mRenderer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        super.release();
    }

    /** Draws textures into a window surface with an EGL context shared with the preview's. */
    private static final class SurfaceRenderer {
        private final HandlerThread mThread = new HandlerThread("MediaVideoEncoder.Render");
        private final Handler mHandler;
        private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
        private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
        private int mProgram;
        private final FloatBuffer mCube = buffer(XunleiTextureRotationUtil.CUBE);
        private final FloatBuffer mTexCoords = buffer(XunleiTextureRotationUtil.TEXTURE_NO_ROTATION);

        SurfaceRenderer(final EGLContext shared, final Surface surface) {
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    init(shared, surface);
                }
            });
        }

        private static FloatBuffer buffer(float[] values) {
            FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            b.put(values).position(0);
            return b;
        }

        private void init(EGLContext shared, Surface surface) {
            mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
                Log.e(TAG, "eglInitialize failed");
                return;
            }
            int[] attribs = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] num = new int[1];
            if (!EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, num, 0) || num[0] == 0) {
                Log.e(TAG, "no recordable EGL config");
                return;
            }
            int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            mContext = EGL14.eglCreateContext(mDisplay, configs[0],
                    shared != null ? shared : EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
            mEglSurface = EGL14.eglCreateWindowSurface(mDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
            if (mContext == EGL14.EGL_NO_CONTEXT || mEglSurface == EGL14.EGL_NO_SURFACE
                    || !EGL14.eglMakeCurrent(mDisplay, mEglSurface, mEglSurface, mContext)) {
                Log.e(TAG, "EGL set-up failed");
                return;
            }
            mProgram = XunleiOpenGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }

        void draw(final int textureId, final long presentationTimeNs) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mProgram == 0 || mEglSurface == EGL14.EGL_NO_SURFACE) {
                        return;
                    }
                    int[] size = new int[2];
                    EGL14.eglQuerySurface(mDisplay, mEglSurface, EGL14.EGL_WIDTH, size, 0);
                    EGL14.eglQuerySurface(mDisplay, mEglSurface, EGL14.EGL_HEIGHT, size, 1);
                    GLES20.glViewport(0, 0, size[0], size[1]);
                    GLES20.glUseProgram(mProgram);
                    int position = GLES20.glGetAttribLocation(mProgram, "position");
                    int texCoord = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
                    mCube.position(0);
                    GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mCube);
                    GLES20.glEnableVertexAttribArray(position);
                    mTexCoords.position(0);
                    GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
                    GLES20.glEnableVertexAttribArray(texCoord);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                    GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "inputImageTexture"), 0);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                    EGLExt.eglPresentationTimeANDROID(mDisplay, mEglSurface, presentationTimeNs);
                    EGL14.eglSwapBuffers(mDisplay, mEglSurface);
                }
            });
        }

        void release() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDisplay != EGL14.EGL_NO_DISPLAY) {
                        if (mProgram != 0) {
                            GLES20.glDeleteProgram(mProgram);
                        }
                        EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                        if (mEglSurface != EGL14.EGL_NO_SURFACE) {
                            EGL14.eglDestroySurface(mDisplay, mEglSurface);
                        }
                        if (mContext != EGL14.EGL_NO_CONTEXT) {
                            EGL14.eglDestroyContext(mDisplay, mContext);
                        }
                        EGL14.eglTerminate(mDisplay);
                    }
                    mThread.quit();
                }
            });
        }
    }
}
