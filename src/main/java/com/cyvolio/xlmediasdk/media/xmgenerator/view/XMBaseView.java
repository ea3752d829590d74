package com.cyvolio.xlmediasdk.media.xmgenerator.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A view that renders with OpenGL ES 2 on its own GL thread (a GLSurfaceView inside it). The
 * subclass draws through GLCallback, called on the GL thread; an outside Renderer is told when
 * the surface is created, sized and destroyed. Nothing is shown until setDisplay(true).
 */
public class XMBaseView extends FrameLayout {

    /** What the subclass does on the GL thread. */
    public interface GLCallback {
        void onGLCreate();

        void onGLChanged(int width, int height);

        void onGLDraw();

        void onGLDestroy();

        void onGLResume();
    }

    /** What an outside listener is told about the surface. */
    public interface Renderer {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onSurfaceDestroy();
    }

    protected GLSurfaceView mGLSurfaceView;
    protected volatile boolean mbDisplay = false;
    private GLCallback mGLCallback;
    private Renderer mViewRenderer;

    public XMBaseView(Context context) {
        this(context, null);
    }

    public XMBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XMBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGLSurfaceView = new GLSurfaceView(context) {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (mGLCallback != null) {
                            mGLCallback.onGLDestroy();
                        }
                    }
                });
                if (mViewRenderer != null) {
                    mViewRenderer.onSurfaceDestroy();
                }
                super.surfaceDestroyed(holder);
            }
        };
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                if (mGLCallback != null) {
                    mGLCallback.onGLCreate();
                }
                if (mViewRenderer != null) {
                    mViewRenderer.onSurfaceCreated();
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                android.opengl.GLES20.glViewport(0, 0, width, height);
                if (mGLCallback != null) {
                    mGLCallback.onGLChanged(width, height);
                }
                if (mViewRenderer != null) {
                    mViewRenderer.onSurfaceChanged(width, height);
                }
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                if (mbDisplay && mGLCallback != null) {
                    mGLCallback.onGLDraw();
                }
            }
        });
        addView(mGLSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setGLCallback(GLCallback callback) {
        mGLCallback = callback;
    }

    public void setViewRender(Renderer renderer) {
        mViewRenderer = renderer;
    }

    /** Runs r on the GL thread. */
    public void queueEvent(Runnable r) {
        mGLSurfaceView.queueEvent(r);
    }

    /** Asks for one more frame to be drawn. */
    public void notifyRender() {
        mGLSurfaceView.requestRender();
    }

    /** Whether frames are shown. */
    public void setDisplay(boolean display) {
        mbDisplay = display;
        mGLSurfaceView.requestRender();
    }

    public void onResume() {
        mGLSurfaceView.onResume();
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mGLCallback != null) {
                    mGLCallback.onGLResume();
                }
            }
        });
    }

    public void onPause() {
        mGLSurfaceView.onPause();
    }

    /** The view is done with: the GL thread stops drawing. */
    public void onDestroy() {
        mbDisplay = false;
        mGLSurfaceView.onPause();
    }
}
