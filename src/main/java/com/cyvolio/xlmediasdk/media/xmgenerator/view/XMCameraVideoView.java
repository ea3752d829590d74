/*
 * Renders camera frames through an offscreen framebuffer and puts on screen a texture that
 * XMFormaterProxy hands back. onGLCreate builds the GL objects under mLock, makes a SurfaceTexture
 * on the camera texture, and passes that SurfaceTexture and the current EGL context to the proxy.
 * onGLDraw then latches the newest frame and draws it into the RGBA texture attached to
 * mFrameBuffer. It passes that texture to onFboDraw and draws whatever texture id the proxy writes
 * back. setFormaterProxy and setTextureSize must be called before onGLCreate, which uses both;
 * notifyPausing clears mIsCreate so the next onGLCreate rebuilds everything.
 */
package com.cyvolio.xlmediasdk.media.xmgenerator.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.cyvolio.xlmediasdk.media.android.gles.FullFrameRect;
import com.cyvolio.xlmediasdk.media.android.gles.Texture2dProgram;
import com.cyvolio.xlmediasdk.media.xmgenerator.save.XMFormaterProxy;

import static android.opengl.GLES20.*;

public class XMCameraVideoView extends XMBaseView implements XMBaseView.GLCallback {
    private FullFrameRect mScreenVideo;
    private FullFrameRect mScreenFbo;
    private SurfaceTexture mVideoSurfaceTexture;
    private int mTextureWidth = 640;
    private int mTextureHeight = 640;

    // GL变量
    private int[] mViewParaments = new int[4];
    private int[] mSurfaceTexId = new int[1];
    private int[] mFboTexId = new int[1];
    private int[] mFrameBuffer = new int[1];
    /**
     * Guards mIsCreate so the create sequence in onGLCreate and the release sequence in
     * notifyPausing never interleave.
     */
    Object mLock = new Object();
    boolean mIsCreate = false;   //标记GL对象是否已创建，防止重复创建或重复释放
    XMFormaterProxy mFormaterProxy;

    public XMCameraVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        super.setGLCallback(this);
        // Frames are drawn only when a render is requested, not continuously.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * @brief 设置渲染缓存
     * @param texid 传入0，默认渲染到屏幕，传入GL_TEXTURE为后续流程渲染
     * @return 帧缓存是否完整可用
     */
    private boolean setRenderToTexture(int texid) {
        // Any id above 0 selects offscreen rendering and 0 returns to the window; with the default
        // 640x640 size the offscreen viewport becomes (0, 0, 640, 640).
        if (texid > 0) {
            // 渲染到离线纹理
            glBindFramebuffer(GL_FRAMEBUFFER, mFrameBuffer[0]);
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, texid, 0);
            glViewport(0, 0, mTextureWidth,mTextureHeight);
        } else {
            // 恢复原始窗口渲染
            glBindFramebuffer(GL_FRAMEBUFFER, 0);
            glViewport(mViewParaments[0], mViewParaments[1], mViewParaments[2], mViewParaments[3]);
        }

        // The status is checked for whichever framebuffer was just bound, so with 0 it reports on
        // the window framebuffer.
        int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        if (status != GL_FRAMEBUFFER_COMPLETE) {
            return false;
        }

        return true;
    }

    /**
     * @brief 移除数据
     */
    public void notifyPausing() {
        synchronized (mLock) {
            if (mIsCreate) {
                // 清理GPU数据
                if (mVideoSurfaceTexture != null) {
                    mVideoSurfaceTexture.release();
                }
                glDeleteTextures(1, mFboTexId, 0);
                glDeleteTextures(1, mSurfaceTexId, 0);
                glDeleteFramebuffers(1, mFrameBuffer, 0);
                mIsCreate = false;
            }
        }
    }

    @Override
    public void onGLChanged(int width, int height) {
        // 记录渲染窗口信息
        glGetIntegerv(GL_VIEWPORT, mViewParaments, 0);
    }

    @Override
    public void onGLCreate() {
        synchronized (mLock) {
            if (mIsCreate) {
                return;
            }

            // 记录当前渲染的视口窗口
            glGetIntegerv(GL_VIEWPORT, mViewParaments, 0);

            // 创建渲染类
            mScreenVideo = new FullFrameRect(
                    new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            mScreenFbo = new FullFrameRect(
                    new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));

            // 创建纹理数据
            mSurfaceTexId[0] = mScreenVideo.createTextureObject();
            mFboTexId[0] = mScreenFbo.createTextureObject();
            glBindTexture(GL_TEXTURE_2D, mFboTexId[0]);
            // Storage is allocated at the size current at creation time; a later setTextureSize
            // changes the viewport in setRenderToTexture but not this allocation.
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA,
                    mTextureWidth, mTextureHeight, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
            // One framebuffer object, which setRenderToTexture attaches to mFboTexId on every
            // draw.
            glGenFramebuffers(1, mFrameBuffer, 0);

            // 创建视频数据
            mVideoSurfaceTexture = new SurfaceTexture(mSurfaceTexId[0]);

            mIsCreate = true;

            // 与编码线程共享GL环境
            mFormaterProxy.setSharedContext(EGL14.eglGetCurrentContext());
            mFormaterProxy.open(mVideoSurfaceTexture);
        }
    }

    @Override
    public void onGLDestroy() {
        notifyPausing();
        // With the reference gone, onGLResume skips reopening the proxy until onGLCreate makes a
        // new SurfaceTexture.
        mVideoSurfaceTexture = null;
    }

    @Override
    public void onGLDraw() {
        // 更新最新的帧数据
        mVideoSurfaceTexture.updateTexImage();

        // 渲染视频数据到渲染缓存
        if (this.setRenderToTexture(mFboTexId[0])) {
            float[] texMatrix = new float[16];
            mVideoSurfaceTexture.getTransformMatrix(texMatrix);

            mScreenVideo.drawFrame(mSurfaceTexId[0] ,texMatrix);
        }

        // 提供渲染缓存给外部接口
        int[] texture = new int[1];
        // The proxy may write a texture id into texture[0], which otherwise stays 0 and nothing
        // reaches the screen; the offscreen framebuffer is still bound during this call.
        mFormaterProxy.onFboDraw(mFboTexId[0], texture, mVideoSurfaceTexture.getTimestamp(),
                mTextureWidth, mTextureHeight);

        // Rebinds framebuffer 0 with the saved viewport so the final draw lands on the window.
        setRenderToTexture(0);

        // 显示附加后的渲染缓存到屏幕
        if (texture[0] > 0) {
            mScreenFbo.drawFrame(texture[0], null);
        }
    }

    @Override
    public void onGLResume() {
        if (mVideoSurfaceTexture != null) {
            mFormaterProxy.open(mVideoSurfaceTexture);
        }
    }

    @Override
    public void onPause() {
        // The proxy is closed before the base view pauses.
        mFormaterProxy.close();
        super.onPause();
    }

    public void setFormaterProxy(XMFormaterProxy formaterProxy) {
        this.mFormaterProxy = formaterProxy;
    }

    public void setTextureSize(int w,int h) {
        mTextureWidth = w;
        mTextureHeight = h;
    }
}
