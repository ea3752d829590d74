/*
 * Renders the camera preview into a GLSurfaceView and passes each frame through native
 * human-action detection, beautify and sticker handles before drawing it and feeding it to the
 * recorder manager. Camera frames land in an external OES texture behind a SurfaceTexture, and the
 * preview callback requests a render for each frame. onDrawFrame then converts the texture with
 * STGLRender, detects faces, beautifies, applies the sticker, hands the result to recording and
 * draws it. GL resources are built in onSurfaceCreated and on the GL thread, while onPause,
 * onResume, switchCamera and onDestroy run on the caller's thread and queue GL work through
 * queueEvent. Flags such as mCameraChanging, mIsPaused and mIsCreateHumanActionHandleSucceeded
 * coordinate these threads, and a frame-cost check can switch beautify off and report low
 * performance through a Handler.
 */
package com.sensetime.stmobile.display;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.XunleiRecorderStateHelper;
import com.common.yuv.YuvUtil;
import com.sensetime.stmobile.STBeautifyNative;
import com.sensetime.stmobile.STHumanAction;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.STMobileStickerNative;
import com.sensetime.stmobile.action.XlpsActionItem;
import com.sensetime.stmobile.action.XlpsActionManager;
import com.sensetime.stmobile.camera.XunleiCameraProxy;
import com.sensetime.stmobile.glutils.XunleiGlUtil;
import com.sensetime.stmobile.glutils.XunleiOpenGLUtils;
import com.sensetime.stmobile.glutils.XunleiTextureRotationUtil;
import com.sensetime.stmobile.model.STMobile106;
import com.sensetime.stmobile.recoder.XunleiRecorderListener;
import com.sensetime.stmobile.recoder.recoder.SpeedMode;
import com.sensetime.stmobile.recoder.recoder.XlpsRecorderStopListener;
import com.sensetime.stmobile.recoder.recoder.XunleiRecorderManager;
import com.sensetime.stmobile.recoder.recoder.encoder.MediaEncoder;
import com.sensetime.stmobile.recoder.recoder.encoder.MediaVideoEncoder;
import com.sensetime.stmobile.utils.Accelerometer;
import com.sensetime.stmobile.utils.FileUtils;
import com.sensetime.stmobile.utils.LogUtils;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.utils.DebugLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_DEPTH_BUFFER_BIT;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glEnable;
import static android.opengl.GLES20.glFinish;
import static android.opengl.GLES20.glViewport;

/**
 * Serves as the view's renderer; the constructor also switches the view to render-when-dirty, so a
 * frame is drawn only after requestRender.
 */
public class XunleiCameraDisplay implements GLSurfaceView.Renderer {

    private String TAG = "CameraDisplay";

    public static boolean sNeedShowPerformanceToast = true;

    /**
     * When true, performanceCheck posts an approximate frame rate to mHandler for every frame
     * whose cost is above zero.
     */
    public static boolean sShowPerformance = false;

    /**
     * Number of counted frames after which performanceCheck compares the average cost against
     * sCostLimit.
     */
    public static int sCountNum = 50;

    /**
     * Average per-frame cost in milliseconds above which performanceCheck marks the device as low
     * performance and turns beautify off.
     */
    public static int sCostLimit = 40;

    /**
     * Message codes handled by mHandler; the two performance codes follow MSG_TIME_COST
     * consecutively.
     */
    public static final int MSG_TIME_COST = 50001;

    public static final int MSG_LOW_PERFORMANCE = MSG_TIME_COST + 1;

    public static final int MSG_HIGHT_PERFORMANCE = MSG_TIME_COST + 2;

    public static final int DISPLAYMODE_NORMAL = 0;

    public static final int DISPLAYMODE_LEFT = 1;

    public static final int DISPLAYMODE_RIGHT = 2;

    public static final int DISPLAYMODE_TOP = 3;

    public static final int DISPLAYMODE_BOTTOM = 4;

    public static final int TRIACTION_NO = 0;

    /**
     * Bit ORed into mDetectConfig by setHumanActionDetectConfig whenever beautify or a sticker
     * needs face data.
     */
    public static final int TRIGACTION_FACE = 1;

    /**
     * A value of -1 means no OES preview texture exists; setUpCamera creates one only in that
     * state and deleteCameraPreviewTexture returns it to -1.
     */
    protected int mTextureId = -1;

    // 预览图像的宽高
    private int mImageWidth = 720;
    private int mImageHeight = 1280;

    private String mCurrentSticker = null;
    private int mCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private int mFinishCount = 4;
    /**
     * Frames seen by performanceCheck while the check is needed; the frame with count 0 is not
     * added to mSum.
     */
    private int mCount = 0;
    private long mSum = 0L;
    private static final int FINISH_COUNT = 4;
    /**
     * handleZoom moves the camera zoom by ZOOM_DELTA steps, with type 1 zooming in and 0 zooming
     * out.
     */
    private static final int ZOOM_DELTA = 1;
    private static final int ZOOM_IN = 1;
    private static final int ZOOM_OUT = 0;
    private int mSurfaceHeight;
    private int mSurfaceWidth;

    public static final String NO_FACE = "noFace";
    private TextView mCostTipView;
    private ImageView mBeautyView;

    private XlpsRecorderStopListener mRecorderStopListener;

    public void setRecorderStopListener(XlpsRecorderStopListener listener) {
        mRecorderStopListener = listener;
    }

