/*
 * Wraps a camera preview surface in a frame layout and forwards sticker, beauty, flashlight,
 * recording and lifecycle calls to one camera display object built in init. Each touch goes to a
 * scale detector for zoom, but only while the exposure bar is hidden, and then always to a gesture
 * detector. In that detector a mostly horizontal scroll moves the shared filter manager's current
 * index by one, wrapping at either end, at most once per gesture. The exposure bar and focus frame
 * are placed at a touch point and hidden by a 3-second timer, and a touch while the bar is visible
 * holds that countdown. The host must call onResume, onPause and onDestroy itself, since they are
 * not View callbacks.
 */
package com.sensetime.stmobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.XunleiRecorderStateHelper;
import com.common.widget.CustomVerticalProgressbar;
import com.sensetime.stmobile.action.XlpsActionItem;
import com.sensetime.stmobile.display.XlpsCameraFilterManager;
import com.sensetime.stmobile.display.XunleiCameraDisplay;
import com.sensetime.stmobile.recoder.XunleiRecorderListener;
import com.sensetime.stmobile.recoder.recoder.SpeedMode;
import com.sensetime.stmobile.recoder.recoder.XlpsRecorderStopListener;
import com.sensetime.stmobile.recoder.recoder.XunleiRecorderManager;
import com.sensetime.stmobile.utils.Accelerometer;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.ScreenUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class XunleiStickerView extends FrameLayout {

    private XlpsActionItem mCurrentSticker;
    private FrameLayout mPreviewFrameLayout;
    private XunleiCameraDisplay mCameraDisplay;
    private GLSurfaceView mGLSurfaceView;
    private ScaleGestureDetector mScaleDetector;
    private Accelerometer mAccelerometer = null;
    /**
     * Last zoom factor from the scale listener, truncated to a whole number before it is passed on
     * to the display.
     */
    private int mScaleFactor = 1;

    private View mExposureContainer;
    /**
     * Timer that hides the exposure bar; it is replaced on every restart, so at most one pending
     * hide belongs to this view.
     */
    private Timer mExposureTimer;

    private CustomVerticalProgressbar mVerticalSeekBar;
    private View mFocusArea;
    private StickerViewListener mListener;

    /**
     * Set after a scroll changes the filter and cleared on each new down or tap, so one swipe
     * changes the filter only once.
     */
    private boolean mFilterChanged;
    /**
     * Y of the finger-down point, recorded only while the exposure bar is visible and reset to 0
     * on up or cancel.
     */
    private float startY = 0;

    /**
     * Smallest horizontal scroll step, in pixels, that may change the filter.
     */
    private static final int FILTER_TRIGGER_DISTANCE = 50;
    /**
     * Largest vertical-to-horizontal ratio of a scroll step that still counts as a horizontal
     * swipe.
     */
    private static final float FILTER_TRIGGER_BIAS = 0.577f;
    int count = 0;

    /**
     * Process-wide filter manager shared with the renderer, so an index set here changes the
     * filter being drawn.
     */
    private XlpsCameraFilterManager mFilterManager;

    public XunleiStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mFilterManager = XlpsCameraFilterManager.getInstance();
        init(context);
    }

    public XunleiStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mFilterManager = XlpsCameraFilterManager.getInstance();
        init(context);
    }

    public XunleiStickerView(Context context) {
        super(context);
        this.mFilterManager = XlpsCameraFilterManager.getInstance();
        init(context);
    }

    public interface StickerViewListener {
        boolean canShowFocusTip();
    }

    /**
     * With no listener the tip is allowed; otherwise the listener decides.
     */
    private boolean canShowFocusTip() {
        return mListener != null ? mListener.canShowFocusTip() : true;
    }

    private void init(Context context) {
        // A hosting context that implements the listener is picked up automatically, so no setter
        // call is needed for it.
        if(context instanceof StickerViewListener){
            mListener = (StickerViewListener) context;
        }
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        mAccelerometer = new Accelerometer(context.getApplicationContext());

        // The layout is inflated straight into this view, which is why the later lookups work on
        // this view as well as on the returned root.
        View mContentView = LayoutInflater.from(context).inflate(R.layout.xlps_sticker_layout, this);
        mGLSurfaceView = (GLSurfaceView) mContentView.findViewById(R.id.xunlei_id_gl_sv);
        mPreviewFrameLayout = (FrameLayout) findViewById(R.id.xunlei_id_preview_layout);
        TextView timeCost = (TextView) mContentView.findViewById(R.id.xlps_time_cost);
        // The display gets the application context, so it holds no reference to the hosting
        // activity.
        mCameraDisplay = new XunleiCameraDisplay(context.getApplicationContext(), mGLSurfaceView, timeCost);

        mExposureContainer = findViewById(R.id.xlps_exposure_container);
        // The exposure bar starts hidden; while it is hidden, touches go to the zoom detector.
        mExposureContainer.setVisibility(View.INVISIBLE);
        mVerticalSeekBar = (CustomVerticalProgressbar) findViewById(R.id.xlps_vertical_seekbar);
        Drawable mThumbDrawable = context.getResources().getDrawable(R.drawable.xlps_focus_sun);
        mVerticalSeekBar.setThumbDrawable(mThumbDrawable);
        Drawable mReachedDrawable = context.getResources().getDrawable(R.drawable.xlps_focus_progress_d);
        mVerticalSeekBar.setReachedDrawable(mReachedDrawable);
        Drawable mUnReachedDrawble = context.getResources().getDrawable(R.drawable.xlps_focus_p_unreach_d);
        mVerticalSeekBar.setUnreachedDrawble(mUnReachedDrawble);
        // Starts the thumb at 50, the value setProgress then moves one step at a time.
        mVerticalSeekBar.setCurrentProgress(50);
        mFocusArea = findViewById(R.id.xlps_focus_fra);
    }

    public void setCurrentSticker(XlpsActionItem item) {
        mCurrentSticker = item;
        if (mCurrentSticker != null) {
            mCameraDisplay.setShowSticker(mCurrentSticker.getFilePath());
        } else {
            mCameraDisplay.setShowSticker(null);
        }
        // Queried after the sticker is set, so it reflects the new sticker, or none when the item
        // was null.
        showActiveTips(mCameraDisplay.getStickerTriggerAction());
    }

    private void showActiveTips(int code) {
        switch (code) {
            default:
                break;
        }
    }

    public void setBeautyTv(View beautyTv) {
        mCameraDisplay.setBeautyView(beautyTv);
    }

    private void setFocusArea(MotionEvent event) {
        mCameraDisplay.setFocusArea(event);
    }

    private void handleZoom(int factor) {
        mCameraDisplay.handleZoom(factor);
    }

    public int getStickerTriggerAction() {
        int action = mCameraDisplay.getStickerTriggerAction();
        DebugLog.i("wang.log.action", "trigaction :  " + action);
        return action;
    }

    public void switchCamera() {
        mCameraDisplay.switchCamera();
    }

    public boolean isFrontCamera() {
        return mCameraDisplay.isFrontCamera();
    }

    public boolean isFlashlightOpen() {
        return mCameraDisplay.isFlashOpened();
    }

    public void swithFlashLight() {
        if (mCameraDisplay != null) {
            mCameraDisplay.swithFlashLightStatus();
        }
    }


    /**
     * Not a View callback; the host forwards its own resume here, and the sensor starts before the
     * camera.
     */
    protected void onResume() {
        mAccelerometer.start();
        mCameraDisplay.onResume();
    }

    protected void onPause() {
        mAccelerometer.stop();
        mCameraDisplay.onPause();
        // Pausing also commits the recorder state kept in the shared helper.
        XunleiRecorderStateHelper.getInstance().commit();
    }

    protected void onDestroy() {
        mCameraDisplay.onDestroy();
    }

    public boolean isSTOpen() {
        return mCameraDisplay.isSTOpen();
    }

    public boolean isRecordering() {
        return mCameraDisplay.isRecording();
    }

    public void reset() {
        mCameraDisplay.reset();
    }

    public String startRecorder(boolean needAudio) {
        return mCameraDisplay.startEncoder(needAudio);
    }

    public void setMode(SpeedMode mode, int baseTime) {
        mCameraDisplay.setMode(mode, baseTime);
    }

    /**
     * Read from the shared recorder state helper, not from the display, so it reports the last
     * committed mode.
     */
    public int getSpeedMode() {
        return XunleiRecorderStateHelper.getInstance().getSpeedMode();
    }

    public String getCurrentPath() {
        return mCameraDisplay.getCurrentPath();
    }

    public List<String> getVideoPaths() {
        return mCameraDisplay.getVideoPaths();
    }

    public LinkedHashMap<String, Long> getVideos() {
        return mCameraDisplay.getVideos();
    }

    public void initVideos(LinkedHashMap<String, Long> videos) {
        mCameraDisplay.initVideos(videos);
    }

    public long getVideoDuration() {
        return mCameraDisplay.getVideoDuration();
    }

    public XunleiRecorderManager.DeleteInfo deletePartVideo() {
        return mCameraDisplay.deletePartVideo();
    }

    public void pauseRecorder() {
        mCameraDisplay.pauseRecorder();
    }

    public void resumeRecorder() {
        mCameraDisplay.resumeRecorder();
    }

    public void stopRecorder() {
        mCameraDisplay.stopEncoder();
    }

    public XunleiRecorderManager.State getRecorderState() {
        return mCameraDisplay.getRecorderState();
    }

    public void setSecondHalfState(int state) {
        mCameraDisplay.setRenderState(state);
    }

    public void setAudioOn(boolean audioOn) {
        mCameraDisplay.setAudioOn(audioOn);
    }

    public void setScreenSecondStep(boolean isScreenSecondStep) {
        mCameraDisplay.setScreenSecondStep(isScreenSecondStep);
    }

    public void setPreviewStop(boolean isPreviewStop) {
        mCameraDisplay.setPrewiewStop(isPreviewStop);
    }

    /**
     * 开关美颜
     */
    public void changeBeauty() {
        if (mCameraDisplay.getBeautify()) {
            mCameraDisplay.setBeautify(false);
        } else {
            mCameraDisplay.setBeautify(true);
        }
    }

    public boolean isBeautifyOn() {
        return mCameraDisplay.getBeautify();
    }

    public void changeCameraFlashlight(boolean isOpen) {
        mCameraDisplay.changeFlahslightStatus(isOpen);
    }

    public void setRecorderStopListener(XlpsRecorderStopListener recorderStopListener) {
        mCameraDisplay.setRecorderStopListener(recorderStopListener);
    }

    public void registerXunleiRecordListener(XunleiRecorderListener listener) {
        mCameraDisplay.registerRecorderListener(listener);
    }

    public boolean needShowToastPerformance() {
        return mCameraDisplay.needToastPerformance();
    }

    public void setFaceAttributeChangeListener(XunleiCameraDisplay.FaceAttributeChangeListener listener) {
        mCameraDisplay.setFaceAttributeChangeListener(listener);
    }

    void showFaceAttributeInfo() {
        if (mCameraDisplay.getFaceAttributeString() != null && mCameraDisplay.getFaceAttributeString().equals("noFace")) {
            return;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mExposureContainer.getVisibility() == View.VISIBLE) // 曝光条显示时不处理缩放手势.
        {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 保存单指按下的初始点
                    startY = event.getY();
                    // Cancelling on down keeps the bar visible for as long as the finger stays
                    // down.
                    mExposureTimer.cancel();
                    break;

                case MotionEvent.ACTION_UP:
                    startY = 0;
                    // Lifting the finger restarts the full 3-second countdown rather than resuming
                    // the old one.
                    startTimer();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    startY = 0;
                    startTimer();
                    break;

                default:
                    break;
            }
        } else {
            // Zoom is handled only while the exposure bar is hidden, so a pinch never zooms while
            // exposure is shown.
            mScaleDetector.onTouchEvent(event);
        }

        // Every event reaches the gesture detector, so swipes and taps are tracked in both
        // branches.
        detector.onTouchEvent(event);

        // Returning true claims the whole gesture, so later move and up events keep arriving; the
        // detector's own result is ignored.
        return true;
    }

    /**
     * Built in a field initializer, so it exists before the constructor body and init run.
     */
    final GestureDetector detector = new GestureDetector(new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            DebugLog.i("wang.log.singleTap", "onDown--------- ");
            // Each new gesture starts with the filter allowed to change again.
            mFilterChanged = false;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            DebugLog.i("wang.log.singleTap", "singleTapUp--------- ");
            mFilterChanged = false;
            return true;
        }

        // distanceX is the previous x minus the current x, so a negative value means the finger
        // moved to the right.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            boolean isHandled = false;
            DebugLog.i("wang.log.filterScroll", "in onScroll ------ " + distanceY);

            // 当点击聚焦以后，不触发该操作.
            if (mExposureContainer.getVisibility() == View.VISIBLE) {
                return isHandled;
            }

            float absX = Math.abs(distanceX);
            float absY = Math.abs(distanceY);
            // Example: distanceX 60 and distanceY 30 give 30/60 = 0.5, under 0.577, so the filter
            // changes; distanceX 40 is below 50 and is ignored, as is any step once mFilterChanged
            // is set.
            if (absX < FILTER_TRIGGER_DISTANCE || (absY / absX) >= FILTER_TRIGGER_BIAS || mFilterChanged) {
                return isHandled;
            }
            DebugLog.i("wang.log.filterScroll", "onScroll ------ " + mFilterChanged + "   distanceX: " + distanceX);
            int curIndex = mFilterManager.getCurrentFilterIndex();
            if (distanceX < 0) {
                mFilterChanged = true;
                // Wraps below zero to the last index, for example from 0 to 4 when there are 5
                // filters.
                curIndex = --curIndex < 0 ? mFilterManager.getFilterNum() - 1 : curIndex;
                setFilterIndex(curIndex);
            } else {
                mFilterChanged = true;
                // Wraps past the end to the first index, for example from 4 to 0 when there are 5
                // filters.
                curIndex = ++curIndex < mFilterManager.getFilterNum() ? curIndex : 0;
                setFilterIndex(curIndex);
            }
            isHandled = true;
            return isHandled;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    });

    /**
     * Moves the bar one unit in the direction of the sign of distance, whatever its size, and maps
     * the new position linearly onto the camera's exposure range.
     */
    private void setProgress(float distance) {

        int cur = mVerticalSeekBar.getCurrentProgress();
        cur = distance < 0 ? --cur : ++cur;
        DebugLog.i("wang.log.percent", "percent: " + distance + "  current   " + cur);
        mVerticalSeekBar.setCurrentProgress(cur);
        int max = mVerticalSeekBar.getMaxProgress();
        float virtualPercent = cur * 1.0f / max;
        int maxExposure = mCameraDisplay.getMaxExposure();
        int minExposure = mCameraDisplay.getMinExposure();
        // Example: progress 50 of max 100 with an exposure range of -12 to 12 gives 0.5 * 24 - 12
        // = 0; the cast truncates toward zero.
        int exposureStep = (int) (virtualPercent * (maxExposure - minExposure) + minExposure);
        mCameraDisplay.setExposureCompenation(exposureStep);
    }

    private void setFilterIndex(int index) {
        mFilterManager.setCurrentFilterIndex(index);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The cast drops the fraction, so a factor of 1.4 becomes 1 and 0.9 becomes 0.
            mScaleFactor = (int) detector.getScaleFactor();
            handleZoom(mScaleFactor);
            return true;
        }
    }

    /**
     * Centres the exposure bar on the touch point, flips the slider to the side that fits on
     * screen, sets the camera focus at that point and starts the hide timer.
     */
    private void showExposure(MotionEvent event) {

        if (!canShowFocusTip()) {
            return;
        }
        // 显示曝光度.
        float y = event.getY();
        // Offsetting by half the width and height puts the centre of the bar under the finger.
        float exposureX = event.getX() - mExposureContainer.getWidth() / 2.0f;
        float exposureY = y - mExposureContainer.getHeight() / 2.0f;
        mExposureContainer.setX(exposureX);
        mExposureContainer.setY(exposureY);
        mExposureContainer.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams seekBarLp = (LayoutParams) mVerticalSeekBar.getLayoutParams();
        FrameLayout.LayoutParams focusAreaLp = (LayoutParams) mFocusArea.getLayoutParams();

        DebugLog.i("wang.log.exposure", "    " + (exposureX + mExposureContainer.getWidth()) + "  screen : " + ScreenUtils.getScreenWidth());
        // Example: width 200 and touch x 1000 give exposureX 900, and 900 + 200 = 1100 > 1080 on a
        // 1080-wide screen, so the slider goes on the left and the focus frame shifts right by the
        // slider's width; otherwise the slider sits right of the frame.
        if (exposureX + mExposureContainer.getWidth() > ScreenUtils.getScreenWidth()) {

            seekBarLp.setMargins(0, 0, 0, 0);
            focusAreaLp.setMargins(mVerticalSeekBar.getWidth(), mFocusArea.getTop(), 0, 0);
        } else {
            seekBarLp.setMargins(mFocusArea.getWidth(), 0, 0, 0);
            focusAreaLp.setMargins(0, mFocusArea.getTop(), 0, 0);
        }
        mVerticalSeekBar.setLayoutParams(seekBarLp);
        mFocusArea.setLayoutParams(focusAreaLp);
        // 显示对焦框.
        setFocusArea(event);

        // 让显示对焦框3s后消失.
        startTimer();
    }

    /**
     * Cancels any pending hide before scheduling a new one, so only the latest request counts.
     */
    private void startTimer() {
        if (mExposureTimer != null) {
            mExposureTimer.cancel();
        }
        mExposureTimer = new Timer();
        // The task runs on the timer thread, so the hide is posted to the UI thread, which
        // requires the view's context to be an Activity.
        mExposureTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mExposureContainer.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }, 3000);
    }

    /**
     * Does nothing while the bar is hidden; otherwise it hides the bar at once and drops the
     * pending timed hide.
     */
    public void hideFocusTip() {
        if (mExposureContainer.getVisibility() == View.VISIBLE) {
            mExposureContainer.setVisibility(View.INVISIBLE);
            if (mExposureTimer != null) {
                mExposureTimer.cancel();
            }
        }
    }
}
