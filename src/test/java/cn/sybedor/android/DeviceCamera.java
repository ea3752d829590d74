package cn.sybedor.android;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's cameras (a stand-in; Robolectric's camera shows nothing), a back and a front one, and
 * its display, which makes the shown screen's surfaces (their holders' callbacks told, as Robolectric
 * does not). Held over a QR code, the camera the screen opened hands it the frame it asks for: a
 * picture (NV21) of the preview's size with the code, black on white, in its middle.
 */
public final class DeviceCamera {

    /** The surface views whose surfaces were made, with the size last told. */
    private static final Map<SurfaceView, String> MADE = new WeakHashMap<>();

    private DeviceCamera() {
    }

    /** The phone's cameras: a back one (0) and a front one (1), their sensors turned as a phone's are. */
    public static void install() {
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /**
     * The device shows the screen: the surfaces of its shown surface views that have none yet are
     * made and those whose size changed are changed, their holders' callbacks told (created, then
     * changed to the view's size; a GLSurfaceView's thread then calls its renderer, see DeviceGl).
     * Returns the last shown surface view of the screen, or null.
     */
    public static SurfaceView makeSurfaces(Activity screen) {
        SurfaceView preview = null;
        List<View> views = new ArrayList<>();
        views.add(screen.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                if (((ViewGroup) view).getChildAt(j).getVisibility() == View.VISIBLE) {
                    views.add(((ViewGroup) view).getChildAt(j));
                }
            }
            if (view instanceof SurfaceView) {
                preview = (SurfaceView) view;
                String size = preview.getWidth() + "x" + preview.getHeight();
                String made = MADE.put(preview, size);
                for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
                    if (made == null) {
                        callback.surfaceCreated(preview.getHolder());
                    }
                    if (!size.equals(made)) {
                        callback.surfaceChanged(preview.getHolder(), PixelFormat.RGB_565, preview.getWidth(), preview.getHeight());
                    }
                }
            }
        }
        return preview;
    }

    /** Shows the screen a QR code of TEXT; false when the screen opened no camera. */
    public static boolean show(Activity screen, String text) throws Exception {
        SurfaceView preview = makeSurfaces(screen);
        // the clock runs (frames, then what the screen posted)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Camera camera = null;
        for (Class<?> type = screen.getClass(); camera == null && type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == Camera.class) {
                    field.setAccessible(true);
                    camera = (Camera) field.get(screen);
                }
            }
        }
        if (camera == null || preview == null) {
            return false;
        }
        // the preview fills the surface; the person holds the code in the middle of the viewfinder
        int width = preview.getWidth() > 0 ? preview.getWidth() : 480;
        int height = preview.getHeight() > 0 ? preview.getHeight() : 800;
        int size = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (code.get(x, y)) {
                    frame[(y + (height - size) / 2) * width + x + (width - size) / 2] = 0;
                }
            }
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame);
        // the screen reads the frame on a thread of its own
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }
}