    private FaceAttributeChangeListener mFaceAttributeChangeListener;
    private String mFaceAttribute;
    private STMobileStickerNative mStStickerNative = new STMobileStickerNative();
    private STBeautifyNative mStBeautifyNative = new STBeautifyNative();
    private STMobileHumanActionNative mSTHumanActionNative = new STMobileHumanActionNative();

    /**
     * Bitmask passed to every detection call; it is rebuilt by setHumanActionDetectConfig from the
     * beautify and sticker state.
     */
    private int mDetectConfig = 0;
    /**
     * Written only inside mHumanActionHandleLock on the creation thread; onDrawFrame and
     * performanceCheck skip all detection work until it turns true.
     */
    private boolean mIsCreateHumanActionHandleSucceeded = false;
    private Object mHumanActionHandleLock = new Object();

    /**
     * True from switchCamera until the queued GL task has rebuilt the preview; while set,
     * onDrawFrame returns at once and the frame listener requests no render.
     */
    private boolean mCameraChanging = false;
    /**
     * Index of the entry in mSupportedPreviewSizes that setUpCamera applies.
     */
    private int mCurrentPreview = 0;
    private boolean mNeedBeautify = true;
    /**
     * Makes processBeauty read the saved beauty switch from the state helper only on the first
     * beautified frame.
     */
    private boolean isBeautyExcute = false;
    /**
     * While set, onSurfaceCreated and onSurfaceChanged do nothing, so no handles or renderer are
     * built for a paused display.
     */
    private boolean mIsPaused = false;
    /**
     * Set once onSurfaceCreated has created the native handles; onPause queues their teardown only
     * if it is set and clears it, so the teardown runs once per creation.
     */
    private boolean mStickerInited = false;
    /**
     * Image-sized 2D textures, each created lazily in initTextureIdAndBuffer and deleted and
     * nulled in deleteInternalTextures; mTextureOutId receives the sticker output, and
     * mTextureOutId2 is created and deleted together with it.
     */
    private int[] mBeautifyTextureId;
    private int[] mTextureOutId;
    private int[] mTextureOutId2;
    public XunleiCameraProxy mCameraProxy;
    private GLSurfaceView mGlSurfaceView;
    /**
     * RGBA copy of the frame used for detection; it is allocated only when detection does not use
     * YUV data, at width × height × 4 bytes (720 × 1280 × 4 = 3,686,400).
     */
    private ByteBuffer mRGBABuffer;
    /**
     * When true, processSticker writes a byte frame and hands it to the recorder; when false,
     * onDrawFrame gives the recorder the final texture instead.
     */
    private boolean mNeedOutputBuffer = false;


    private FloatBuffer mTextureBuffer; //纹理buffer，显示
    private SurfaceTexture mSurfaceTexture; //预览用的texture


    private static boolean mHumanDetectUseYuvData
            = SdkConfig.useYuvDetect();//是否使用yuv数据做人脸检测
    /**
     * Replaced by a new rotated array on each preview callback and read by humanActionDetect on
     * the GL thread.
     */
    private byte[] mCameraData; //预览数据，用于人脸检测

    private STGLRender mGLRender;

    // 预览回调耗时
    private long mPreviewCallbackCost = 0L;
    private boolean isPriewstop = false;

    private Context mContext;
    /**
     * Preview size strings filled in onResume; setUpCamera reads the part before 'x' as the image
     * height and the part after it as the width.
     */
    private ArrayList<String> mSupportedPreviewSizes;
    /**
     * Kept so that a renderer rebuilt in onSurfaceCreated gets the last state passed to
     * setRenderState.
     */
    private int mRenderState;

