/*
 * Hosts the camera preview in a RelativeLayout and drives segmented recording through the
 * RecorderInterface calls. Settings are checked and stored in VideoParam before the preview is
 * shown (onResume) or before recording starts. startRecord opens the first clip from ClipManager,
 * pauseRecord ends the current clip, resumeRecord opens a new one, and the two stop methods finish
 * with either an mp4 or a project JSON. Clip completion comes back through onFeedbackListener,
 * which stores the clip duration, reports part completion and builds the final output once
 * recording has ended. Shared boolean flags gate every call, so the expected order is configure,
 * show, start, pause or resume, then stop.
 */
package com.duanqu.qupai.minisdk.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duanqu.qupai.httpfinal.QupaiHttpFinal;
import com.duanqu.qupai.license.LicenseImpl;
import com.duanqu.qupai.license.LicenseType;
import com.duanqu.qupai.minisdk.RecorderCallback;
import com.duanqu.qupai.minisdk.RecorderInterface;
import com.duanqu.qupai.minisdk.record.ClipManager;
import com.duanqu.qupai.minisdk.record.Recorder;
import com.duanqu.qupai.minisdk.record.VideoParam;
import com.duanqu.qupai.minisdk.util.DebugUtil;
import com.duanqu.qupai.project.Clip;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RecordView extends RelativeLayout implements RecorderInterface {

    /**
     * Destination passed to clipManager.createMp4 when the final video is built; set only before
     * recording starts.
     */
    private String output;

    /**
     * Client callback stored by setCallback; onProgress, onError and the deferred completion in
     * OnCompletion check it for null before use.
     */
    private RecorderCallback callback;

    private Context context;
    private CameraSurfaceView cameraView;

    /**
     * True after a successful onResume and cleared by onPause; pre-show settings are refused while
     * it is true, and preview-only actions are refused while it is false.
     */
    private boolean isShowOpen = false;


    /**
     * Both switches are fixed before the preview is shown and read by the touch and scale
     * handlers.
     */
    private boolean canFoucs = false;
    private boolean canZoom = false;
    private ImageView focusView;
    /**
     * Stays null until setDefaultFoucsImage, and tap-to-focus is skipped while it is null.
     */
    private Animator focusAnimation=null;
    /**
     * isRecordStart spans startRecord to a successful stop; isRecordResume is true only while a
     * clip is being written; isResume lets onPause call cameraView.onPause once per show.
     */
    private boolean isRecordStart = false;
    private boolean isRecordResume = false;
    private boolean isResume = false;

    /**
     * Selects which output OnCompletion builds when the last clip finishes after a stop.
     */
    enum StopEvent
    {
        CREATEVIDEO,
        CREATEJSON
    }
    /**
     * Folder for clip files; when it is still null at startRecord, a folder named by dir under the
     * app's external files directory is used.
     */
    private String tempPath = null;
    /**
     * Written only when a stop call succeeds; while it is null, OnCompletion falls through to the
     * mp4 branch.
     */
    StopEvent stopEvent;
    /**
     * Returns false before videoParam exists; otherwise reports the facing stored in videoParam.
     */
    @Override
    public boolean isFrontCamera() {
        if (videoParam!=null)
        {
            return videoParam.isFrontCamera();
        }
        return false;
    }

    /**
     * Holds one of 0, 90, 180 or 270 and is applied to the camera view and videoParam at each
     * startRecord.
     */
    private int recordRotate = 0;


    private String dir = "recoder";

    private VideoParam videoParam;
    private ScaleGestureDetector mScaleDetector;

    /**
     * Returns the rotation unchanged; startRecord passes this result to the camera view.
     */
    private int rotateMix(int rotate)
    {
        return rotate;
    }
    private ClipManager clipManager;

    private RecorderInterface.ReturnCode ret;

    /**
     * Runs before initView in every constructor, because initView builds CameraSurfaceView from
     * the videoParam created here. The license check starts here, and startRecord later refuses to
     * run unless the license state is normal.
     */
    private void initArgs(Context context) {
        QupaiHttpFinal.getInstance().initOkHttpFinal();
        licenseImpl = LicenseImpl.getInstance(context.getApplicationContext());
        clipManager = new ClipManager();
        mScaleDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        setOnTouchListener(RecordOnTouchListener);
        videoParam = new VideoParam();
        // Making the view clickable lets its own onTouchEvent consume ACTION_DOWN, so later moves
        // and ACTION_UP still reach the touch listener even though that listener returns false.
        this.setLongClickable(true);
        licenseImpl.checkLicense();
    }

    private LicenseImpl licenseImpl;
    /**
     * Set to false by pauseRecord and back to true in OnCompletion; while it is false, startRecord
     * refuses and getRecordStatus reports PAUSEING.
     */
    private boolean isPartCompletion = true;
    @Override
    public RecorderInterface.ReturnCode setRotation(int rotate) {
        RecorderInterface.ReturnCode code = RecorderInterface.ReturnCode.ERROR_UNKNOWN;
        if (isRecordStart)
        {
            code = RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETBEFORESTART;
            return code;
        }
        if (rotate == 0 || rotate == 90  || rotate == 180   || rotate == 270)
        {
            recordRotate = rotate;
            code = RecorderInterface.ReturnCode.SUCCESS;
        }
        return code;
    }

    /**
     * Each scale event sends the detector's factor straight to the camera view. That factor is the
     * ratio to the previous event, not to the start of the pinch.
     */
    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        //注意下，返回值，如果为true: 说明已经处理完成了
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (canZoom)
            {
                cameraView.setZoom(detector.getScaleFactor());
                DebugUtil.logE("qupaiZoom", "getScaleFactor"  + detector.getScaleFactor());
            }

            //detector.getScaleFactor()：获取当前的缩放系数

            return true;
        }

        //注意下，返回值，开始上述的操作的时候是否可以，如果为true: 说明上述解释监听的操作，可以进行，否则不行
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    /**
     * Marks a gesture that involved a second finger, so the ACTION_UP ending a pinch does not also
     * trigger a focus tap; it is cleared on every ACTION_UP.
     */
    private boolean mulPoint = false;

    /**
     * Runs only while the preview is shown. Every event goes to the scale detector first, and a
     * single-finger release is treated as a focus tap.
     */
    private View.OnTouchListener RecordOnTouchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getActionMasked();
            DebugUtil.logE("qupaidebug", "cameraview on touch" + action + "isShowOpen" + isShowOpen);
            if (isShowOpen) {
                mScaleDetector.onTouchEvent(event);
                if (action == MotionEvent.ACTION_UP && focusView != null)
                {
                    DebugUtil.logE("qupaidebug", "cameraview on touch ACTION_up " + "canfoucs " + canFoucs + "mulpoint" + mulPoint);
                    if (canFoucs && !mulPoint && focusAnimation!=null) {
                        // Cancelling first lets a new tap restart the indicator animation from its
                        // beginning instead of stacking on the running one.
                        focusAnimation.cancel();
                        int width = focusView.getWidth();
                        int height = focusView.getHeight();
                        float x = event.getX();
                        float y = event.getY();
                        // Centres the indicator on the tap; for example, an 80-pixel-wide
                        // indicator tapped at x=300 is placed at x=260.
                        focusView.setX(x - width / 2);
                        focusView.setY(y - height / 2);
                        focusAnimation.start();
                        // The focus point is normalised to this view's size; a tap at (300, 400)
                        // in a 600x800 view becomes (0.5, 0.5).
                        cameraView.setFoucs(x/RecordView.this.getWidth(), y/RecordView.this.getHeight());
                        DebugUtil.logE("qupaidebug", "cameraview on touch ACTION_POINTER_UP foucs，x - width / 2" + (x - width / 2)+ "width" + focusView.getWidth() + "height" + focusView.getHeight() + "duration" + focusAnimation.getDuration());
                    }
                    mulPoint = false;
                } else if(action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
                {
                    mulPoint = true;
                }
            }
            return false;
        }
    };

    /**
     * Thumbnail path that startRecord hands to clipManager.
     */
    private String pngPath;

    private QupaiStatus status;

    /**
     * Shows the focus indicator while its animation runs and hides it when the animation ends.
     * Animator.cancel also calls onAnimationEnd, so a cancelled run hides it as well.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            if (focusView!=null) {
                DebugUtil.logE("qupai_recodeview", "start");
                focusView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (focusView!=null) {
                DebugUtil.logE("qupai_recodeview", "start");
                focusView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }
    };
    /**
     * Defaults to on and is applied to the camera view again on every successful onResume.
     */
    private boolean beautyOpen = true;


    @Override
    public RecorderInterface.QupaiSwitch getBeautyStatus() {
        return beautyOpen ? QupaiSwitch.OPEN : QupaiSwitch.CLOSE;
    }

    @Override
    public long getDuration() {
        // Returns clipManager's counted time, the same base that onProgress adds the live clip
        // position to.
        return clipManager.getCountTime();
    }

    @Override
    public RecorderInterface.ReturnCode setFps(int fps) {
        if (isRecordStart)
        {
            return RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETBEFORESTART;
        }

        if (fps < 0)
        {
            return RecorderInterface.ReturnCode.ERROR_NEGATIVEVIDEOFPS;
        }

        videoParam.setVideoFps(fps);
        if (fps < 10)
        {
            return RecorderInterface.ReturnCode.WARNING_FPSTOLOW;
        }

        if (fps > 30)
        {
            return RecorderInterface.ReturnCode.WARNING_FPSTOHIGH;
        }
        return RecorderInterface.ReturnCode.SUCCESS;
    }

    @Override
    public RecorderInterface.ReturnCode setGop(int gop) {
        if (isRecordStart)
        {
            return RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETBEFORESTART;
        }

        if (gop < 0)
        {
            return RecorderInterface.ReturnCode.ERROR_NEGATIVEVIDEOGOP;
        }

        videoParam.setVideoGop(gop);

        return RecorderInterface.ReturnCode.SUCCESS;
    }

    @Override
    public RecorderInterface.ReturnCode switchZoom(RecorderInterface.QupaiSwitch qupaiSwitch) {
        if (isShowOpen)
        {
            return RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETBEFORESHOW;
        }

        canZoom = qupaiSwitch != QupaiSwitch.CLOSE;
        return RecorderInterface.ReturnCode.SUCCESS;
    }

    @Override
    public RecorderInterface.ReturnCode setFormat(String format) {
        if (isRecordStart)
        {
            return RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETBEFORESTART;
        }

        if (format.endsWith("mov"))
        {
            videoParam.setVideoFormat("mov");
        }
        else if (format.endsWith("mp4"))
        {
            videoParam.setVideoFormat("mp4");
        }
        else
        {
            return RecorderInterface.ReturnCode.ERROR_UNKNOWN;
        }

        // Keeps ClipManager's format in step with the one just stored in videoParam.
        clipManager.setFormat(videoParam.getVideoFormat());

        return RecorderInterface.ReturnCode.SUCCESS;
    }

    /**
     * This is the only place in this class that attaches onFeedbackListener to the camera view, so
     * progress and completion handling depend on this call.
     */
    public void setCallback(RecorderCallback callback) {
        cameraView.setCallback(onFeedbackListener);
        this.callback = callback;
    }

    @Override
    public RecorderInterface.ReturnCode setManualFocuse(RecorderInterface.QupaiSwitch qupaiSwitch) {
        if (isShowOpen)
        {
            return RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETBEFORESHOW;
        }

        if (qupaiSwitch == QupaiSwitch.CLOSE)
        {
            canFoucs = false;
        }
        else {
            canFoucs = true;
        }
        return RecorderInterface.ReturnCode.SUCCESS;
    }

    /**
     * All three constructors keep the same order: store the context, then initArgs, then initView.
     */
    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initArgs(this.context);

        initView(this.context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initArgs(this.context);

        initView(this.context);
    }

    public RecordView(Context context) {
        super(context);
        this.context = context;

        initArgs(this.context);

        initView(this.context);
    }

    /**
     * Accepts every path; setOutputPath returns its result.
     */
    private RecorderInterface.ReturnCode checkFilePath(String path)
    {
        return RecorderInterface.ReturnCode.SUCCESS;
    }

    @Override
    public RecorderInterface.ReturnCode setOutputPath(String path) {
        if (isRecordStart)
        {
            return RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETBEFORESTART;
        }
        output = path;

        return checkFilePath(output);
    }

    @Override
    public RecorderInterface.QupaiStatus getRecordStatus() {

        if (isRecordStart)
        {
            if (isRecordResume)
            {
                return RecorderInterface.QupaiStatus.RECORDING;
            }
            else
            {
                if (isPartCompletion)
                {
                    return RecorderInterface.QupaiStatus.PAUSE;
                }
                return RecorderInterface.QupaiStatus.PAUSEING;
            }
        }
        else
        {
            if (isCompletion)
            {
                return RecorderInterface.QupaiStatus.STOP;
            }

            return RecorderInterface.QupaiStatus.STOPING;
        }
    }

    /**
     * Cleared when a clip starts and set again in OnCompletion; the stop methods read it to decide
     * whether to build the output immediately.
     */
    private boolean isCompletion = true;

    /**
     * The clip being written or last written; startRecord and each resumeRecord replace it.
     */
    private Clip curClip;

    private Recorder.OnFeedbackListener onFeedbackListener = new Recorder.OnFeedbackListener()
    {

        @Override
        public void onProgress(Recorder recorder, long pts) {
            Log.e(TAG, "onProgress + " + pts + "clipManager.getCountTime() +" + clipManager.getCountTime());
            if (callback != null) {
                callback.onProgress(clipManager.getCountTime() + pts);
            }
        }

        @Override
        public void OnCompletion(Recorder recorder) {
            Log.e(TAG, "OnCompletion : " + curClip.getPath() + " record start ： " + isRecordStart);
            if (recorder.getClipDuration() > 0)
            {
                curClip.setDurationNano(recorder.getClipDuration() * 1000000);
                clipManager.onRecordStop(curClip);
            }

            curClip.setState(Clip.State.COMPLETED);
            isCompletion = true;



            // Only a pause-initiated stop leaves isPartCompletion false, so onPartCompletion fires
            // for pauses and not for a stop made while recording.
            if (!isPartCompletion)
            {
                Log.e(TAG, "onPartCompletion ： " + curClip.getPath());
                callback.onPartCompletion(recorder.getClipDuration());
                isPartCompletion = true;
            }

            int ret = 0;
            // The output is built here only when a stop call has already cleared isRecordStart.
            // stopEvent picks JSON or mp4, and a return of 0 counts as success.
            if (!isRecordStart)
            {
                if (stopEvent == StopEvent.CREATEJSON) {
                    ret = clipManager.createProjectJson();
                }
                else
                {
                    ret = clipManager.createMp4(output);
                }

                if (callback != null) {
                    if (ret == 0) {
                        Log.e(TAG, "OnCompletion OnCompletion ： " + curClip.getPath());
                        callback.OnCompletion();
                    } else {
                        callback.onError(RecorderInterface.ReturnCode.ERROR_FILECREATEFAILED);
                    }
                }
            }
        }

        @Override
        public void onError(Recorder recorder , int errorCode)
        {
            if (callback != null) {
                callback.onError(RecorderInterface.ReturnCode.ERROR_UNKNOWN);
            }
        }
    };

    @Override
    public RecorderInterface.ReturnCode setVideoSize(int imageW, int imageH) {
        if (isShowOpen)
        {
            return RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETBEFORESHOW;
        }

        if (imageW % 4 != 0)
        {
            imageW = imageW / 4 * 4;
        }

        if (imageH % 4 != 0)
        {
            imageH = imageH / 4 * 4;
        }
        videoParam.setImageW(imageW);
        videoParam.setImageH(imageH);

        return RecorderInterface.ReturnCode.SUCCESS;
    }

    @Override
    public RecorderInterface.ReturnCode setPngPath(String path) {
        pngPath = path;
        return RecorderInterface.ReturnCode.SUCCESS;
    }

    /**
     * Checks the device's camera-flash feature through PackageManager.
     */
    private boolean checkFlashlight() {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public RecorderInterface.ReturnCode setDefaultFoucsImage(int animId, int imageId) {
        if (isShowOpen)
        {
            return RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETBEFORESHOW;
        }

        if (focusView != null)
        {
            removeView(focusView);
        }

        focusView = new ImageView(context);
        focusView.setImageResource(imageId);
        focusAnimation = AnimatorInflater.loadAnimator(context, animId);
        focusAnimation.addListener(animatorListener);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(focusView);
        focusAnimation.setTarget(focusView);
        focusView.setVisibility(View.INVISIBLE);

        return RecorderInterface.ReturnCode.SUCCESS;
    }

    private RecorderInterface.ReturnCode setAudioArgs(int chn, int bps)
    {
        if (isShowOpen)
        {
            return RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETBEFORESHOW;
        }
        return  RecorderInterface.ReturnCode.SUCCESS;
    }

    @Override
    public RecorderInterface.ReturnCode switchDebug(RecorderInterface.QupaiSwitch qupaiSwitch) {
        if (qupaiSwitch == QupaiSwitch.OPEN)
        {
            DebugUtil.debug = true;
        }
        else {
            DebugUtil.debug = false;
        }
        return RecorderInterface.ReturnCode.SUCCESS;
    }

    @Override
    public RecorderInterface.ReturnCode setTempPath(String path) {
        tempPath = path;
        return RecorderInterface.ReturnCode.SUCCESS;
    }

    @Override
    public RecorderInterface.ReturnCode selectAudioEncoder(String encoder) {
        if (isRecordStart)
        {
            return RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETBEFORESTART;
        }

        if (encoder.equals("aac") || encoder.equals("pcms16"))
        {
            cameraView.setAudioEncoder(encoder);
        }
        return  RecorderInterface.ReturnCode.SUCCESS;
    }

    @Override
    public RecorderInterface.ReturnCode setBps(int bps) {
        if (isRecordStart)
        {
            return RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETBEFORESTART;
        }

        if (bps < 0)
        {
            return RecorderInterface.ReturnCode.ERROR_NEGATIVEVIDEOBPS;
        }

        videoParam.setBps(bps);

        if (bps < 50)
        {
            return RecorderInterface.ReturnCode.WARNING_BPSTOLOW;
        }

        if (bps > 5000)
        {
            return RecorderInterface.ReturnCode.WARNING_BPSTOHIGH;
        }

        return RecorderInterface.ReturnCode.SUCCESS;
    }

    @Override
    public RecorderInterface.ReturnCode setDefualtCamera(RecorderInterface.CameraId id)
    {
        if (isShowOpen)
        {
            return RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETBEFORESHOW;
        }

        if (id == RecorderInterface.CameraId.BACKCAMERA) {
            if (videoParam.setBackCamera() < 0)
            {
                return RecorderInterface.ReturnCode.ERROR_OPENCAMERAFAILED;
            }
        }
        else
        {
            if (videoParam.setFrontCamera() < 0)
            {
                return RecorderInterface.ReturnCode.ERROR_OPENCAMERAFAILED;
            }
        }

        return RecorderInterface.ReturnCode.SUCCESS;
    }

    @Override
    public RecorderInterface.ReturnCode changeCamera() {

        if (!isShowOpen)
        {
            return RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETAFTERSHOW;
        }

        if (isRecordResume)
        {
            pauseRecord();
        }

        RecorderInterface.ReturnCode ret = cameraView.changeCamera();

        if (ret == RecorderInterface.ReturnCode.SUCCESS)
        {
            if (videoParam.isFrontCamera())
            {
                videoParam.setBackCamera();
            }
            else
            {
                videoParam.closeLight();
                videoParam.setFrontCamera();
            }

            cameraView.switchBeauty(true);
        }

        return ret;
    }

    private static final String TAG = "qupai";

    /**
     * Adds the camera surface as a full-size, centred child built from videoParam, so initArgs
     * must run first.
     */
    private void initView(Context context) {
        cameraView = new CameraSurfaceView(context, videoParam);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        cameraView.setLayoutParams(param);
        addView(cameraView);
    }

    @Override
    public RecorderInterface.ReturnCode deletePart(int index) {
        if (isRecordStart)
        {
            if (!isRecordResume)
            {
                int ret = clipManager.deletePart(index);

                if (ret < 0)
                {
                    return RecorderInterface.ReturnCode.ERROR_UNKNOWN;
                }

                callback.onProgress(clipManager.getCountTime());

                return RecorderInterface.ReturnCode.SUCCESS;
            }

            return RecorderInterface.ReturnCode.ERROR_WITHOUTPAUSE;
        }
        else {
            return RecorderInterface.ReturnCode.ERROR_WITHOUTSTART;
        }
    }

    @Override
    public void setSurfaceVisibility(int value) {
        if (cameraView != null) {
            cameraView.setVisibility(value);
        }
    }

    @Override
    public RecorderInterface.ReturnCode onResume() {
        RecorderInterface.ReturnCode ret = RecorderInterface.ReturnCode.ERROR_UNKNOWN;

        if (isShowOpen) {
            ret = RecorderInterface.ReturnCode.ERROR_CALLSHOWMULTIPLES;

            return ret;
        }

        if (videoParam.checkParam() < 0)
        {
            ret = RecorderInterface.ReturnCode.ERROR_OPENCAMERAFAILED;
            return ret;
        }

        ret = cameraView.show();

        cameraView.switchBeauty(beautyOpen);
        if (ret.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal())
        {
            isShowOpen = true;
            isResume = true;
        }
        return ret;
    }

    @Override
    public RecorderInterface.ReturnCode onPause() {
            isShowOpen = false;
        RecorderInterface.ReturnCode ret = RecorderInterface.ReturnCode.SUCCESS;
        if (isRecordResume) {
            pauseRecord();

            cameraView.onPause();
            ret = RecorderInterface.ReturnCode.WARNING_PAUSEVIDEORECORD;
        }
        else
        {
            if (isResume)
            {
                isResume = false;
                cameraView.onPause();
            }
        }

        return ret;
    }

    @Override
    public void onDestroy() {
        if (isRecordResume)
        {
            pauseRecord();
        }
        isResume = false;
        cameraView.destroy();
    }

    @Override
    public int getPartCount() {
        if (clipManager == null)
         return 0;

        return clipManager.getClipCount();
    }

    @Override
    public RecorderInterface.ReturnCode startRecord() {

        RecorderInterface.ReturnCode ret = RecorderInterface.ReturnCode.SUCCESS;
        if (clipManager == null) {
            ret = RecorderInterface.ReturnCode.ERROR_FILECREATEFAILED;
            return ret;
        }

        if (isRecordStart) {
            ret = RecorderInterface.ReturnCode.ERROR_CALLSTARTMULTIPLES;
            return ret;
        }

        if (!isShowOpen)
        {
            ret = RecorderInterface.ReturnCode.ERROR_STARTRECORDWITHOUTSHOW;
            return ret;
        }

        if (licenseImpl.isLicenseCompletion() != LicenseType.normal)
        {
            ret = RecorderInterface.ReturnCode.ERROR_LICENSEFAILED;
            return ret;
        }

        if (!isPartCompletion)
        {
            ret = RecorderInterface.ReturnCode.ERROR_WAITFORLASTPART;
            return ret;
        }

        cameraView.setVideoRotation(rotateMix(recordRotate));
        videoParam.setRotate(recordRotate);

        if (tempPath == null)
        {
            // When getExternalFilesDir returns null, new File(null, dir) yields just the relative
            // name in dir.
            File out = context.getExternalFilesDir(null);
            tempPath = new File(out, dir).getPath();

        }
        clipManager.setPath(tempPath);
        clipManager.setThumbnailPath(pngPath);
        clipManager.setSize(videoParam.getVideoW(), videoParam.getVideoH());
        curClip = clipManager.createClip();

        if (!clipManager.isReady())
        {
            ret = RecorderInterface.ReturnCode.ERROR_UNKNOWN;
            return ret;
        }

        ret = cameraView.startRecord(curClip.getPath());
        Log.d("CLIP", "record start : " + curClip.getPath());

        if (ret.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal())
        {
            Log.d("CLIP", "record start : normal");
            clipManager.onRecordStart(curClip);
            isRecordStart = true;
            isRecordResume = true;
            isCompletion = false;
        }
        return ret;
    }

    @Override
    public RecorderInterface.ReturnCode resumeRecord() {

        RecorderInterface.ReturnCode ret = RecorderInterface.ReturnCode.SUCCESS;
        if (!isRecordStart)
        {
            ret = RecorderInterface.ReturnCode.ERROR_RECORDNOTSTART;
            return ret;
        }
        else {
            if (isRecordResume)
            {
                ret = RecorderInterface.ReturnCode.ERROR_RECORDNOTPAUSE;
                return ret;
            }

            curClip = clipManager.createClip();

            ret = cameraView.startRecord(curClip.getPath());

            Log.e(TAG, "resumeRecord ： " + curClip.getPath());
            if (ret.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal())
            {
                Log.e(TAG, "resumeRecord ： normal");
                clipManager.onRecordStart(curClip);
                isRecordResume = true;
                isCompletion = false;
                ret = RecorderInterface.ReturnCode.SUCCESS;
            }
            return ret;
        }
    }

    @Override
    public RecorderInterface.ReturnCode pauseRecord() {

        RecorderInterface.ReturnCode ret = RecorderInterface.ReturnCode.SUCCESS;


        if (!isRecordStart)
        {
            ret = RecorderInterface.ReturnCode.ERROR_RECORDNOTSTART;
            return ret;
        }
        else {
            if (!isRecordResume)
            {
                ret = RecorderInterface.ReturnCode.ERROR_RECORDNOTRESUME;
                return ret;
            }
            DebugUtil.logE("qupai", "recorder stop record1");
            isPartCompletion = false;
            ret = cameraView.stopRecord();
            DebugUtil.logE("qupai", "recorder stop record2");

            if (ret.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal())
            {
                isRecordResume = false;
                DebugUtil.logE("qupai", "recorder stop record4");

            }
            return ret;
        }

    }

    @Override
    public RecorderInterface.ReturnCode stopRecordToVideo() {
        RecorderInterface.ReturnCode ret = RecorderInterface.ReturnCode.SUCCESS;

        if (isRecordResume)
        {
            ret = cameraView.stopRecord();
        }
        else if (isRecordStart)
        {
            if (isCompletion)
            {
                if (curClip.getState() == Clip.State.COMPLETED) {
                    Map config = new HashMap();
                    config.put("duration", clipManager.getDuration());
                    config.put("points", clipManager.getClipCount());
                    if (clipManager.createMp4(output) == 0) {
                        callback.OnCompletion();
                    }
                    else
                    {
                        ret = RecorderInterface.ReturnCode.ERROR_UNKNOWN;
                    }
                }
            }

        }
        else
        {
            ret = RecorderInterface.ReturnCode.ERROR_WITHOUTSTART;
        }

        if (ret.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal())
        {
            stopEvent = StopEvent.CREATEVIDEO;
            isRecordResume = false;
            isRecordStart = false;
        }

        return ret;
    }

    @Override
    public RecorderInterface.ReturnCode stopRecordToJson() {
        RecorderInterface.ReturnCode ret = RecorderInterface.ReturnCode.SUCCESS;
        if (isRecordResume)
        {
            ret = cameraView.stopRecord();
        }
        else if (isRecordStart)
        {
            if (isCompletion)
            {
                if (curClip.getState() == Clip.State.COMPLETED) {
                    Map config = new HashMap();
                    config.put("duration", clipManager.getDuration());
                    config.put("points", clipManager.getClipCount());

                    if (clipManager.createProjectJson() == 0) {
                        Log.e(TAG, "stopRecordToJson OnCompletion ： " + curClip.getPath());

                        callback.OnCompletion();
                    }
                    else
                    {
                        ret = RecorderInterface.ReturnCode.ERROR_UNKNOWN;
                    }
                }
            }

        }
        else
        {
            ret = RecorderInterface.ReturnCode.ERROR_WITHOUTSTART;
        }

        if (ret.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal())
        {
            isRecordResume = false;
            isRecordStart = false;
            stopEvent = StopEvent.CREATEJSON;
        }

        return ret;
    }

    @Override
    public RecorderInterface.ReturnCode switchBeauty(RecorderInterface.QupaiSwitch qupaiSwitch) {

        RecorderInterface.ReturnCode ret = RecorderInterface.ReturnCode.SUCCESS;

        if (!isShowOpen)
        {
            ret = RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETAFTERSHOW;
        }
        else
        {
            if (qupaiSwitch == QupaiSwitch.CLOSE)
            {
                beautyOpen = false;
            }
            else
            {
                beautyOpen = true;
            }
            cameraView.switchBeauty(beautyOpen);
        }
        return ret;
    }

    @Override
    public RecorderInterface.ReturnCode setBeautyParam(float smoothness, float bright, float red) {
        RecorderInterface.ReturnCode ret = RecorderInterface.ReturnCode.SUCCESS;

        if (!isShowOpen)
        {
            ret = RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETAFTERSHOW;
        }
        else
        {
            //将传入的参数换算为美颜滤镜使用的取值
            cameraView.setBeautyParam(1.0f - smoothness, (1.0f - bright) / 2.5f + 0.6f, red / 2.0f);
        }
        return ret;
    }

    @Override
    public RecorderInterface.ReturnCode switchLight(RecorderInterface.QupaiSwitch qupaiSwitch) {
        RecorderInterface.ReturnCode ret = RecorderInterface.ReturnCode.SUCCESS;

        if (!isShowOpen)
        {
            ret = RecorderInterface.ReturnCode.ERROR_THEARGSSHOULDSETAFTERSHOW;
        }
        else if (qupaiSwitch == QupaiSwitch.OPEN)
        {
            if (checkFlashlight()) {
                videoParam.openLight();

                ret = cameraView.openLight();
                if (ret.ordinal() >= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
                    videoParam.closeLight();
                }

            }
            else
            {
                ret = RecorderInterface.ReturnCode.ERROR_DEVICEWITHOUTLIGHT;
            }
        }
        else
        {
            videoParam.closeLight();
            ret = cameraView.closeLight();
        }
        return ret;
    }
}
