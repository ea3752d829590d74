/*
 * Runs an android.hardware.Camera on its own looper thread, previews into a given SurfaceTexture,
 * and now and then converts a preview frame to RGB with RenderScript, rotates it and saves it as a
 * JPEG. open starts the thread in run, waits on mReadyFence until the CameraHandler exists, then
 * posts MSG_OPEN. handleOpen, handleClose and handleSwitchCamera all run on that thread. close
 * posts MSG_CLOSE and MSG_QUIT and waits on mFinishFence until run ends. A SurfaceTexture must be
 * supplied through the constructor or setSurfaceTexture before open.
 */
package com.cyvolio.xlmediasdk.media.xmobject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.cyvolio.xlmediasdk.media.xmgenerator.impl.CameraUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class XMCameraObject extends MediaObject implements Camera.PreviewCallback, Runnable {
    private static String TAG = "CameraObject";

    private Camera mCamera;
    private SurfaceTexture mVideoTexture;

    private static final int MSG_OPEN = 0;
    private static final int MSG_CLOSE = 1;
    private static final int MSG_START = 2;
    private static final int MSG_STOP = 3;
    private static final int MSG_SURFACETEXTURE = 4;
    private static final int MSG_SWITCHCAMREA = 5;
    private static final int MSG_QUIT = 6;

    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private WindowManager mWm;
    private Context mContext;
    private int mNormalTextureId = -1;

    private Bitmap mFrameBitmap;

    /**
     * Created on the camera thread in run and cleared when that thread exits; volatile so callers
     * on other threads see the current value.
     */
    private volatile CameraHandler mHandler;
    /**
     * mReady and mRunning are read and written under mReadyFence. mRunning stops open from
     * starting a second thread, and mReady tells close and switchCamera that the handler exists.
     */
    private boolean mReady;
    private boolean mRunning;

    private Object mReadyFence = new Object();
    private Object mFinishFence = new Object();

    /**
     * Changed only on the camera thread, by handleOpen and handleClose.
     */
    private boolean mIsOpen = false;

    /**
     * The requested preview size, passed to handleOpen as message arguments; set it with
     * setCameraResolution before open.
     */
    int mDesiredWidth;
    int mDesiredHeight;
    /**
     * Preview size in display orientation, swapped from the camera's own size when the display
     * rotation works out to 90 or 270.
     */
    public int mPreviewWidth;
    public int mPreviewHeight;

    private RenderScript mRS;
    /**
     * The input holds raw preview bytes and the output wraps mFrameBitmap; handleOpen nulls both
     * so the next frame recreates them.
     */
    private Allocation mInYuvAlloc;
    private Allocation mOutBmpAlloc;

    private Bitmap mFrameBitmapRotate;

    ScriptIntrinsicYuvToRGB y2r;
    /**
     * Marks the last conversion; it starts at construction time, so the first conversion waits
     * until 2000 ms after that.
     */
    long baseTime = System.currentTimeMillis();

    private static class CameraHandler extends Handler {
        /**
         * A weak reference, so the handler does not keep the camera object alive; messages
         * arriving after collection are dropped with a warning.
         */
        private WeakReference<XMCameraObject> mXMCameraObject;

        public CameraHandler(XMCameraObject obj) {
            mXMCameraObject = new WeakReference<>(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            XMCameraObject cameraObject = mXMCameraObject.get();
            if (cameraObject == null) {
                Log.w(TAG, "cameraobject is null");
                return;
            }
            // Every case runs on the camera thread, and a what value without a case throws
            // RuntimeException there.
            switch (what) {
                case MSG_OPEN:
                    cameraObject.handleOpen(msg.arg1, msg.arg2);
                    break;
                case MSG_CLOSE:
                    cameraObject.handleClose();
                    break;
                case MSG_SWITCHCAMREA:
                    cameraObject.handleSwitchCamera();
                    break;
                case MSG_SURFACETEXTURE:
                    cameraObject.setFobTexture(msg.arg1);
                    break;
                case MSG_QUIT:
                    // Ends Looper.loop in run, which then clears state and signals mFinishFence.
                    Looper.myLooper().quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // Both allocations are created from the first frame after each open and reused for later ones.
        if (mInYuvAlloc == null) {
            // For a 1280x720 preview in the default NV21 format, data holds 1280*720*3/2 = 1382400
            // bytes, and the allocation is sized to match.
            mInYuvAlloc = Allocation.createSized(mRS, Element.U8(mRS), data.length);
        }
        if (mOutBmpAlloc == null) {
            mOutBmpAlloc = Allocation.createFromBitmap(mRS, mFrameBitmap);
        }

        long startTime = System.currentTimeMillis();
        // Every frame is copied in, but the conversion below runs only once more than 2000 ms have
        // passed since baseTime.
        mInYuvAlloc.copyFrom(data);
        if (System.currentTimeMillis() - baseTime > 2000) {

            y2r.setInput(mInYuvAlloc);
            // The YUV-to-RGB intrinsic writes RGBA pixels, which are copied back into mFrameBitmap
            // at the camera's unrotated size.
            y2r.forEach(mOutBmpAlloc);
            mOutBmpAlloc.copyTo(mFrameBitmap);

            long endTime = System.currentTimeMillis();

            Log.i(TAG, "convert time " + (endTime - startTime));

            // Reset before rotating and saving, so the next interval counts from the end of the
            // conversion.
            baseTime = System.currentTimeMillis();
            mFrameBitmapRotate = rotateFrameBitmap();
            // The save runs on the thread that delivers preview frames, so its cost delays later
            // callbacks.
            saveBitmapFile(mFrameBitmapRotate);
        }

    }


    @Override
    public void run() {
        // Gives this thread a looper, and the handler created next binds to it; because the camera
        // is opened on this thread, preview callbacks also arrive here.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new CameraHandler(this);
            mReady = true;
            // Wakes open, which waits until mReady is true.
            mReadyFence.notify();
        }
        Looper.loop();

        Log.d(TAG, "MuxerManager thread exiting");
        // Reset so a later open can start a fresh thread.
        synchronized (mReadyFence) {
            mRunning = false;
            mReady = false;
            mHandler = null;
        }
        synchronized (mFinishFence) {
            // Releases close from its wait once the loop has ended.
            mFinishFence.notify();
        }
    }


    public XMCameraObject(Context context) {
        mContext = context;
        // This constructor leaves mVideoTexture unset, so setSurfaceTexture must be called before
        // open.
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setDataType(DATA_TYPE_CAMERA);
        mPath = "";
        // The RenderScript context behind the conversion allocations and script.
        mRS = RenderScript.create(context);
    }

    public XMCameraObject(@NonNull SurfaceTexture cameraTexture, int fboTextrueId, Context context) {
        // The preview texture is supplied up front here, so open can proceed without
        // setSurfaceTexture.
        mVideoTexture = cameraTexture;
        mNormalTextureId = fboTextrueId;
        mContext = context;
        mRS = RenderScript.create(context);
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setDataType(DATA_TYPE_CAMERA);
    }

    public void setCameraResolution(int width, int height) {
        mDesiredWidth = width;
        mDesiredHeight = height;
    }

    public void setFobTexture(int textrueId) {
        mNormalTextureId = textrueId;
    }

    public void setSurfaceTexture(SurfaceTexture cameraTexture) {
        mVideoTexture = cameraTexture;
    }


    public void close() {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }

        synchronized (mFinishFence) {
            // CLOSE is queued ahead of QUIT, so the camera is released before the loop stops; the
            // caller blocks until run notifies mFinishFence.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_CLOSE));
            mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
            try {
                mFinishFence.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void open() {
        Log.d(TAG, "XMCameraObject: open()");

        synchronized (mReadyFence) {
            // A second open while the thread is running only logs and returns.
            if (mRunning) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }
            mRunning = true;
            new Thread(this, "XMCameraObject").start();
            // Loops to ride out spurious wake-ups and interruptions until run sets mReady.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        // Width and height travel as arg1 and arg2 into handleOpen.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_OPEN, mDesiredWidth, mDesiredHeight));
    }

    public void switchCamera() {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }
        // Does nothing when the thread is not ready.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SWITCHCAMREA));
    }


    private void handleOpen(int desiredWidth, int desiredHeight) {
        Log.d(TAG, "openCamera");
        // If the camera is already open, a repeated MSG_OPEN does nothing.
        if (!mIsOpen) {
            if (mVideoTexture == null) {
                Log.e(TAG, "Video Texture not set yet");
            } else {
                Camera.CameraInfo info = new Camera.CameraInfo();
                int numCameras = Camera.getNumberOfCameras();
                // Picks the first camera whose facing matches cameraFacing, and info keeps that
                // camera's data for the orientation math below.
                for (int i = 0; i < numCameras; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == cameraFacing) {
                        mCamera = Camera.open(i);
                        break;
                    }
                }
                if (mCamera == null) {
                    String facing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front-facing" : "back-facing";
                    Log.d(TAG, "No " + facing + " camera found; opening default");
                    // Fallback when no camera has the wanted facing; the loop below only moves
                    // info to the first back-facing camera, so its orientation is the one used.
                    mCamera = Camera.open();    // opens first back-facing camera
                    for (int i = 0; i < numCameras; i++) {
                        Camera.getCameraInfo(i, info);
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            break;
                        }
                    }
                }
                if (mCamera == null) {
                    Log.e(TAG, "Unable to open camera");
                    return;
                }

                Camera.Parameters parms = mCamera.getParameters();
                CameraUtils.choosePreviewSize(parms, desiredWidth, desiredHeight);

                // Give the camera a hint that we're recording video.
                parms.setRecordingHint(true);

                List<String> focusModes = parms.getSupportedFocusModes();

                // Every supported mode is checked, and continuous-video focus is chosen when it is
                // among them.
                for (String mode : focusModes) {
                    if (mode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                }

                mCamera.setParameters(parms);
                // 根据屏幕旋转情况，调整传入纹理的摆放（与一般相机一致）
                int rotation;
                // Maps the display's rotation constant to degrees, falling back to 0.
                switch (mWm.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        rotation = 0;
                        break;
                    case Surface.ROTATION_90:
                        rotation = 90;
                        break;
                    case Surface.ROTATION_180:
                        rotation = 180;
                        break;
                    case Surface.ROTATION_270:
                        rotation = 270;
                        break;
                    default:

                        rotation = 0;
                        break;
                }
                int displayRotation;
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // For a front camera, orientation 270 at rotation 0 gives (270+0)%360=270, and
                    // then (360-270)%360=90 to undo the mirror.
                    displayRotation = (info.orientation + rotation) % 360;
                    displayRotation = (360 - displayRotation) % 360;  // compensate the mirror
                } else {
                    // For a back camera, orientation 90 at rotation 0 gives (90-0+360)%360=90; the
                    // +360 keeps the value non-negative when rotation exceeds orientation.
                    displayRotation = (info.orientation - rotation + 360) % 360;
                }
                mCamera.setDisplayOrientation(displayRotation);

                Camera.Size mCameraPreviewSize = parms.getPreviewSize();
                // At 90 or 270 degrees, a 1280x720 preview gives mPreviewWidth 720 and
                // mPreviewHeight 1280.
                if (displayRotation == 0 || displayRotation == 180) {
                    mPreviewWidth = mCameraPreviewSize.width;
                    mPreviewHeight = mCameraPreviewSize.height;
                } else {
                    mPreviewWidth = mCameraPreviewSize.height;
                    mPreviewHeight = mCameraPreviewSize.width;
                }
                // The conversion target keeps the camera's own size, since the YUV data is not
                // rotated.
                mFrameBitmap = Bitmap.createBitmap(mCameraPreviewSize.width, mCameraPreviewSize.height, Bitmap.Config.ARGB_8888);
                // Cleared so onPreviewFrame builds new allocations that match this camera's frame
                // and bitmap sizes.
                mInYuvAlloc = null;
                mOutBmpAlloc = null;
                mFrameBitmapRotate = Bitmap.createBitmap(mPreviewHeight, mPreviewWidth, Bitmap.Config.ARGB_8888);

                mFrameBitmapRotate = rotateFrameBitmap();

                // Created on each open, with four-byte RGBA output elements.
                y2r = ScriptIntrinsicYuvToRGB.create(mRS, Element.U8_4(mRS));

                int[] fpsRange = new int[2];
                parms.getPreviewFpsRange(fpsRange);
                // Preview starts before mIsOpen is set, so if handleStart throws, mIsOpen stays
                // false.
                handleStart();

                mIsOpen = true;

            }
        }
    }


    private void handleStart() {
        try {
            mCamera.setPreviewTexture(mVideoTexture);
            // Registers this object's onPreviewFrame for every preview frame.
            mCamera.setPreviewCallback(this);
        } catch (IOException ioe) {
            // Rethrown unchecked, so the failure surfaces on the camera thread.
            throw new RuntimeException(ioe);
        }
        mCamera.startPreview();
        mCamera.cancelAutoFocus();
    }


    private void handleClose() {
        if (mIsOpen) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }
        // Cleared even when nothing was open, so the state always ends up closed.
        mIsOpen = false;
    }

    private void handleSwitchCamera() {

        // Closes first because mCamera holds only one Camera; handleOpen then picks a camera with
        // the toggled facing, or the default camera if none matches.
        handleClose();

        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        handleOpen(mDesiredWidth, mDesiredHeight);

    }

    /** The converted frame turned 90 degrees, upright for portrait. */
    private Bitmap rotateFrameBitmap() {
        Matrix matrix = new Matrix();
        // Rotates 90 degrees about the centre with filtering; createBitmap sizes the result to the
        // rotated bounds, so 1280x720 becomes 720x1280.
        matrix.setRotate(90, (float) mFrameBitmap.getWidth() / 2, (float) mFrameBitmap.getHeight() / 2);
        return Bitmap.createBitmap(
                mFrameBitmap, 0, 0, mFrameBitmap.getWidth(), mFrameBitmap.getHeight(), matrix, true);
    }

    public void saveBitmapFile(Bitmap bitmap) {

        // The file name never changes, so each save overwrites the previous JPEG.
        File file = new File(mContext.getFilesDir(), "convert.jpg");
        Log.i(TAG, "save convert image " + file.getPath() + " width " + bitmap.getWidth() + " height " + bitmap.getHeight());
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // Saved at quality 100; IOExceptions are printed, and the stream is closed in finally.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