    /**
     * Created with no Looper argument, so it runs on the thread that built this object; the GL
     * thread posts performance results here so that the views are changed on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TIME_COST:
                    if (mCostTipView != null) {
                        // msg.obj is the Long frame rate computed in performanceCheck.
                        mCostTipView.setText("帧率：" + msg.obj);
                    }
                    break;
                case MSG_LOW_PERFORMANCE:
                    if (mBeautyView != null) {
                        mBeautyView.setActivated(false);
                    }
                    break;
                case MSG_HIGHT_PERFORMANCE:
                    if (mBeautyView != null) {
                        mBeautyView.setActivated(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private XunleiRecorderManager mRecorderManager;
    /**
     * onPrepared hands the GL context and current texture to a video encoder; onStopped forwards
     * the stop to the registered stop listener, if any.
     */
    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(final MediaEncoder encoder) {
            if (encoder != null) {
                setEGLContext(encoder);
            }
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            if (mRecorderStopListener != null) {
                mRecorderStopListener.onRecorderStop();
            }
        }
    };

    /**
     * Requests a render for every new SurfaceTexture frame, except while a camera switch is
     * rebuilding the preview.
     */
    private SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (!mCameraChanging) {
                mGlSurfaceView.requestRender();
            }
        }
    };

    public XunleiCameraDisplay(final Context context, final GLSurfaceView view, TextView costTipView) {
        mCostTipView = costTipView;
        // Starts with the camera saved in the shared state helper rather than always with the
        // front camera.
        mCameraID = XunleiRecorderStateHelper.getInstance().getCurrentCamera();
        mCameraProxy = new XunleiCameraProxy(context);
        mNeedBeautify = true;
        mGlSurfaceView = view;
        mNeedOutputBuffer = SdkConfig.isRecorderNeedBuffer;

        mContext = context;
        // GLSurfaceView requires the client version to be set before setRenderer, and setRenderer
        // starts the GL thread that later calls onSurfaceCreated.
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // init display buffer
        mTextureBuffer = ByteBuffer.allocateDirect(XunleiTextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Position is reset to 0 after the put so that readers start at the first coordinate.
        mTextureBuffer.put(XunleiTextureRotationUtil.TEXTURE_NO_ROTATION).position(0);

        mRecorderManager = new XunleiRecorderManager(context, mMediaEncoderListener, this);
        // The view may report 0 × 0 before layout; onSurfaceChanged later passes the real surface
        // size to the recorder manager.
        mRecorderManager.setSurfaceHeight(view.getHeight());
        mRecorderManager.setSurfaceWidth(view.getWidth());
        // Recording is mirrored only for the front camera; switchCamera updates this after each
        // switch.
        mRecorderManager.setNeedMirror(mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * 设置视口并计算顶点坐标
     */
    private void adjustViewPort(int width, int height) {
        // Stores the surface size so onDrawFrame can restore the viewport, then lets the renderer
        // fit the image into the surface; mGLRender must already exist, which onSurfaceCreated
        // ensures.
        mSurfaceHeight = height;
        mSurfaceWidth = width;
        glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        mGLRender.calculateVertexBuffer(mSurfaceWidth, mSurfaceHeight, mImageWidth, mImageHeight);
    }

    private void deleteCameraPreviewTexture() {
        // Resets the id to -1 in every case, so the next setUpCamera creates a fresh texture and
        // SurfaceTexture.
        if (mTextureId != -1) {
            int[] textures = new int[1];
            textures[0] = mTextureId;
            glDeleteTextures(1, textures, 0);
        }
        mTextureId = -1;
    }

    private void deleteInternalTextures() {
        // Each array is nulled after deletion so initTextureIdAndBuffer recreates it on the next
        // frame at the current image size.
        if (mBeautifyTextureId != null) {
            glDeleteTextures(1, mBeautifyTextureId, 0);
            mBeautifyTextureId = null;
        }

        if (mTextureOutId != null) {
            glDeleteTextures(1, mTextureOutId, 0);
            mTextureOutId = null;
        }

        if (mTextureOutId2 != null) {
            glDeleteTextures(1, mTextureOutId2, 0);
            mTextureOutId2 = null;
        }
    }

    private int getCurrentOrientation() {
        // Maps the accelerometer direction by subtracting one, except that direction 0 becomes 0 ^
        // 3 = 3; for example, direction 2 gives 1 and direction 0 gives 3.
        int dir = Accelerometer.getDirection();
        int orientation = dir - 1;
        if (orientation < 0) {
            orientation = dir ^ 3;
        }
        return orientation;
    }

    private STHumanAction humanActionDetect(int orientation) {
        STHumanAction humanAction;
        long start;
        // Detection reads either the rotated YUV bytes from the preview callback or the RGBA
        // buffer filled during preProcess; both use the portrait image size and the current
        // mDetectConfig.
        if (mHumanDetectUseYuvData) {
            start = System.currentTimeMillis();
            humanAction = mSTHumanActionNative.humanActionDetect(mCameraData,
                    3, mDetectConfig, orientation, mImageWidth, mImageHeight);
        } else {
            start = System.currentTimeMillis();
            humanAction = mSTHumanActionNative.humanActionDetect(
                    mRGBABuffer.array(), 6, mDetectConfig, orientation,
                    mImageWidth, mImageHeight);
        }
        DebugLog.i("alex.log.drawDuration-", "faceDetect: " + (System.currentTimeMillis() - start));
        return humanAction;
    }

    /**
     * GL线程中初始化美颜句柄
     */
    private void initBeauty() {
        // Parameters are applied only when creation returns 0; otherwise the handle keeps whatever
        // defaults the native side has.
        int result = mStBeautifyNative.createInstance(mImageHeight, mImageWidth);
        LogUtils.i(TAG, "the result is for initBeautify " + result);
        initBeautyParam(result);
    }

    /**
     * 设置美颜的默认参数
     */
    private void initBeautyParam(int result) {
        if (result == 0) {
            mStBeautifyNative.setParam(1, 0.1f);
            // This parameter depends on the performance state through smoothFactor, while the
            // others are fixed values.
            mStBeautifyNative.setParam(3, smoothFactor());
            mStBeautifyNative.setParam(4, 0);
            mStBeautifyNative.setParam(5, 0.05f);
            mStBeautifyNative.setParam(6, 0.1f);
            mStBeautifyNative.setParam(7, 0f);
        }
    }


    /**
     * 删除纹理
     */
    protected void deleteTextures() {
        // Must run on the GL thread because glDeleteTextures needs the current context; every call
        // shown comes from onSurfaceCreated or a queued GL event.
        LogUtils.i(TAG, "delete textures");
        deleteCameraPreviewTexture();
        deleteInternalTextures();
    }

    /**
     * 在子线程中对人脸检测句柄进行初始化
     */
    private void initHumanAction() {
        // Creates the handle from the track model on its own thread, keeping model loading off the
        // GL thread; the lock and flag make repeated onSurfaceCreated calls return without
        // creating a second handle.
        new Thread(new Runnable() {

            public void run() {

                synchronized (mHumanActionHandleLock) {
                    if (mIsCreateHumanActionHandleSucceeded) {
                        return;
                    }
                    int result = mSTHumanActionNative.createInstance(
                            FileUtils.getTrackModelPath(mContext),
                            496);
                    LogUtils.i(TAG, "the result for createInstance for human_action is %d", result);
                    if (result == 0) {
                        mIsCreateHumanActionHandleSucceeded = true;

                        // 设置人脸检测的阈值为0.35
                        mSTHumanActionNative.setParam(2, 0.35f);
                    }
                }
            }
        }).start();

    }

    /**
     * 初始贴纸句柄
     */
    private void initSticker() {
        // A null sticker path is used when there is no current item, when the item still needs
        // downloading or when it is empty; the sticker handle is created even with a null path.
        XlpsActionItem actionItem = XlpsActionManager.getInstance().getCurrentActionItem();

        if (actionItem != null) {
            if (actionItem.shouldDownload() || actionItem.isEmpty()) {
                mCurrentSticker = null;
            } else {
                mCurrentSticker = actionItem.getFilePath();
            }
        } else {
            mCurrentSticker = null;
        }
        int result = mStStickerNative.createInstance(mCurrentSticker);
        // Faces are detected for beautify or for a loaded sticker, together with any trigger
        // actions the sticker reports.
        setHumanActionDetectConfig(mNeedBeautify | (mCurrentSticker != null), mStStickerNative.getTriggerAction());
        LogUtils.i(TAG, "the result for createInstance for human_action is %d", result);


    }

    /**
     * 在切换摄像头/surface创建的时候调用
     */
    private void setUpCamera() {
        // Creates the OES texture and its SurfaceTexture only after deleteTextures has reset the
        // id, so a camera switch gets new ones.
        if (mTextureId == -1) {
            mTextureId = XunleiOpenGLUtils.getExternalOESTextureID();
            mSurfaceTexture = new SurfaceTexture(mTextureId);
        }

        if (mSupportedPreviewSizes != null && mSupportedPreviewSizes.size() > 0) {

            String previewSize = mSupportedPreviewSizes.get(mCurrentPreview);
            int index = previewSize.indexOf('x');
            // For "1280x720" the 'x' sits at index 4, giving mImageHeight 1280 and mImageWidth
            // 720; the camera preview size is then set in that same height, width order.
            mImageHeight = Integer.parseInt(previewSize.substring(0, index));
            mImageWidth = Integer.parseInt(previewSize.substring(index + 1));

            mRecorderManager.setWidthAndHeight(mImageWidth, mImageHeight);
            mCameraProxy.setPreviewSize(mImageHeight, mImageWidth);
        }

        boolean flipHorizontal = mCameraProxy.isFlipHorizontal();
        // Texture coordinates are set from the camera orientation and mirroring so that the
        // preprocessed texture comes out upright.
        mGLRender.adjustTextureBuffer(mCameraProxy.getOrientation(), flipHorizontal);

        mCameraProxy.startPreview(mSurfaceTexture, new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                // In YUV detection mode, front frames are rotated by 270 and back frames by 90, so
                // that both reach the detector in the portrait width × height layout that
                // humanActionDetect passes.
                if (mHumanDetectUseYuvData) {
                    long start = System.currentTimeMillis(), end;

                    if (isFrontCamera()) {

                        byte[] rotateData = new byte[data.length];
                        YuvUtil.RotatePlane(data, mImageHeight, rotateData, mImageWidth, mImageHeight, mImageWidth, 270);
                        // Only the first width × height bytes are mirrored and copied back; the
                        // rest of rotateData is kept as RotatePlane left it.
                        byte[] yData = new byte[mImageHeight * mImageWidth];
                        System.arraycopy(rotateData, 0, yData, 0, yData.length);

                        byte[] mirData = new byte[yData.length];
                        YuvUtil.mirrorPlane(yData, mImageWidth, mirData, mImageWidth, mImageWidth, mImageHeight);

                        mCameraData = rotateData;
                        System.arraycopy(mirData, 0, mCameraData, 0, mirData.length);
                        end = System.currentTimeMillis();
                        // Stored so that onDrawFrame can add the callback's rotation time to the
                        // frame cost checked by performanceCheck.
                        mPreviewCallbackCost = end - start;
                        DebugLog.i("alex.log.drawDuration", " ===== &&&& ::   " + mPreviewCallbackCost);
                    } else {
                        byte[] rotateData = new byte[data.length];
                        YuvUtil.RotatePlane(data, mImageHeight, rotateData, mImageWidth, mImageHeight, mImageWidth, 90);
                        mCameraData = rotateData;

                        end = System.currentTimeMillis();
                        mPreviewCallbackCost = end - start;
                        DebugLog.i("alex.log.drawDuration", "preview cost: " + mPreviewCallbackCost);
                    }

                }
                // A render is requested for every preview frame in either detection mode; this is
                // what drives drawing in render-when-dirty mode.
                if (mGlSurfaceView != null) {
                    mGlSurfaceView.requestRender();
                }
            }
        });

    }

    private void setHumanActionDetectConfig(boolean config, int action) {
        if (config) {
            // For example, trigger action 0 gives a config of 1 when faces are needed and 0 when
            // they are not.
            mDetectConfig = action | TRIGACTION_FACE;
        } else {
            mDetectConfig = action;
        }
    }

    /**
     * force is the flash state to apply; swithFlashLightStatus passes the opposite of the current
     * state.
     */
    public void changeFlahslightStatus(boolean force) {
        if (mCameraProxy != null) {
            mCameraProxy.changeFlashlightStatus(force);
        }
    }

    public void swithFlashLightStatus() {
        // The flash is toggled only for a camera that is not front-facing.
        if (!mCameraProxy.isFrontCamera()) {
            if (mCameraProxy != null) {
                boolean open = mCameraProxy.isFlashlightOpen();
                changeFlahslightStatus(!open);
            }
        }
    }

    public boolean isFlashOpened() {
        return (mCameraProxy == null) ? false : mCameraProxy.isFlashlightOpen();
    }

    public int getMaxExposure() {
        return mCameraProxy.getMaxExposureCompenation();
    }

    public int getMinExposure() {
        return mCameraProxy.getMinExposureCompenation();
    }

    public void setExposureCompenation(int value) {
        mCameraProxy.setExposureCompenation(value);
    }

    /**
     * 设置对焦区域
     *
     * @param event
     */
    public void setFocusArea(MotionEvent event) {
        mCameraProxy.setFocuArean(event);
    }

    public void handleZoom(int type) {
        Camera camera = mCameraProxy.getCamera();
        if (camera != null && mCameraProxy.isZoomSupported()) {
            Camera.Parameters params = camera.getParameters();
            // Steps zoom by one within 0 and the camera maximum; at 0 with ZOOM_OUT, or at the
            // maximum with ZOOM_IN, the same value is written back.
            int zoom = params.getZoom();
            if (type == ZOOM_IN) {
                if (zoom < mCameraProxy.getMaxZoom()) {
                    zoom += ZOOM_DELTA;
                }
            } else if (type == ZOOM_OUT) {
                if (zoom > 0) {
                    zoom -= ZOOM_DELTA;
                }
            }
            params.setZoom(zoom);
            if (camera != null) {
                camera.setParameters(params);
            }
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        // Does nothing on single-camera devices or while a previous switch has not yet finished on
        // the GL thread.
        if (Camera.getNumberOfCameras() == 1) {
            return;
        }

        if (mCameraChanging) {
            return;
        }

        mCameraChanging = true;
        // Toggles between CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT (1).
        mCameraID = 1 - mCameraID;

        XunleiRecorderStateHelper.getInstance().setCamera(mCameraID);

        mCameraProxy.openCamera(mCameraID);

        // The texture rebuild needs the GL context, so it is queued; mCameraChanging is cleared
        // only after the new preview has started, which keeps onDrawFrame idle until then.
        mGlSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                deleteTextures();
                setUpCamera();
                mCameraChanging = false;
            }
        });

        mGlSurfaceView.requestRender();

        mRecorderManager.setNeedMirror(mCameraProxy.isFrontCamera());
    }

    /**
     * 初始化SDK需要的资源
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Builds a new renderer and reapplies the stored render state, rebuilds the preview only
        // if onResume has already opened the camera, and then creates the beauty, sticker and
        // detection handles.
        if (!mIsPaused) {
            glEnable(GL10.GL_DITHER);
            glClearColor(0, 0, 0, 0);
            glEnable(GL10.GL_DEPTH_TEST);
            if (mGLRender != null) {
                mGLRender.destroy();
            }
            mGLRender = new STGLRender(false);
            mGLRender.setRenderState(mRenderState);

            if (mCameraProxy.getCamera() != null) {
                deleteTextures();
                // 切换摄像头的关键函数
                setUpCamera();
            }
            // 初始化美颜
            initBeauty();
            // 初始化贴纸
            initSticker();
            // 初始化人脸检测
            initHumanAction();

            mStickerInited = true;
            DebugLog.i("alex.log", "onSurfaceCreated -----------*****************");
        }
    }

    /**
     * 分辨率已经确定,初始化surface相应数据结构
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Relies on the renderer built in onSurfaceCreated, and passes the real surface size to
        // the viewport, the vertex buffer and the recorder manager.
        if (!mIsPaused) {
            adjustViewPort(width, height);
            mRecorderManager.setSurfaceHeight(height);
            mRecorderManager.setSurfaceWidth(width);
            mGLRender.init(mImageWidth, mImageHeight);
            DebugLog.i("alex.log", "onSurfaceChanged &&&&&&&&&&&&&&&&&&&&&&");
        }
    }

    private void initTextureIdAndBuffer() {
        // Runs on every frame but allocates only what is missing, so resources come back after
        // deleteTextures or onPause nulls them.
        if (mRGBABuffer == null && !mHumanDetectUseYuvData) {//不是NV21格式计算人脸需要转RGBA顺序
            mRGBABuffer = ByteBuffer.allocate(mImageHeight * mImageWidth * 4);
        }

        if (mBeautifyTextureId == null) {
            mBeautifyTextureId = new int[1];
            XunleiGlUtil.initEffectTexture(mImageWidth, mImageHeight, mBeautifyTextureId, GL_TEXTURE_2D);
        }
        if (mTextureOutId == null) {
            mTextureOutId = new int[1];
            // Both output textures are created only when mTextureOutId is null, because they are
            // always deleted together.
            mTextureOutId2 = new int[1];
            XunleiGlUtil.initEffectTexture(mImageWidth, mImageHeight, mTextureOutId, GL_TEXTURE_2D);
            XunleiGlUtil.initEffectTexture(mImageWidth, mImageHeight, mTextureOutId2, GL_TEXTURE_2D);
        }
    }

    /**
     * 画面绘制
     */
    public void onDrawFrame(GL10 gl) {
        long procDrawTime = System.currentTimeMillis();

        // Skips drawing during a camera switch, after onPause has released the SurfaceTexture, or
        // while no camera is open.
        if (mCameraChanging
                || mSurfaceTexture == null
                || mCameraProxy.getCamera() == null) {
            return;
        }

        initTextureIdAndBuffer();
        try {
            // Latches the newest camera frame into the OES texture before it is converted.
            mSurfaceTexture.updateTexImage();
        } catch (RuntimeException re) {
            // 更新预览纹理失败时继续绘制
        }

        glClearColor(0, 0, 0, 0);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

        int textureId = -1;

        if (!mHumanDetectUseYuvData) {
            // Rewinds the RGBA buffer so preProcess fills it from the start for this frame's
            // detection.
            mRGBABuffer.rewind();
        }

        // Converts the OES texture to a 2D texture and passes the RGBA buffer with a flag that is
        // true only when detection uses RGBA data.
        int preProcessTextureId = mGLRender.preProcess(mTextureId, mRGBABuffer, !mHumanDetectUseYuvData);
        textureId = preProcessTextureId;

        int orientation = getCurrentOrientation();

        STHumanAction humanAction = null;
        STMobile106[] mFaces = null;
        STMobile106[] mFacesResult = null;

        // Beautify and sticker run only after the detection handle exists; detection itself runs
        // only when beautify or a sticker is active.
        if (mIsCreateHumanActionHandleSucceeded) {
            if (mNeedBeautify || mCurrentSticker != null) {
                if (mNeedBeautify || mCurrentSticker != null) {
                    humanAction = humanActionDetect(orientation);
                    if (humanAction != null) {
                        mFaces = humanAction.getMobileFaces();
                        if (mFaces != null && mFaces.length > 0) {
                            // Same length as the detected faces, so that beautify can write
                            // adjusted landmarks into it.
                            mFacesResult = new STMobile106[mFaces.length];
                        }
                    }
                    processFaceAttribute(mFaces);
                }
                if (mNeedBeautify) {
                    textureId = processBeauty(textureId, mFaces, mFacesResult, humanAction);
                    // A failed beautify returns -1, so drawing falls back to the preprocessed
                    // texture.
                    if (textureId <= 0) {
                        textureId = preProcessTextureId;
                    }
                }
            }
            // The sticker pass runs even without a sticker; only a positive result replaces the
            // texture, so a failure keeps the previous one.
            int temp = processSticker(textureId, orientation, humanAction);
            if (temp > 0) {
                textureId = temp;
            }
            DebugLog.i("alex.log.drawDuration", "  allDrawDuration: " + (System.currentTimeMillis() - procDrawTime));
        }

        if (!mNeedOutputBuffer) {
            tryRecorder(textureId);
        }

        glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

        // Saved for setEGLContext, which hands the last drawn texture id to a video encoder.
        mCurrentTexture = textureId;
        mGLRender.onDrawFrame(textureId);

        // The cost includes the preview callback time, so 25 ms of drawing plus 10 ms of rotation
        // counts as 35 ms.
        long cost = System.currentTimeMillis() - procDrawTime + mPreviewCallbackCost;
        DebugLog.i("alex.log.drawDuration", " cost:  " + cost + "  useYuv: " + mHumanDetectUseYuvData);

        performanceCheck(cost);
    }

    private void processFaceAttribute(STMobile106[] mFaces) {
        // The attribute is NO_FACE when no faces are found and the literal string "null"
        // otherwise; the listener is called only while a sticker is set.
        if (mFaces == null || mFaces.length == 0) {
            mFaceAttribute = NO_FACE;
        } else {
            mFaceAttribute = "null";
        }

        if (mFaceAttributeChangeListener != null && mCurrentSticker != null) {
            mFaceAttributeChangeListener.onFaceAttributeChanged(mFaceAttribute);
        }
    }

    private int processSticker(int textureId, int orientation, STHumanAction humanAction) {
        int temp;
        // Texture mode renders straight into mTextureOutId[0]; buffer mode also allocates a new
        // width × height × 3/2 byte frame each call (720 × 1280 × 3/2 = 1,382,400) and passes it
        // to the recorder whatever the result.
        if (!mNeedOutputBuffer) {
            long start = System.currentTimeMillis();
            temp = mStStickerNative.processTexture(textureId, humanAction, orientation, mImageWidth, mImageHeight, false, mTextureOutId[0]);
            DebugLog.i("alex.log.drawDuration", "  stick: " + (System.currentTimeMillis() - start));
        } else {
            byte[] imageOut = new byte[mImageWidth * mImageHeight * 3 / 2];
            temp = mStStickerNative.processTextureAndOutputBuffer(textureId, humanAction, orientation, mImageWidth, mImageHeight, false, mTextureOutId[0],
                    3, imageOut);
            mRecorderManager.frameAvailable(imageOut);
        }
        // A native result of 0 means success and yields the output texture; any other result
        // yields -1 for onDrawFrame's fallback.
        if (temp == 0) {
            textureId = mTextureOutId[0];
        } else {
            textureId = -1;
        }
        return textureId;
    }

    private int processBeauty(int mTextureId, STMobile106[] mFaces, STMobile106[] mFacesResult, STHumanAction humanAction) {
        long start = System.currentTimeMillis();
        // Beautifies into mBeautifyTextureId[0]; a result of 0 yields that texture and any other
        // result yields -1.
        int result = mStBeautifyNative.processTexture(mTextureId, mImageWidth, mImageHeight, mFaces, mBeautifyTextureId[0], mFacesResult);
        int currentTexture;
        if (result == 0) {
            currentTexture = mBeautifyTextureId[0];
        } else {
            currentTexture = -1;
        }

        // Replaces the detected landmarks with the beautified ones so that the sticker pass lines
        // up with the beautified image.
        if (mFacesResult != null && mFacesResult.length != 0 && humanAction != null) {
            humanAction.replaceMobile106(mFacesResult);
        }

        if (!isBeautyExcute) {
            // On the first beautified frame, the saved beauty switch is applied only when no
            // performance check is pending.
            if (!XunleiRecorderStateHelper.getInstance().isNeedCheckPerformance()) {
                mNeedBeautify = XunleiRecorderStateHelper.getInstance().isCurrentBeautyOpen();
            }
            isBeautyExcute = true;
        }

        DebugLog.i("alex.log.drawDuration", "  beauty: " + (System.currentTimeMillis() - start));
        return currentTexture;
    }

    /**
     * Written on the GL thread for every drawn frame and read by setEGLContext's queued task.
     */
    private int mCurrentTexture;

    /**
     * 录屏
     *
     * @param texId
     */
    private void tryRecorder(int texId) {
        if (mRecorderManager != null) {
            // Gives the recorder the final texture of this frame; it is called only when recording
            // does not use the sticker output buffer.
            mRecorderManager.frameAvailableSoon(texId, null, null);
        }
    }

    private void setEGLContext(final MediaEncoder encoder) {

        if (encoder instanceof MediaVideoEncoder) {
            final MediaVideoEncoder _encoder = (MediaVideoEncoder) encoder;
            // Queued because eglGetCurrentContext returns the context of the calling thread, which
            // must be the GL thread; glFinish first completes pending drawing.
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (_encoder != null) {
                        glFinish();
                        // GL线程
                        _encoder.setEglContext(EGL14.eglGetCurrentContext(), mCurrentTexture);
                    }
                }
            });
        }
    }

    public void onPause() {
        // The camera and SurfaceTexture are released at once on the caller's thread, which makes
        // onDrawFrame return early until setUpCamera runs again.
        mCurrentSticker = null;
        mIsPaused = true;
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mCameraProxy.releaseCamera();

        if (mStickerInited) {
            mStickerInited = false;
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // onPause在surfaceDestroy之前调用，所以放在GL线程中处理
                    mStStickerNative.destroyInstance();
                    mStBeautifyNative.destroyBeautify();
                    mRGBABuffer = null;
                    deleteTextures();
                    if (mGLRender != null) {
                        mGLRender.destroy();
                    }
                }
            });

        }
        mGlSurfaceView.onPause();
    }

    public void onResume() {
        mIsPaused = false;
        // Reopens the camera only when none is open, falling back to the back camera on
        // single-camera devices, and asks for preview sizes matching "1280x720" before resuming
        // the GL view.
        if (mCameraProxy.getCamera() == null) {
            if (mCameraProxy.getNumberOfCameras() == 1) {
                mCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
            }

            mCameraProxy.openCamera(mCameraID);
            mSupportedPreviewSizes = mCameraProxy.getSupportedPreviewSize(new String[]{"1280x720"});
        }
        mGlSurfaceView.onResume();
    }

    public void pauseRecorder() {
        if (mRecorderManager != null) {
            // Resets mFinishCount before pausing or resuming the recorder.
            mFinishCount = 0;
            mRecorderManager.pauseRecorder();
        }
    }

    public void resumeRecorder() {
        if (mRecorderManager != null) {
            mFinishCount = 0;
            mRecorderManager.resumeRecorder();
        }
    }

    //切换贴纸的时候调用这个函数
    public void setShowSticker(String item) {
        mCurrentSticker = item;
        // Changes the sticker and then recomputes the detection config, because the new sticker
        // may report different trigger actions.
        mStStickerNative.changeSticker(mCurrentSticker);
        setHumanActionDetectConfig(mNeedBeautify | (mCurrentSticker != null), mStStickerNative.getTriggerAction());
    }

    public void initVideos(LinkedHashMap<String, Long> videos) {
        mRecorderManager.initVideos(videos);
    }

    public void setScreenSecondStep(boolean on) {
        mRecorderManager.setScreenSecondStep(on);
    }


    public List<String> getVideoPaths() {
        return mRecorderManager.getVideoPaths();
    }

    public boolean needToastPerformance() {
        // Returns true at most once while the helper's toast flag is set and low performance has
        // been recorded, because the flag is cleared as it is reported.
        boolean needShow = false;
        XunleiRecorderStateHelper helper = XunleiRecorderStateHelper.getInstance();
        DebugLog.i("alex.log.performance", "needToast: " + helper.issNeedShowPerformanceToast());
        if (helper.issNeedShowPerformanceToast()) {
            if (helper.isLowPerformance()) {
                helper.setsNeedShowPerformanceToast(false);
                needShow = true;
            }
        }
        return needShow;
    }

    public long getVideoDuration() {
        return mRecorderManager.getVideoDuration();
    }

    public void onDestroy() {
        // The lock keeps destruction from overlapping the background thread that creates the
        // handle.
        synchronized (mHumanActionHandleLock) {
            mSTHumanActionNative.destroyInstance();
        }
        // onDestroy在surfaceDestroy之前调用，所以不处理与GL相关的资源
        mRecorderManager.onDestroy();
        mBeautyView = null;
        mCostTipView = null;
    }

    public void reset() {
        mRecorderManager.reset();
    }

    //录制的时候调用这个函数，调用后立即应该生效
    public void setBeautify(boolean needBeautify) {
        // Also stored in the state helper, which processBeauty reads on its first frame.
        mNeedBeautify = needBeautify;
        XunleiRecorderStateHelper.getInstance().switchBeauty(needBeautify);
    }

    public boolean getBeautify() {
        return mNeedBeautify;
    }

    public void setBeautyView(View view) {
        mBeautyView = (ImageView) view;
    }

    public void setAudioOn(boolean isOn) {
        mRecorderManager.setAudioOn(isOn);
    }

    public boolean isRecording() {
        return mRecorderManager.isRecording();
    }

    public String startEncoder(boolean addHead) {
        return mRecorderManager.startRecorder(addHead);
    }

    public void stopEncoder() {
        if (mRecorderManager != null) {
            mRecorderManager.stopEncoder();
        }
    }

    public XunleiRecorderManager.State getRecorderState() {
        return mRecorderManager.getState();
    }


    public boolean isSTOpen() {
        // Same condition that onDrawFrame uses to decide whether to run detection.
        boolean isOpen = mNeedBeautify || mCurrentSticker != null;
        return isOpen;
    }

    public boolean isFrontCamera() {
        // Based on mCameraID, which switchCamera and onResume update, and not on the open camera.
        return mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public int getStickerTriggerAction() {
        return mStStickerNative.getTriggerAction();
    }

    public XunleiRecorderManager.DeleteInfo deletePartVideo() {
        return mRecorderManager != null ? mRecorderManager.deleteLastVideoPart() : null;
    }

    public void registerRecorderListener(XunleiRecorderListener listener) {
        mRecorderManager.registerRecorderListener(listener);
    }

    public void setMode(SpeedMode speed, int ratio) {
        if (mRecorderManager != null) {
            mRecorderManager.setMode(speed, ratio);
        }
    }

    public void setRenderState(int renderState) {
        mRenderState = renderState;
        if (mGLRender != null) {
            mGLRender.setRenderState(mRenderState);
        }
    }

    public void setPrewiewStop(boolean isStop) {
        isPriewstop = isStop;
    }

    /**
     * Counts only frames after the detection handle is ready; mSum collects the costs of frames
     * counted 1 to sCountNum, so with the defaults an average above 40 ms over 50 frames (a sum
     * above 2000) marks low performance.
     */
    private void performanceCheck(long costTime) {
        if (!mIsCreateHumanActionHandleSucceeded) {
            return;
        }
        if (mCount > 0) {
            mSum += costTime;
        }

        if (sShowPerformance) {
            if (costTime > 0) {
                Message msg = mHandler.obtainMessage(MSG_TIME_COST);
                // Integer division, so a 33 ms frame reports 30.
                long fps = 1000 / costTime;
                msg.obj = fps;
                mHandler.sendMessage(msg);
            }
        }

        if (XunleiRecorderStateHelper.getInstance().isNeedCheckPerformance()) {
            // The verdict is taken only at the exact count sCountNum; after that mCount keeps
            // rising and no later verdict is taken.
            if (mCount == sCountNum) {
                if (mSum / sCountNum > sCostLimit) {
                    XunleiRecorderStateHelper.getInstance().setLowPerformance(true);
                    mNeedBeautify = false;
                    mHandler.sendEmptyMessage(MSG_LOW_PERFORMANCE);
                    updateBeautyFactor();
                } else {
                    mNeedBeautify = true;
                    XunleiRecorderStateHelper.getInstance().setLowPerformance(false);
                    mHandler.sendEmptyMessage(MSG_HIGHT_PERFORMANCE);
                }
            }
            mCount++;
        }
    }

    private void updateBeautyFactor() {
        // Recreates the beauty handle so that its parameters, including the one from smoothFactor,
        // are applied again after the performance state changes.
        mStBeautifyNative.destroyBeautify();
        int result = mStBeautifyNative.createInstance(mImageHeight, mImageWidth);
        initBeautyParam(result);
    }

    /**
     * 低性能设备关闭磨皮，否则磨皮为0.4
     *
     * @return
     */
    private float smoothFactor() {
        XunleiRecorderStateHelper helper = XunleiRecorderStateHelper.getInstance();
        // Returns 0.4 while a performance check is still required or the device is not marked low
        // performance, and 0.0 otherwise.
        return (helper.isNeedCheckPerformance() || !helper.isLowPerformance()) ? 0.4f : 0.0f;
    }


    public void setFaceAttributeChangeListener(FaceAttributeChangeListener listener) {
        this.mFaceAttributeChangeListener = listener;
    }

    public String getFaceAttributeString() {
        return mFaceAttribute;
    }

    public String getCurrentPath() {
        return mRecorderManager.getCurrentPath();
    }


    public LinkedHashMap<String, Long> getVideos() {
        return mRecorderManager.getVideos();
    }


    /**
     * Called from the GL thread during onDrawFrame, with NO_FACE or "null", for every frame
     * processed while a sticker is set.
     */
    public interface FaceAttributeChangeListener {
        void onFaceAttributeChanged(String attribute);
    }

}
