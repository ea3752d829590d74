/*
 * Records a short video of up to 30 seconds as one or more segments from the device camera, inside
 * an upload activity that forwards back presses here. The camera opens on a background task once
 * the preview surface exists and camera permission is granted. The record button then checks
 * storage, camera and audio permission before it alternates start and stop of a MediaRecorder
 * bound to that camera, and each start writes a new segment file. A main-thread handler drives the
 * timer, progress bar, pulse and blink animations through delayed messages while recordSeconds
 * grows. Finishing either merges several segments with VideoMergeTask or keeps the single one,
 * then stores the result in the video database and asks the media scanner to index it.
 */
package com.cyvolio.shortvideo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.shortvideo.AppConfig;
import com.cyvolio.shortvideo.stat.ActivityLauncher;
import com.cyvolio.shortvideo.stat.event.ProgressEvent;
import com.cyvolio.shortvideo.activity.UploadActivity;
import com.cyvolio.shortvideo.model.DimenUtil;
import com.cyvolio.shortvideo.provider.VideoItemDataUtils;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.provider.dao.scan.AppInfo;
import com.cyvolio.shortvideo.provider.dao.scan.AppScanConfig;
import com.cyvolio.shortvideo.upload.scan.AppScanManager;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.utils.GcidUtil;
import com.cyvolio.shortvideo.utils.Logger;
import com.cyvolio.shortvideo.utils.PermissionHelper;
import com.cyvolio.shortvideo.utils.VideoMergeTask;
import com.cyvolio.shortvideo.view.animator.AnimationStep;
import com.cyvolio.shortvideo.view.animator.ViewAnimator;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment itself implements the recorder callbacks, the surface callbacks, the activity's
 * back handling and the merge listener, so all of them act on the same fields below.
 */
@Instrumented
public class RecordVideoFragment extends Fragment implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, SurfaceHolder.Callback, UploadActivity.BackHandler, VideoMergeTask.MergeListener {
    /**
     * Null while no camera is open. openCamera replaces it on a background thread, and
     * onHiddenChanged and surfaceDestroyed clear it when they release the camera.
     */
    private Camera camera;//当前打开的相机
    /**
     * Preview sizes are cached per facing by getOptimalPreviewSize, so switching back reuses the
     * first choice instead of scanning the supported sizes again.
     */
    private Camera.Size backPreviewSize;//后置相机预览尺寸
    private Camera.Size frontPreviewSize;//前置相机预览尺寸
    private SurfaceView previewSurface;
    private SurfaceHolder surfaceHolder;
    /**
     * Created in initViews and reused across segments by prepareRecorder. releaseRecorder sets it
     * to null, and prepareRecorder then builds a new one.
     */
    private MediaRecorder mediaRecorder;

    private TextView timeText;
    private ImageButton cancelButton, okButton, closeButton;
    private ImageButton controlButton;
    private ImageView flashButton, switchButton;
    private ProgressBar recordProgress;
    private ProgressBar progressBar;//合并视频进度条
    private Activity activity;
    /**
     * Time in milliseconds of the last successful start or stop. toggleRecording ignores taps that
     * come within 1000 ms of it.
     */
    private long lastActionTime;
    /**
     * Ends with a slash after prepareVideoDir, because createSegmentPath appends the file name
     * directly. It stays null when external storage is not mounted.
     */
    private String videoDir;//拍摄的视频所在文件夹
    /**
     * Timestamp shared by every segment of one take. It is set when the first segment path is
     * built.
     */
    private String fileStamp;
    enum STATE {PLAY, STOP}
    /**
     * PLAY only between a successful mediaRecorder.start and the next successful stop. Several
     * callers use it to decide whether stopRecord must run.
     */
    private STATE state = STATE.STOP;//录制状态
    /**
     * Read once when the fragment is constructed, and used as the bound for both camera scans.
     */
    private int cameraCount = Camera.getNumberOfCameras();//相机数量
    /**
     * Shared state: getCameraId overwrites it while scanning, and computeDisplayOrientation and
     * isFrontCamera read whichever camera it last described.
     */
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();//当前相机信息
    private View rootView;
    //默认打开后置相机
    private boolean useFrontCamera = false;
    //预览时的闪光灯模式
    private String fimalFlashMode = "auto";
    /**
     * Recorded time in seconds across all segments of the current take. Each timer tick adds 0.05
     * while recording, and progress units are this value times 20.
     */
    private float recordSeconds = 0;
    /**
     * Paired with segmentFacings: each segment's file path and the facing it was shot with.
     * prepareRecorder adds to both together and every other path removes from both together, so
     * indexes stay aligned for VideoMergeTask.
     */
    private ArrayList<String> segmentPaths;
    private ArrayList<Integer> segmentFacings;

    private String topic;
    private View timerLayout;
    private ImageButton ctrlBackground;
    private View threeSecondMark;

    /**
     * Number of segments begun in this take. It is incremented before prepareRecorder builds the
     * path, so a value of 1 marks the first segment.
     */
    private int segmentCount = 0;
    /**
     * Set when the audio permission result comes back denied, so the next denial in
     * requestAudioAndRecord also shows a toast.
     */
    private boolean audioPermissionDenied;
    private View blinkProgress;
    private int cameraId;
    /**
     * Tracks the torch state set by toggleFlash; turnOffFlash clears it.
     */
    private boolean torchOn = false;

