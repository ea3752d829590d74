package cn.sybedor.android.qrcode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.sybedor.android.R;
import cn.sybedor.android.app.KpBasicActivity;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.qrcode.camera.CameraManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Base of the QR code scan screen. The camera preview runs in the layout's surface; preview
 * frames are decoded one at a time on a worker thread (zxing), the part inside the viewfinder's
 * frame. A decoded code goes to {@link #onHandleDecode}; while the screen handles it (in its
 * authView panel) no further frames are read, until {@link #dismissAuth} resumes the scan.
 */
public abstract class ServiceActivity extends KpBasicActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final String LOG_TAG = "ServiceActivity";

    /** The panel the screen shows while it handles a code; hidden when the scan resumes. */
    protected View authView;

    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean paused = true;
    private SurfaceHolder surfaceHolder;

    private final Runnable requestFrame = new Runnable() {
        @Override
        public void run() {
            if (camera != null && !paused) {
                camera.setOneShotPreviewCallback(ServiceActivity.this);
            }
        }
    };

    /** A code was read; true when the screen took it (the scan then waits for dismissAuth). */
    protected abstract boolean onHandleDecode(Result rawResult, Bitmap barcode);

    @Override
    protected int getContainerViewId() {
        return R.layout.activity_qrcode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        decodeThread = new HandlerThread("ServiceActivity:decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        paused = false;
        if (surfaceHolder != null && camera == null) {
            surfaceCreated(surfaceHolder);
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        mainHandler.removeCallbacks(requestFrame);
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            mainHandler.post(requestFrame);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "The camera cannot be opened", e);
            closeCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (paused || decodeHandler == null || cam == null) {
            return;
        }
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, size.width, size.height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (paused) {
                            return;
                        }
                        if (result != null && onHandleDecode(result, null)) {
                            paused = true;
                        } else {
                            mainHandler.post(requestFrame);
                        }
                    }
                });
            }
        });
    }

    /** Decodes the frame inside the viewfinder's frame (all of it before the view is laid out). */
    private Result decode(byte[] data, int width, int height) {
        Rect frame = CameraManager.get(this).getFramingRect();
        int left = 0;
        int top = 0;
        int w = width;
        int h = height;
        if (frame != null && frame.right <= width && frame.bottom <= height) {
            left = frame.left;
            top = frame.top;
            w = frame.width();
            h = frame.height();
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    left, top, w, h, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** Hides the code's panel and resumes the scan after the delay (milliseconds). */
    protected void dismissAuth(int delay) {
        if (authView != null) {
            authView.setVisibility(View.GONE);
        }
        paused = false;
        mainHandler.removeCallbacks(requestFrame);
        mainHandler.postDelayed(requestFrame, delay);
    }
}
