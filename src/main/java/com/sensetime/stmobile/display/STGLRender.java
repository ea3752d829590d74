package com.sensetime.stmobile.display;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.sensetime.stmobile.glutils.XunleiOpenGLUtils;
import com.sensetime.stmobile.glutils.XunleiTextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The two GL passes of the camera preview:
 * <ul>
 * <li>{@link #preProcess}: draws the camera's external texture, turned upright and mirrored as
 * {@link #adjustTextureBuffer} set, into an image-sized 2D texture (optionally reading its RGBA
 * pixels back for face detection) and returns that texture;</li>
 * <li>{@link #onDrawFrame}: draws a 2D texture to the screen through the current camera filter,
 * centre-cropped to the surface ({@link #calculateVertexBuffer}); in split-screen recording the
 * render state limits it to one half (1: right half, 2: lower half; 0: the whole surface).</li>
 * </ul>
 * Everything runs on the GL thread.
 */
public class STGLRender {

    public static final int RENDER_STATE_FULL = 0;
    public static final int RENDER_STATE_RIGHT_HALF = 1;
    public static final int RENDER_STATE_LOWER_HALF = 2;

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    gl_Position = position;\n" +
            "}";

    private final boolean mFlipDisplay;
    private final XlpsCameraFilter mDisplayFilter = new XlpsCameraFilter();

    private int mOesProgram;
    private int mOesPosition;
    private int mOesTexCoord;
    private int mOesSampler;

    private int[] mFrameBuffer;
    private int[] mFrameBufferTexture;
    private int mImageWidth;
    private int mImageHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private int mRenderState = RENDER_STATE_FULL;

    private final FloatBuffer mCubeBuffer;
    private final FloatBuffer mCameraTextureBuffer;
    private final FloatBuffer mDisplayCubeBuffer;
    private final FloatBuffer mDisplayTextureBuffer;

    /** @param flipDisplay whether the screen pass shows the picture upside down */
    public STGLRender(boolean flipDisplay) {
        mFlipDisplay = flipDisplay;
        mCubeBuffer = floatBuffer(XunleiTextureRotationUtil.CUBE);
        mCameraTextureBuffer = floatBuffer(XunleiTextureRotationUtil.TEXTURE_NO_ROTATION);
        mDisplayCubeBuffer = floatBuffer(XunleiTextureRotationUtil.CUBE);
        mDisplayTextureBuffer = floatBuffer(XunleiTextureRotationUtil.getRotation(0, false, flipDisplay));
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void setRenderState(int renderState) {
        mRenderState = renderState;
    }

    public int getRenderState() {
        return mRenderState;
    }

    /** Turns the camera picture by the sensor's orientation (degrees), mirrored for the front camera. */
    public void adjustTextureBuffer(int orientation, boolean flipHorizontal) {
        float[] coords = XunleiTextureRotationUtil.getRotation(orientation, flipHorizontal, true);
        mCameraTextureBuffer.clear();
        mCameraTextureBuffer.put(coords).position(0);
    }

    /**
     * Scales the screen quad so the image fills the surface keeping its aspect ratio; the part
     * that doesn't fit is cut off equally on both sides.
     */
    public void calculateVertexBuffer(int displayW, int displayH, int imageW, int imageH) {
        mSurfaceWidth = displayW;
        mSurfaceHeight = displayH;
        float[] cube = XunleiTextureRotationUtil.CUBE.clone();
        if (displayW > 0 && displayH > 0 && imageW > 0 && imageH > 0) {
            float scale = Math.max(displayW / (float) imageW, displayH / (float) imageH);
            float scaleX = imageW * scale / displayW;
            float scaleY = imageH * scale / displayH;
            for (int i = 0; i < cube.length; i += 2) {
                cube[i] *= scaleX;
                cube[i + 1] *= scaleY;
            }
        }
        mDisplayCubeBuffer.clear();
        mDisplayCubeBuffer.put(cube).position(0);
    }

    /** Builds the image-sized frame buffer and the camera program. */
    public void init(int width, int height) {
        if (mFrameBuffer != null && (mImageWidth != width || mImageHeight != height)) {
            destroyFrameBuffer();
        }
        mImageWidth = width;
        mImageHeight = height;
        if (mOesProgram == 0) {
            mOesProgram = XunleiOpenGLUtils.loadProgram(VERTEX_SHADER, XlpsCameraFilterManager.DEFAULT_FRAGMENT_SHADER);
            mOesPosition = GLES20.glGetAttribLocation(mOesProgram, "position");
            mOesTexCoord = GLES20.glGetAttribLocation(mOesProgram, "inputTextureCoordinate");
            mOesSampler = GLES20.glGetUniformLocation(mOesProgram, "inputImageTexture");
        }
        if (mFrameBuffer == null) {
            mFrameBuffer = new int[1];
            mFrameBufferTexture = new int[1];
            GLES20.glGenFramebuffers(1, mFrameBuffer, 0);
            GLES20.glGenTextures(1, mFrameBufferTexture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTexture[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mFrameBufferTexture[0], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * Draws the camera texture into the frame buffer and returns its 2D texture; with readPixels
     * the RGBA pixels are also read into buffer (which must hold width * height * 4 bytes).
     * Returns the input texture unchanged before {@link #init}.
     */
    public int preProcess(int oesTextureId, ByteBuffer buffer, boolean readPixels) {
        if (mFrameBuffer == null || mOesProgram == 0) {
            return oesTextureId;
        }
        GLES20.glUseProgram(mOesProgram);
        mCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mOesPosition, 2, GLES20.GL_FLOAT, false, 0, mCubeBuffer);
        GLES20.glEnableVertexAttribArray(mOesPosition);
        mCameraTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(mOesTexCoord, 2, GLES20.GL_FLOAT, false, 0, mCameraTextureBuffer);
        GLES20.glEnableVertexAttribArray(mOesTexCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        GLES20.glUniform1i(mOesSampler, 0);

        GLES20.glViewport(0, 0, mImageWidth, mImageHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer[0]);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (readPixels && buffer != null) {
            GLES20.glReadPixels(0, 0, mImageWidth, mImageHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDisableVertexAttribArray(mOesPosition);
        GLES20.glDisableVertexAttribArray(mOesTexCoord);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return mFrameBufferTexture[0];
    }

    /** Draws a 2D texture to the screen through the current camera filter. */
    public void onDrawFrame(int textureId) {
        if (textureId <= 0) {
            return;
        }
        mDisplayFilter.updateFragmentShader();
        int program = mDisplayFilter.getProgramId();
        if (program == 0) {
            return;
        }
        Integer position = mDisplayFilter.getParamFor("position");
        Integer texCoord = mDisplayFilter.getParamFor("inputTextureCoordinate");
        if (position == null || texCoord == null || position < 0 || texCoord < 0) {
            return;
        }
        applyRenderStateViewport();
        mDisplayCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mDisplayCubeBuffer);
        GLES20.glEnableVertexAttribArray(position);
        mDisplayTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mDisplayTextureBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        mDisplayFilter.setUpExtraParam();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private void applyRenderStateViewport() {
        if (mSurfaceWidth <= 0 || mSurfaceHeight <= 0) {
            return;
        }
        switch (mRenderState) {
            case RENDER_STATE_RIGHT_HALF:
                GLES20.glViewport(mSurfaceWidth / 2, 0, mSurfaceWidth - mSurfaceWidth / 2, mSurfaceHeight);
                break;
            case RENDER_STATE_LOWER_HALF:
                // GL's origin is the bottom left
                GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight / 2);
                break;
            default:
                GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
                break;
        }
    }

    private void destroyFrameBuffer() {
        if (mFrameBufferTexture != null) {
            GLES20.glDeleteTextures(1, mFrameBufferTexture, 0);
            mFrameBufferTexture = null;
        }
        if (mFrameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, mFrameBuffer, 0);
            mFrameBuffer = null;
        }
    }

    public void destroy() {
        destroyFrameBuffer();
        if (mOesProgram != 0) {
            GLES20.glDeleteProgram(mOesProgram);
            mOesProgram = 0;
        }
    }
}