    /**
     * Message codes: 0 is the recording tick, 2 is a one-off check for an empty segment, 3 is the
     * control-button pulse loop and 4 is the position blink loop. The loops re-post themselves, so
     * stopping one means removing its code, as stopRecord and onDestroy do.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Reaching 30 seconds ends the whole take. Returning here skips the re-post,
                    // so the tick loop stops.
                    if (recordSeconds >= 30) {
                        finishRecording();
                        reportRecordAction("30s");
                        return;
                    } else {
                        if (state == STATE.PLAY) {
                            // Each tick adds 0.05 s and re-posts after 46 ms, so the counted time
                            // only roughly follows wall time. 600 ticks reach the 30-second cap.
                            recordSeconds = (float) (recordSeconds + 0.05);
                            handler.sendEmptyMessageDelayed(0, 46);
                        }
                    }
                    // The UI refresh also runs on the tick that finds state no longer PLAY; that
                    // tick posts no successor.
                    refreshRecordState();
                    updateProgress();
                    updateButtonStates();
                    break;
                // Posted once, 90 ms after a start, to catch a segment whose file has not grown.
                case 2:
                    discardEmptySegment();
                    refreshRecordState();
                    updateProgress();
                    updateButtonStates();
                    break;
                case 3:
                    // The pulse repeats every 1640 ms: a 920 ms animation followed by a pause.
                    showCtrlBackgroundAnimation(ctrlBackground);
                    handler.sendEmptyMessageDelayed(3, 1640);
                    break;
                case 4:
                    // The blink repeats every 800 ms, which matches the 400 ms fade-in plus 400 ms
                    // fade-out in animateProgressBlink.
                    showBlinkProgress();
                    handler.sendEmptyMessageDelayed(4, 800);
                    break;
            }
        }
    };

    private String createSegmentPath() {
        // With stamp T taken at the first segment, segmentCount 1 gives T.mp4, 2 gives T_1.mp4 and
        // 3 gives T_2.mp4. A later take builds a new stamp because finishing or resetting sets
        // segmentCount back to 0.
        String path;
        if (segmentCount == 1) {
            fileStamp = "" + new Date().getTime();
            path = videoDir + fileStamp + ".mp4";
        } else {
            path = videoDir + fileStamp + "_" + (segmentCount - 1) + ".mp4";
        }
        return path;
    }

    /**
     * 检查相机权限后切换相机
     */
    private void switchCameraWithPermission() {
        // Here only the toast is shown when permission is missing; the permission request itself
        // is made through openCameraWhenPermitted.
        if (PermissionHelper.lacksPermission(activity, Manifest.permission.CAMERA)) {
            Toast toast = Toast.makeText(activity, R.string.camera_permission_lack, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            VdsAgent.showToast(toast);
        } else {
            switchCamera();
        }
    }

    /**
     * 切换相机
     */
    private void switchCamera() {
        // Switching is refused with a toast in three cases: while recording, when moving to a
        // front camera on a device without one, and once any time has been recorded. As a result a
        // take cannot change camera partway through.
        if (state == STATE.PLAY) {
            Toast toast = Toast.makeText(activity,
                    R.string.switch_camera_not_allowed_when_record,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            VdsAgent.showToast(toast);
            return;
        }
        // Only the move from back to front needs a front camera; switching back to the rear camera
        // is not blocked by this check.
        if (!hasFrontCamera() && !useFrontCamera) {
            //没有前置相机，切换失败
            Toast toast = Toast.makeText(activity,
                    R.string.front_camera_not_found, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            VdsAgent.showToast(toast);
            return;
        }
        if (recordSeconds > 0) {
            Toast toast = Toast.makeText(activity,
                    R.string.switch_camera_not_allowed_when_record,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            VdsAgent.showToast(toast);
            return;
        }
        // The flag flips before openCamera, which reads it through getCameraId. For the front
        // camera the flash button is hidden and its icon reset to off.
        useFrontCamera = !useFrontCamera;
        if (useFrontCamera) {
            flashButton.setImageResource(R.drawable.flash_light_off);
            flashButton.setVisibility(View.INVISIBLE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }
        openCamera();
    }

    /***************************************打开相机开始**************************************/

    /**
     * 加入权限检测
     */
    private void openCameraWhenPermitted() {
        Logger.d("RecordVideo", "openCameraWithPermissionChecked");
        // Opens the camera at once if CAMERA is granted. Otherwise it asks for the permission with
        // request code 181, which onRequestPermissionsResult handles. A permanent denial does
        // nothing.
        PermissionHelper.checkPermission(
                activity,
                Manifest.permission.CAMERA,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openCamera();
                    }

                    @Override
                    public void onDenied(String s) {
                        requestPermissions(new String[]{
                                Manifest.permission.CAMERA
                        }, 181);
                    }

                    @Override
                    public void onPermanentlyDenied(String s) {
                    }
                });
    }

    /**
     * 在后台线程中打开相机并开始预览
     */

    private void openCamera() {
        // Returns silently without permission, so a call that runs before the grant depends on the
        // 181 result to open the camera later.
        if (PermissionHelper.lacksPermission(activity, Manifest.permission.CAMERA)) return;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread. Any previous camera is released first; then the camera
                // with the wanted facing is opened, configured and bound to the current surface
                // holder before preview starts. Any failure, including getCameraId finding no
                // match and leaving camera null, ends in the catch, which releases a half-opened
                // camera.
                try {
                    Logger.d("RecordVideo", "openCamera start");
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                    cameraId = getCameraId();
                    if (cameraId >= 0) {
                        camera = Camera.open(cameraId);
                    }
                    configureCamera(camera);
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();
                    Logger.d("RecordVideo", "openCamera Complete " + (camera == null));
                } catch (Exception e) {// 相机加载失败
                    Logger.d("RecordVideo", "openCamera  Exception " + (camera == null));
                    e.printStackTrace();
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Logger.d("RecordVideo", "openCamera onPostExecute " + (camera == null));
                // The switch button becomes clickable only when a camera came up.
                if (camera != null) {
                    switchButton.setClickable(true);
                }
                // onHiddenChanged paints the surface black while the fragment is hidden. Clearing
                // that colour 150 ms after preview starts reveals the picture, and the activity
                // check covers the fragment being detached by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            previewSurface.setBackgroundColor(
                                    activity.getResources().getColor(R.color.transparent));
                        }
                    }
                }, 150);
            }
        }.execute();
    }

    /**
     * 在Camera中找到与屏幕适配的预览尺寸
     */
    private Camera.Size getOptimalPreviewSize() {
        // Returns the cached size for the current facing. If nothing is cached, it scans the
        // supported sizes for the widest one whose width/height is within 0.1 of 16:9. For
        // example, 1920x1080 (1.777) beats 1280x720, while 1440x1080 (1.333) is skipped; if none
        // qualify, 1280x720 is used. The choice is then cached for that facing. It returns null
        // only when no camera is open.
        Camera.Size size = null;
        if (camera != null) {
            if (backPreviewSize != null && !useFrontCamera) {
                size = backPreviewSize;
            } else if (frontPreviewSize != null && useFrontCamera) {
                size = frontPreviewSize;
            } else {
                List<Camera.Size> prevSizes;
                int maxWidth = 0;
                int ih, iw;
                Logger.d("getOptimalPreviewSize", "---surfaceWidth:" + previewSurface.getWidth() + "---surfaceHeight:" + previewSurface.getHeight());
                Camera.Parameters parameters = camera.getParameters();
                prevSizes = parameters.getSupportedPreviewSizes();
                for (Camera.Size achSize : prevSizes) {
                    Logger.d("getOptimalPreviewSize", "---SupportWidth:" + achSize.width + "---SupportHeight:" + achSize.height);
                    // This ratio is only logged; the filter below tests width/height instead.
                    double ratio = Math.abs((double) achSize.height / achSize.width);
                    Logger.d("getOptimalPreviewSize", "---ratio:" + ratio);
                    if (Math.abs((double) achSize.width / achSize.height - 1.7777777777777777) < 0.1 && achSize.width > maxWidth) {//宽高比接近16:9且宽度最大
                        maxWidth = achSize.width;
                        size = achSize;
                    }

                }
                if (size == null) {
                    // camera.new Size is needed because Camera.Size is an inner class of Camera,
                    // so building one requires the open camera instance.
                    size = camera.new Size(1280, 720);
                }
                iw = size.width;
                ih = size.height;
                Logger.d("getOptimalPreviewSize", "---width:" + iw + "---height:" + ih);
                if (useFrontCamera) {
                    frontPreviewSize = size;
                    Logger.d("getOptimalPreviewSize", "---mFrontPreviewSize width:" + frontPreviewSize.width + "---mFrontPreviewSize height:" + frontPreviewSize.height);
                } else {
                    backPreviewSize = size;
                    Logger.d("getOptimalPreviewSize", "---mBackPreviewSize width:" + backPreviewSize.width + "---mBackPreviewSize height:" + backPreviewSize.height);
                }
            }
        }
        return size;
    }

    /**
     * 得到要打开的相机id，找不到时返回-1
     */
    public int getCameraId() {
        // Leaves cameraInfo describing the returned camera, which computeDisplayOrientation and
        // isFrontCamera depend on. When nothing matches it returns -1, and cameraInfo then holds
        // the last camera scanned.
        int desiredCameraId = useFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        // 逐一遍历摄像头，返回朝向匹配的摄像头
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == desiredCameraId) {
                return i;
            }
        }
        return -1;

    }

    private boolean hasFrontCamera() {
        boolean hasFrontCamera = false;
        // Uses its own CameraInfo so the shared cameraInfo field keeps describing the open camera.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                hasFrontCamera = true;
                break;
            }
        }
        return hasFrontCamera;

    }

    private void resetFrontCameraState() {
        if (useFrontCamera) {
        }
    }

    /**
     * 屏幕关闭或系统弹窗时关闭闪光灯并停止录制
     * 在onCreate中注册
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("RecordVideo", "onReceive");
            // Screen off and closing system dialogs both turn the torch off and stop the current
            // segment; the other actions are only logged.
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Logger.d("RecordVideo", "screen on");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Logger.d("RecordVideo", "screen off");
                turnOffFlash();
                stopRecord();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                Logger.d("RecordVideo", "screen unlock");
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                Logger.d("RecordVideo", " receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS");
                turnOffFlash();
                stopRecord();
            }
        }
    };


    private void registerScreenReceiver() {
        // Registered on the activity from onCreate and unregistered in onDestroy, so it lives as
        // long as the fragment.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        Logger.d("RecordVideo", "registerReceiver");
        activity.registerReceiver(screenReceiver, filter);
    }

    /**
     * 配置相机<br>
     * 设置对焦模式、闪光灯模式、预览尺寸和显示方向
     */
    private void configureCamera(Camera camera) {
        // Continuous-picture focus is set only where supported. Flash mode is applied only to a
        // non-front camera, judged from cameraInfo as getCameraId left it. The preview size must
        // be set before setParameters, and the display orientation is set last.
        Camera.Parameters params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        if (!isFrontCamera()) {
            List<String> flashModes = params.getSupportedFlashModes();
            // 不支持闪光灯时返回null
            if (flashModes != null && flashModes.contains(fimalFlashMode)) {
                params.setFlashMode(fimalFlashMode);
            }
        }

        Camera.Size size = getOptimalPreviewSize();
        // getOptimalPreviewSize reads this.camera, not the parameter, so it relies on the field
        // already holding the camera being configured.
        params.setPreviewSize(size.width, size.height);
        camera.setParameters(params);
        camera.setDisplayOrientation(computeDisplayOrientation());
    }

    /**
     * 计算相机显示的方向
     */
    public int computeDisplayOrientation() {
        // Combines the sensor's mounting angle with the screen rotation. A back camera mounted at
        // 90 with rotation 0 gives (90 - 0 + 360) % 360 = 90. A front camera mounted at 270 with
        // rotation 0 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90.
        int result;
        int degrees = 0;
        //得到屏幕旋转角度
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        // 根据相机方向矫正画面
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }

    public boolean isFrontCamera() {
        // Reads the shared cameraInfo, so the result reflects the camera last matched by
        // getCameraId rather than useFrontCamera directly.
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
    /**
     * 快捷拍摄控制按钮出现的动画
     */
    private void animateShowButton(View view) {
        // Pop-in effect: the view fades in over 280 ms while scaling from 0 to 1.1 over 440 ms. A
        // second scale from 1.1 to 0.9 then starts at 440 ms and runs for 360 ms, all eased in and
        // out around the view's centre.
        AnimationSet animSet = new AnimationSet(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1.0f);
        alphaAnim.setDuration(280);
        ScaleAnimation scaleAnim1 = new ScaleAnimation(0, 1.1f, 0, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim1.setDuration(440);
        ScaleAnimation scaleAnim2 = new ScaleAnimation(1.1f, 0.9f, 1.1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim2.setDuration(360);
        scaleAnim2.setStartOffset(440);
        animSet.addAnimation(alphaAnim);
        animSet.addAnimation(scaleAnim1);
        animSet.addAnimation(scaleAnim2);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(animSet);
    }

    private void animateRecordButton(View recordButton, final boolean start) {
        // Squeezes the button to 0.8 and back in two 120 ms steps. The onStart listener swaps the
        // background to the playing drawable when start is true, and to the paused drawable
        // otherwise.
        ViewAnimator.animate(recordButton).scale(1.0f, 0.8f).duration(
                120).thenAnimate(recordButton).scale(0.8f, 1.0f).duration(120).onStart(new AnimationStep.AnimationStartListener() {
            @Override
            public void onStart() {
                if (start) {
                    controlButton.setBackgroundResource(R.drawable.selector_record_btn_play);
                } else {
                    controlButton.setBackgroundResource(R.drawable.selector_record_btn_pause);
                }
            }
        }).start();
    }

    private void fillVideoItem(VideoItem item, File file, String appName, String packageName) {
        // Size, modification time, a content id from GcidUtil and duration are all read from the
        // file on disk, so this must run after the file is fully written.
        item.setAppName(appName);
        item.setFileAbsolutePath(file.getAbsolutePath());
        item.setFileName(file.getName());
        item.setFileSize(file.length());
        item.setGcid(GcidUtil.getGcid(file.getAbsolutePath()));
        item.setModifyTime(file.lastModified());
        item.setDuration(DimenUtil.getVideoDuration(activity, file.getAbsolutePath()));
        item.setPackageName(packageName);
    }

    private void showCtrlBackgroundAnimation(final View view) {
        // One pulse of the ring behind the control button: it fades from 0.5 to 0 while scaling to
        // 1.3 over 920 ms and holds the end scale. Message 3 repeats it, and stopRecord hides the
        // view.
        ctrlBackground.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0f);
        alphaAnimation.setDuration(920);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(920);
        scaleAnimation.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setInterpolator(activity, android.R.interpolator.linear);
        view.startAnimation(animationSet);
    }

    /**
     * 保存录制完成视频到数据库
     *
     * @param videoPath
     */
    private void saveVideoToDatabase(String videoPath) {
        // The app name comes first from a scan config that matches the file's parent folder, then
        // from this app's own label, then from a fixed fallback. The scan-config name is stored as
        // is, while the other two pass through localizedLabel. The row also records this app's
        // package name.
        AppInfo appInfo = null;
        String name = "";

        AppScanManager scanManager = AppScanManager.getInstance(activity);
        File file = new File(videoPath);
        File parentFile = file.getParentFile();
        AppScanConfig appScanConfig = null;
        if (parentFile != null) {
            appScanConfig = scanManager.getConfigByPath(parentFile.getAbsolutePath());
        }

        if (appScanConfig != null) {
            appInfo = scanManager.getAppInfo(appScanConfig.getAppId());
        }
        if (appInfo != null) {
            name = appInfo.getAppName();
        } else {
            PackageManager pm = activity.getPackageManager();
            try {
                // A NameNotFoundException leaves name empty, which the check below replaces with
                // the fallback label.
                name = localizedLabel(pm.getPackageInfo(activity.getPackageName(), 0).applicationInfo.loadLabel(pm).toString());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(name)) {
            name = localizedLabel("其他");
        }
        String packageName = activity.getPackageName();

        VideoItem videoItem = new VideoItem();
        fillVideoItem(videoItem, file, name, packageName);
        VideoItemDataUtils videoItemDataUtils = new VideoItemDataUtils(VideoItem.class);
        videoItemDataUtils.insert(videoItem);
    }

    private String localizedLabel(String appName) {
        // Packs one name into a query-style string that carries the same value under two locale
        // keys; for example, "Camera" gives zh_cn=Camera&zh_tw=Camera&=.
        return String.format("zh_cn=%s&zh_tw=%s&=", appName, appName);
    }

    private void animateProgressBlink(View view) {
        // Sets the secondary progress to the recorded position (recordSeconds times 20) before
        // blinking the marker. The fade-in runs for 400 ms and the fade-out starts at 400 ms, 800
        // ms in all.
        recordProgress.setSecondaryProgress((int) (recordSeconds * 20));
        AlphaAnimation a1 = new AlphaAnimation(0f, 1f);
        a1.setDuration(400);
        AlphaAnimation a2 = new AlphaAnimation(1f, 0f);
        a2.setDuration(400);
        a2.setStartOffset(400);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(a1);
        animationSet.addAnimation(a2);
        view.startAnimation(animationSet);
    }

    private void slideOutView(final View view) {
        // Only the first start of a take slides the bar out; once time has been recorded, the bar
        // is already gone. It moves down by its own height over 240 ms and becomes GONE at the
        // end, and resetRecordingState shows it again.
        if (recordSeconds > 0.f) return;
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f);
        animation.setDuration(240);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

        });
        view.startAnimation(animation);
    }

    private void reportRecordAction(String action) {
        // Reports the action with the recorded seconds truncated, so 12.85 is sent as 12.
        ProgressEvent progressEvent = new ProgressEvent(action, (int) recordSeconds);
        ActivityLauncher.report(activity, progressEvent);
    }

    private void discardEmptySegment() {
        // Runs from message 2, 90 ms after a start, and checks the newest segment file: fewer than
        // 5 available bytes counts as empty. A lone empty segment resets the whole take and clears
        // both lists. A later empty segment is dropped from both lists and segmentCount is rolled
        // back; the recording is then wound down by hand instead of through stopRecord, and the
        // recorder is released. An I/O failure, such as a missing file, is only printed.
        if (segmentPaths == null) return;
        try {
            if (segmentPaths.size() == 1) {
                File file = new File(segmentPaths.get(0));
                FileInputStream fileInputStream = new FileInputStream(file);
                int size = fileInputStream.available();
                fileInputStream.close();
                if (size < 5) {
                    resetRecordingState();
                    segmentPaths.clear();
                    segmentFacings.clear();
                }
            } else if (segmentPaths.size() > 1) {
                File file = new File(segmentPaths.get(segmentPaths.size() - 1));
                FileInputStream fileInputStream = new FileInputStream(file);
                int size = fileInputStream.available();
                fileInputStream.close();
                if (size < 5) {
                    segmentCount--;
                    segmentPaths.remove(segmentPaths.size() - 1);
                    segmentFacings.remove(segmentFacings.size() - 1);
                    controlButton.setBackgroundResource(R.drawable.selector_record_btn_pause);
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    handler.removeMessages(0);
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(4);
                    ctrlBackground.setVisibility(View.INVISIBLE);
                    state = STATE.STOP;
                    releaseRecorder();
                }
                for (int i = 0; i < segmentPaths.size(); i++) {
                    Logger.d("initRecorder", "" + segmentPaths.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the current segment and the preview, then ends the take. Several segments go to
     * VideoMergeTask, which reports back through onMergeStart and onMergeEnd. A single segment
     * becomes the final file and is saved and scanned at once, so its file is kept. segmentCount
     * is cleared before the empty check, so even an empty take starts fresh.
     */
    private void finishRecording() {
        stopRecord();
        stopPreview();
        segmentCount = 0;
        if (segmentPaths == null || segmentPaths.size() == 0) return;
        if (segmentPaths.size() > 1) {
            VideoMergeTask mergeTask = new VideoMergeTask(activity, videoDir, segmentPaths, segmentFacings, this);
            mergeTask.execute();
        } else if (segmentPaths.size() == 1) {
            ShortVideo video = new ShortVideo();
            video.videoUrl = segmentPaths.get(0);
            video.path = segmentPaths.get(0);
            video.length = (long) recordSeconds;
            saveVideoToDatabase(segmentPaths.get(0));
            notifyMediaScanner(activity, segmentPaths.get(0));
            segmentPaths.clear();
            segmentFacings.clear();
            resetRecordingState();
        }
    }

    private void refreshRecordState() {
    }

    private void updateProgress() {
        // The progress maximum is 600 (30 s times 20), so 7.5 s shows 150. While anything is
        // recorded, the secondary bar runs 8 units ahead; otherwise it is 0.
        if (recordProgress == null) return;
        recordProgress.setProgress((int) (this.recordSeconds * 20));
        if (this.recordSeconds != 0.0f) {
            recordProgress.setSecondaryProgress((int) (this.recordSeconds * 20) + 8);
        } else {
            recordProgress.setSecondaryProgress(0);
        }
    }

    private void showBlinkProgress() {
        // Places a 5 dp marker at the recorded position across the screen width. On a 1080 px
        // screen, 15 s gives 1080 * 0.5 - 1 = 539 px.
        if (blinkProgress == null) return;
        blinkProgress.setVisibility(View.VISIBLE);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(activity, 5),
                DensityUtil.dip2px(activity, 5));
        lp.leftMargin = (int) (screenWidth * (recordSeconds / 30) - 1);
        blinkProgress.setLayoutParams(lp);
        animateProgressBlink(blinkProgress);
    }

    private void updateButtonStates() {
        // OK becomes usable at 3 s and pops in once, the first time it enables, while the
        // three-second mark disappears. Below 3 s it is disabled again.
        if (recordSeconds >= 3) {
            if (!okButton.isEnabled()) {
                okButton.setEnabled(true);
                threeSecondMark.setVisibility(View.GONE);
                animateShowButton(okButton);
            }
        } else {
            if (okButton.isEnabled()) {
                okButton.setEnabled(false);
            }
        }
        // Once recording passes 0.8 s, both buttons appear together the first time cancel enables.
        // Cancel then stays enabled until resetRecordingState.
        if (!cancelButton.isEnabled() && recordSeconds > 0.8) {
            cancelButton.setEnabled(true);
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            animateShowButton(okButton);
            animateShowButton(cancelButton);
        }
    }

    /**
     * 重置录制状态
     */
    private void resetRecordingState() {
        // Stops an active recording first, then zeroes the counters and returns every control to
        // its start-of-take look, including the bottom bar that slideOutView hid. It leaves
        // segmentPaths and the files alone, so callers clear or delete them.
        if (mediaRecorder != null && state != STATE.STOP) {
            stopRecord();
        }
        segmentCount = 0;
        recordSeconds = 0;
        okButton.setEnabled(false);
        cancelButton.setEnabled(false);
        okButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        timerLayout.setVisibility(View.INVISIBLE);
        // The bottom bar belongs to the activity layout, so it is looked up on the activity rather
        // than on rootView.
        activity.findViewById(R.id.rl_upload_bottombar).setVisibility(View.VISIBLE);
        turnOffFlash();
        refreshRecordState();
        updateProgress();
        showBlinkProgress();
    }

    private void deleteSegmentFiles() {
        // Deletes each listed segment file that exists but leaves the lists unchanged, so callers
        // clear them afterwards.
        if (segmentPaths == null) return;
        for (String path : segmentPaths) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 初始化控件,需要在布局文件加载之后调用
     */
    private void initViews() {
        // Must run after rootView is inflated and before prepareVideoDir, which may disable the OK
        // and cancel buttons created here.
        previewSurface = (SurfaceView) rootView.findViewById(R.id.sv_camera_preview);
        //设置恒定尺寸
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        // Fixes the preview in a 16:9 portrait box across the screen width, so 1080 px wide gives
        // 1920 px tall. This matches the 16:9 preview sizes chosen by getOptimalPreviewSize.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, (int) (w * 1.7777777777777777));
        previewSurface.setLayoutParams(lp);
        //初始化SurfaceHolder
        surfaceHolder = previewSurface.getHolder();
        // Registering the callback here is what later triggers surfaceCreated, and through it the
        // first camera open.
        surfaceHolder.addCallback(RecordVideoFragment.this);
        mediaRecorder = new MediaRecorder();
        segmentPaths = new ArrayList<>();
        segmentFacings = new ArrayList<>();
        timeText = (TextView) rootView.findViewById(R.id.tv_camera_preview_time);
        flashButton = (ImageView) rootView.findViewById(R.id.iv_camera_preview_flashlight);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                toggleFlash();
            }
        });
        if (useFrontCamera) {
            flashButton.setVisibility(View.INVISIBLE);
        }
        switchButton = (ImageView) rootView.findViewById(R.id.iv_camera_preview_switch_camera);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                switchCameraWithPermission();
            }
        });
        recordProgress = (ProgressBar) rootView.findViewById(R.id.pb_camera_preview_progress);
        // Progress runs in twentieths of a second up to the 30 s limit, which is 600 units.
        recordProgress.setMax(30 * 20);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_camera_preview_process);
        cancelButton = (ImageButton) rootView.findViewById(R.id.btn_camera_preview_cancel);
        cancelButton.setEnabled(false);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Cancel discards the take: the button animates back to paused if a segment is
                // running, the state resets, the files are removed and both lists are emptied. The
                // report comes after the reset, so it sends 0 seconds.
                if (state == STATE.PLAY) {
                    animateRecordButton(controlButton, false);
                }
                resetRecordingState();
                deleteSegmentFiles();
                segmentPaths.clear();
                segmentFacings.clear();
                reportRecordAction("cancel");

            }
        });
        okButton = (ImageButton) rootView.findViewById(R.id.btn_camera_preview_ok);
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The tap is accepted only above 3 s; a total of exactly 3 shows the too-short
                // toast.
                if (recordSeconds <= 3) {
                    Toast toast = Toast.makeText(activity, R.string.record_time_not_enough_tip, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    VdsAgent.showToast(toast);
                    return;
                }
                finishRecording();
                reportRecordAction("ok");

            }
        });
        controlButton = (ImageButton) rootView.findViewById(R.id.btn_camera_preview_control);
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Recording first needs mounted external storage, because segments are written
                // under videoDir.
                if (!isSdCardMounted()) {
                    Toast toast = Toast.makeText(activity, R.string.sdcard_unfind, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    VdsAgent.showToast(toast);
                    return;
                }
                requestAudioAndRecord();
            }
        });
        closeButton = (ImageButton) rootView.findViewById(R.id.ib_camrea_preview_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Finishes the activity, then deletes the unsaved take's segment files; the lists
                // are not cleared here.
                activity.finish();
                deleteSegmentFiles();
            }
        });
        threeSecondMark = rootView.findViewById(R.id.three_second_mark);
        RelativeLayout.LayoutParams markLp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(activity, 2),
                DensityUtil.dip2px(activity, 6));
        // The mark sits at one tenth of the width, which is 3 s on the 30 s bar.
        markLp.leftMargin = w / 10;
        markLp.addRule(RelativeLayout.ALIGN_TOP, R.id.sv_camera_preview);
        threeSecondMark.setLayoutParams(markLp);
        timerLayout = rootView.findViewById(R.id.ll_record_timer);
        ctrlBackground = (ImageButton) rootView.findViewById(R.id.btn_camera_preview_ctrl_bg);
        blinkProgress = rootView.findViewById(R.id.progressbar_blink);
        // Starts the blink loop that marks the current position while idle.
        handler.sendEmptyMessage(4);
    }

    private void requestAudioAndRecord() {
        // Here camera permission is only checked, not requested. Audio is requested with code 182,
        // and a grant in onRequestPermissionsResult calls toggleRecording.
        if (PermissionHelper.lacksPermission(activity, Manifest.permission.CAMERA)) {
            Toast toast = Toast.makeText(activity, R.string.camera_permission_lack, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            VdsAgent.showToast(toast);
            return;
        }
        PermissionHelper.checkPermission(
                activity,
                Manifest.permission.RECORD_AUDIO,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        toggleRecording();
                    }

                    @Override
                    public void onDenied(String s) {
                        requestPermissions(new String[]{
                                Manifest.permission.RECORD_AUDIO
                        }, 182);
                        // The toast appears only after an earlier request came back denied, so the
                        // first prompt appears without it.
                        if (audioPermissionDenied) {
                            Toast toast = Toast.makeText(activity, R.string.record_audio_permission_lack, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            VdsAgent.showToast(toast);
                        }
                    }

                    @Override
                    public void onPermanentlyDenied(String s) {
                        Toast toast = Toast.makeText(activity, R.string.record_audio_permission_lack, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        VdsAgent.showToast(toast);
                    }
                });
    }

    /**
     * 开始拍摄和暂停拍摄
     */
    @SuppressWarnings("deprecation")
    private void toggleRecording() {
        // Any toggle is refused with a toast while the recorded total is between 0.1 s and 1 s.
        // Taps within 1000 ms of the last start or stop are silently ignored. The button animates
        // only when the state actually changed, because both start and stop leave the state as it
        // was when they fail.
        if (recordSeconds < 1 && recordSeconds > 0.1) {
            Toast toast = Toast.makeText(activity,
                    R.string.record_time_too_short,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            VdsAgent.showToast(toast);
            return;
        }
        if (new Date().getTime() - lastActionTime >= 1000) {
            if (state != STATE.PLAY) {
                startRecord();
                if (state == STATE.PLAY) {
                    animateRecordButton(controlButton, true);
                }
            } else {
                stopRecord();
                if (state == STATE.STOP) {
                    animateRecordButton(controlButton, false);
                }
            }
        }

    }

    private void startRecord() {
        Logger.d("RecordVideo", "startRecord " + (camera == null));
        Logger.d("RecordVideo", "startRecord " + this);
        if (camera == null) {
            Toast toast = Toast.makeText(activity, R.string.camera_unfind, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            VdsAgent.showToast(toast);
            return;
        }
        // The size is taken first so the catch can tell whether prepareRecorder already added a
        // path. The catch then undoes exactly that entry and the segmentCount step.
        int pathCount = segmentPaths.size();
        try {
            switchButton.setClickable(true);
            segmentCount++;
            prepareRecorder();
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.setOnErrorListener(null);
            long s = new Date().getTime();
            mediaRecorder.start();
            long end = new Date().getTime();
            Logger.d("initRecorder", "start takes-------------------" + (end - s));
            state = STATE.PLAY;
            lastActionTime = new Date().getTime();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 拍摄时保持屏幕常亮
            timerLayout.setVisibility(View.VISIBLE);
            // Schedules the first tick at 46 ms, the empty-segment check at 90 ms and the first
            // pulse at 640 ms. It also stops the blink loop, which stopRecord restarts.
            handler.sendEmptyMessageDelayed(0, 46);
            handler.sendEmptyMessageDelayed(2, 90);
            handler.sendEmptyMessageDelayed(3, 640);
            handler.removeMessages(4);
            blinkProgress.setVisibility(View.INVISIBLE);
            controlButton.setBackgroundResource(R.drawable.selector_record_btn_play);
            // Slides the activity's bottom bar away on the first segment only; see slideOutView.
            slideOutView(activity.findViewById(R.id.rl_upload_bottombar));
        } catch (Exception e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(activity, R.string.start_media_recorder_error, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            VdsAgent.showToast(toast);
            // On failure, the switch button becomes unclickable and the recorder is released,
            // which also relocks the camera for preview.
            switchButton.setClickable(false);
            Logger.d("initRecorder", "-------------------start failed");
            if (segmentPaths.size() > pathCount) {
                segmentPaths.remove(segmentPaths.size() - 1);
                segmentFacings.remove(segmentFacings.size() - 1);
            }
            if (segmentCount > 0) {
                segmentCount--;
            }
            releaseRecorder();
        }
        resetFrontCameraState();
    }


    private void releaseRecorder() {
        // reset and release free the recorder. camera.lock takes the camera back after the unlock
        // in prepareRecorder, so preview and parameter changes work again. Because the field is
        // now null, the next prepareRecorder creates a new recorder.
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock(); //锁定相机
        }
    }

    @SuppressWarnings("deprecation")
    private void stopRecord() {
        // Does nothing unless a segment is running. The recorder is kept rather than released, and
        // prepareRecorder configures it again for the next segment.
        if (mediaRecorder == null || state == STATE.STOP) return;
        if (state != STATE.STOP) {
            try {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                long s = new Date().getTime();
                mediaRecorder.stop();
                long end = new Date().getTime();
                state = STATE.STOP;
                lastActionTime = new Date().getTime();
                Logger.d("initRecorder", "stop takes-------------------" + (end - s));
                Logger.d("initRecorder", "mRecordTime-------------------" + recordSeconds);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d("initRecorder", "-------------------stop failed");
                // If stop throws, the state stays PLAY and the activity is closed.
                activity.finish();
            }
        }
        // Whatever stop did, the screen-on flag, tick and pulse messages are cleared and the blink
        // loop is restarted.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.removeMessages(0);
        handler.removeMessages(3);
        handler.sendEmptyMessage(4);
        ctrlBackground.setVisibility(View.INVISIBLE);
        controlButton.setBackgroundResource(R.drawable.selector_record_btn_pause);
        // A pause is reported only below 30 s, because the 30-second path in the handler reports
        // its own action.
        if (recordSeconds < 30) {
            reportRecordAction("pause");
        }
    }

    private void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void toggleFlash() {
        // Toggles between torch and off on the back camera only. If the wanted mode is not
        // supported, it returns without changing torchOn or the icon.
        if (useFrontCamera) {
            Toast toast = Toast.makeText(activity,
                    R.string.front_camera_switch_flash_not_allowed,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            VdsAgent.showToast(toast);
            return;
        }
        if (camera == null) return;
        try {
            Camera.Parameters p = camera.getParameters();
            if (!torchOn) {
                if (!p.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) return;
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                if (flashButton != null) {
                    flashButton.setImageResource(R.drawable.flash_light_on);
                }
            } else {
                if (!p.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) return;
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                if (flashButton != null) {
                    flashButton.setImageResource(R.drawable.flash_light_off);
                }
            }
            camera.setParameters(p);
            // torchOn flips only after setParameters succeeds, so a thrown exception leaves the
            // tracked state unchanged.
            torchOn = !torchOn;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void turnOffFlash() {
        // Called whenever recording stops abruptly, the take resets or the camera goes away. It
        // does nothing for the front camera or when no camera is open.
        if (useFrontCamera) return;
        if (camera == null) return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                if (flashButton != null) {
                    flashButton.setImageResource(R.drawable.flash_light_off);
                }
                camera.setParameters(parameters);
                torchOn = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareVideoDir() {
        // Without mounted storage, the OK and cancel buttons are disabled and videoDir stays
        // unset. Otherwise segments go to AppConfig.rootDir plus /video. If that folder cannot be
        // created, a folder named for the current day in yyyy-MM-dd form under the root is used
        // instead.
        if (!isSdCardMounted()) {
            disableButtons();
            return;
        }
        videoDir = AppConfig.rootDir + "/video";
        File videoDirFile = new File(videoDir);
        if (!videoDirFile.exists()) {
            if (!videoDirFile.mkdirs()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                videoDir = AppConfig.rootDir + "/" + sdf.format(new Date());
                File ddf = new File(videoDir);
                if (!ddf.exists()) ddf.mkdirs();
            }
        }
        // The trailing slash lets createSegmentPath append file names directly.
        videoDir +="/";
    }

    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void disableButtons() {
        if (okButton != null) {
            okButton.setEnabled(false);
        }
        if (cancelButton != null) {
            cancelButton.setEnabled(false);
        }
    }

    private void prepareRecorder() throws IOException {
        // The camera must be unlocked before the recorder can use it. MediaRecorder needs its
        // sources set before the profile, and the output file set before prepare. The orientation
        // hint is 90 for the back camera and 270 for the front one. Where the 720p profile lookup
        // throws, the default high profile is used with its frame size forced to 1280x720.
        if (camera == null) return;
        camera.unlock();  //录制前需解锁相机
        mediaRecorder = mediaRecorder == null ? new MediaRecorder() : mediaRecorder;
        if (useFrontCamera) {
            mediaRecorder.setOrientationHint(270);
        } else {
            mediaRecorder.setOrientationHint(90);
        }
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);// 录音的配置
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 视频的配置
        CamcorderProfile profile;
        try {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } catch (Exception e) {
            e.printStackTrace();
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            profile.videoFrameWidth = 1280;
            profile.videoFrameHeight = 720;
        }
        mediaRecorder.setProfile(profile);

        // 设置预览
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());// 拍摄时预览
        String path = createSegmentPath();
        mediaRecorder.setOutputFile(path);// 保存视频到本地的地址
        // Path and facing are appended before prepare runs, so a failing prepare leaves an entry
        // that startRecord's catch removes.
        segmentPaths.add(path);
        if (!useFrontCamera) {
            // 0 marks the back camera and 1 the front; VideoMergeTask reads these alongside the
            // paths.
            segmentFacings.add(0);
        } else {
            segmentFacings.add(1);
        }
        mediaRecorder.prepare();// 准备拍摄
    }

    /**
     * 返回时有录制内容则清空，否则关闭页面
     */
    @Override
    public void handleBack() {
        // Uses the same discard steps as the cancel button, but without the report. With nothing
        // recorded, the back press closes the activity.
        if (recordSeconds > 0) {
            if (state == STATE.PLAY) {
                animateRecordButton(controlButton, false);
            }
            resetRecordingState();
            deleteSegmentFiles();
            segmentPaths.clear();
            segmentFacings.clear();
        } else {
            activity.finish();
        }
    }

    /**
     * 广播通知媒体库扫描指定的文件
     */
    public void notifyMediaScanner(Context context, String path) {
        // Sends the media scanner's scan-file broadcast with a file Uri of the path, so the media
        // store indexes the new video.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * 合并结束
     * @param videoPath
     */
    @Override
    public void onMergeEnd(String videoPath) {
        Logger.d("onMergeEnd", "--------" + videoPath);
        progressBar.setVisibility(View.GONE);
        // A null or empty path means no merged file, and the segments, lists and recorded time
        // then stay as they are. Otherwise the merged file is saved and scanned, the segment files
        // are deleted and the take is reset.
        if (videoPath == null || TextUtils.isEmpty(videoPath)) return;
        ShortVideo video = new ShortVideo();
        video.videoUrl = videoPath;
        video.path = videoPath;
        video.length = (long) recordSeconds;
        Logger.d("RecordVideo", "video.length = " + video.length);
        saveVideoToDatabase(videoPath);
        notifyMediaScanner(activity, videoPath);
        deleteSegmentFiles();
        segmentPaths.clear();
        segmentFacings.clear();
        resetRecordingState();
    }

    /**
     * 合并开始
     */
    @Override
    public void onMergeStart() {
        // Shows the merge progress bar, which onMergeEnd hides again.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*****************************生命周期********************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("RecordVideo", "onCreate");
        super.onCreate(savedInstanceState);
        // Reads the topic extra from the launching intent and registers this fragment as the
        // activity's back handler, which requires the host to be an UploadActivity. It then starts
        // listening for screen-off and system-dialog events.
        activity = getActivity();
        Intent intent = activity.getIntent();
        if (intent != null) {
            topic = intent.getStringExtra("topic");
        } else {
            topic = "";
        }
        ((UploadActivity) activity).setBackHandler(this);
        registerScreenReceiver();
    }



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("RecordVideo", "onCreateView");
        // Views are built before prepareVideoDir so it can disable buttons when storage is
        // missing. The camera itself opens later, from surfaceCreated.
        rootView = inflater.inflate(R.layout.fragment_record_video, container, false);
        initViews();// 初始化界面
        prepareVideoDir();
        return rootView;
    }

    @Override
    public void onDestroy() {
        Logger.d("RecordVideo", "onDestroy");
        super.onDestroy();
        // Releases the recorder without touching the camera, unregisters the receiver added in
        // onCreate and drops every pending handler message, so no loop keeps running after
        // destruction.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        activity.unregisterReceiver(screenReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        Logger.d("initRecorder", "-------------------onError");
        // A recorder error or info event abandons the current take's state through
        // resetRecordingState, while segment files stay in place.
        resetRecordingState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        VdsAgent.onFragmentHiddenChanged(this, hidden);
        Logger.d("RecordVideo", "onHiddenChanged");
        super.onHiddenChanged(hidden);
        // When hidden, recording stops, any recorded time is reset, the tick is removed and the
        // preview is painted black. The camera field is cleared before its release runs on a
        // background task, so no other path uses a camera that is being released.
        if (hidden) {
            if (mediaRecorder != null && state == STATE.PLAY) {
                stopRecord();
            }
            if (recordSeconds > 0) {
                resetRecordingState();
            }
            handler.removeMessages(0);
            if (previewSurface != null) {
                previewSurface.setBackgroundColor(getResources().getColor(R.color.black));
            }
            if (camera == null) return;
            turnOffFlash();
            final Camera releasingCamera = camera;
            camera = null;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    releasingCamera.release();
                    return null;
                }
            }.execute();
        } else {
            // When shown again, the camera reopens through the permission check, and openCamera
            // clears the black background after 150 ms.
            openCameraWhenPermitted();
        }
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        Logger.d("initRecorder", "-------------------onInfo");
        resetRecordingState();
    }

    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    /**
     * 权限申请结果处理
     * @param permsRequestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        Logger.d("RecordVideo", "onRequestPermissionsResult ");
        switch (permsRequestCode) {
            // Code 181 comes from openCameraWhenPermitted, and every requested permission must be
            // granted before the camera opens.
            case 181:
                boolean cameraAccepted = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) cameraAccepted = false;
                }
                if (cameraAccepted) {
                    openCamera();
                }

                break;

            // Code 182 comes from requestAudioAndRecord. A grant resumes the toggle the user asked
            // for, while a denial is remembered for the next toast.
            case 182:
                boolean audioAccepted = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) audioAccepted = false;
                }
                if (!audioAccepted) {
                    audioPermissionDenied = true;
                } else {
                    audioPermissionDenied = false;
                    toggleRecording();
                }
                break;
            default:
                super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
                break;
        }
    }


    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    /*******************SurfaceView********************/
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
        // Only keeps the newest holder; the camera is not reconfigured when the surface size
        // changes.
        Logger.d("RecordVideo", "surfaceChanged");
        surfaceHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d("RecordVideo", "surfaceCreated");
        // The camera can only show preview once a surface exists, so opening starts here.
        surfaceHolder = holder;
        openCameraWhenPermitted();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d("RecordVideo", "surfaceDestroyed");
        // Clears the holder, stops a running segment and releases the camera on this thread before
        // the surface goes away.
        surfaceHolder = null;
        if (mediaRecorder != null && state == STATE.PLAY) {
            stopRecord();
        }
        if (camera != null) {
            turnOffFlash();
            camera.release();
            camera = null;
        }
        handler.removeMessages(0);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

}
