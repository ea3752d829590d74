/*
 * Shows an effect timeline: a track with a draggable progress button and an optional time-effect
 * button over it. One touch listener on the inner layout picks which button a touch-down grabs. It
 * moves that button on each move event and reports the result on release through one of two
 * OnSlideListener instances. Positions are passed as ratios of a fixed track width and converted
 * to and from a button's left X using the bar's X. Frame and time effects go to the progress bar,
 * which draws them. Adding or refreshing frame effects puts the progress button at the end of the
 * last frame effect.
 */
package com.cyvolio.shortvideolib.view.effect;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsFrameEffect;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsTimeEffect;
import com.cyvolio.shortvideolib.utils.ScreenUtils;

import java.util.List;

public class XlpsEffectTimeLineView extends RelativeLayout {

    /**
     * Horizontal pixel distance a touch must move from the last recorded X before the progress
     * button follows it; smaller moves are ignored.
     */
    private static final float SLIDE_DISTANT_LIMIT = 10;
    private static final int GUICHU_UNIT_SLIDE = 15;

    private XlpsEffectTimeProgressBar mProgressBar;
    private ImageView mProgressBtn, mTimeEffectBtn;
    private RelativeLayout mLayout;
    private OnSlideListener mOnSlideListener, mTimeEffectPosChangedListener;
    private long mStartTouchTime;
    private float mSlideBtnLastX;
    /**
     * The track width is the screen width minus 32dp, not the bar's measured width, and every
     * ratio conversion below assumes the bar spans that much; the time-effect button width is
     * likewise a fixed 26dp rather than a measured width.
     */
    private int mProgressBarWidth, mTimeEffectBtnWidth;
    /**
     * The button grabbed by the current gesture, or null when none is held; it is set on
     * touch-down and cleared on up or cancel.
     */
    private View mCurrSlidingView;

    public XlpsEffectTimeLineView(Context context) {
        super(context);
        init(context);
    }

    public XlpsEffectTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XlpsEffectTimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Both animators start from the button's current scale, and the factors are absolute target
     * scales, not relative to the current scale.
     */
    private void animatingProgressBtn(float scaleX, float scaleY) {
        // Both axes animate together over 500 ms at constant speed.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mProgressBtn, "scaleX", scaleX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mProgressBtn, "scaleY", scaleY);

        set.setDuration(500);
        set.playTogether(animatorX, animatorY);
        set.setInterpolator(new LinearInterpolator());
        set.start();
    }

    /**
     * Computes the straight-line distance from the touch point to the view's centre, taking the
     * view's position from getX and getY and adding half its width and height.
     */
    private double caculateDis(View view, float x, float y) {
        float centerX = view.getX() + view.getWidth() / 2;
        float centerY = view.getY() + view.getHeight() / 2;

        return Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
    }

    private void init(Context context) {
        // Inflation has to happen first, because initUI looks up the child views it creates.
        LayoutInflater.from(context).inflate(R.layout.xlps_effect_time_line, this, true);
        initData();
        initUI();
    }

    private void initData() {
        mProgressBarWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(32);
        mTimeEffectBtnWidth = ScreenUtils.dpToPx(26);
    }

    private void initUI() {
        mProgressBar = (XlpsEffectTimeProgressBar) findViewById(R.id.xlps_effect_time_progressbar);
        mProgressBtn = (ImageView) findViewById(R.id.xlps_effect_slide_ic);
        mTimeEffectBtn = (ImageView) findViewById(R.id.xlps_effect_guichu_ic);
        mLayout = (RelativeLayout) findViewById(R.id.xlps_effect_time_ly);

        setListener();

        // The time-effect button starts hidden, so touch-down ignores it until
        // switchTimeScopeBtnState(true) shows it.
        mTimeEffectBtn.setVisibility(GONE);
    }

    private void setListener() {
        // The listener returns true for every event, so the layout keeps receiving the move and up
        // events of a gesture it saw start.
        mLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                Log.i("xlps_move", "touch---------");
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    //pick the nearer button within reach of the touch point
                    double disProgress = caculateDis(mProgressBtn, x, y);
                    // A hidden time-effect button counts as infinitely far, ties go to the
                    // progress button, and a button is grabbed only if its centre is under 100 px
                    // away. Distances of 40 and 60 grab the progress button, 120 and 80 grab the
                    // time-effect button, and 120 and 150 grab neither.
                    double disTimeScope = mTimeEffectBtn.getVisibility() == VISIBLE
                            ? caculateDis(mTimeEffectBtn, x, y) : Double.MAX_VALUE;
                    if(disProgress <= disTimeScope && disProgress < 100){
                        Log.i("xlps_move", "in progressBtn scope");
                        mCurrSlidingView = mProgressBtn;
                        // Grabbing the progress button enlarges it, and slideViewFinish shrinks it
                        // back on release.
                        updateProgressBtnState(true);
                    }else if(disProgress > disTimeScope && disTimeScope < 100){
                        Log.i("xlps_move", "in timeScopeBtn scope");
                        mCurrSlidingView = mTimeEffectBtn;
                    }
                    //record the x value
                    if(mCurrSlidingView != null){
                        // Seeds the move threshold with the grabbed button's left X, not with the
                        // touch X.
                        mSlideBtnLastX = mCurrSlidingView.getX();
                    }
                    mStartTouchTime = System.currentTimeMillis(); //record the touch time
                }

                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    long currTime = System.currentTimeMillis();
                    // The interval is only logged; the touch time is refreshed on every move.
                    long interval = currTime - mStartTouchTime;

                    Log.i("xlps_move", "interval=" + interval);
                    // Dispatch compares view ids, so the two buttons must carry different ids.
                    if(mCurrSlidingView != null && mTimeEffectBtn != null
                            && mCurrSlidingView.getId() == mTimeEffectBtn.getId()){
                        slideTimeEffectBtn(event);
                    }else if(mCurrSlidingView != null && mProgressBtn != null
                            && mCurrSlidingView.getId() == mProgressBtn.getId()){
                        slideProgressBtn(event);
                    }

                    mStartTouchTime = currTime;
                }

                if(event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL){
                    //the touch action is finished
                    slideViewFinish(mCurrSlidingView);
                    // Clearing these after finishing means a later touch-down that lands near
                    // neither button leaves nothing grabbed.
                    mCurrSlidingView = null;
                    mSlideBtnLastX = 0f;
                }
                return true;
            }
        });
    }

    /**
     * Moves the progress button to follow the touch and reports the new ratio to mOnSlideListener
     * on each accepted move.
     */
    private void slideProgressBtn(MotionEvent event) {
        /*moves within the slide limit will not update the progressBar*/
        if(Math.abs(event.getX() - mSlideBtnLastX) <= SLIDE_DISTANT_LIMIT){
            return;
        }

        // The touch X is clamped to the track and then treated as the button's left edge, so the
        // ratio adds half the button width. With bar X 16, track 1000, button 40 and touch 516,
        // the ratio is (516 + 20 - 16) / 1000 = 0.52.
        double x = event.getX();
        if(event.getX() < mProgressBar.getX()){
            x = 0.0d;
        }else if(event.getX() > mProgressBar.getX() + mProgressBarWidth){
            x = mProgressBar.getX() + mProgressBarWidth;
        }

        double btnWidth = mProgressBtn.getWidth()*1.0d / 2;
        if(x + btnWidth > mProgressBar.getX() + mProgressBarWidth){
            x = mProgressBar.getX() + mProgressBarWidth - btnWidth;
        }else if(x + btnWidth < mProgressBar.getX()){
            x = mProgressBar.getX() - btnWidth;
        }
        // Only accepted moves update the recorded X, so the threshold is measured from the last
        // position that moved the button.
        mSlideBtnLastX = event.getX();//record check
        double progress = (x + btnWidth - mProgressBar.getX()) / mProgressBarWidth;
        updateProgress(progress);
        if(mOnSlideListener != null)  mOnSlideListener.onSlideTo(progress);
    }

    /**
     * Moves the time-effect button with the touch without notifying anyone; its listener hears
     * only the final ratio on release.
     */
    private void slideTimeEffectBtn(MotionEvent event) {
        double x = event.getX();
        double btnWidth = mTimeEffectBtnWidth * 1.0d / 2;
        if(event.getX() < mProgressBar.getX()){
            x = 0.0d;
        }else if(event.getX() > mProgressBar.getX() + mProgressBarWidth){
            x = mProgressBar.getX() + mProgressBarWidth - btnWidth;
        }

        // updateTimeEffectPos applies the final clamp, keeping the button's centre between the
        // track's ends.
        updateTimeEffectPos(x);
        mSlideBtnLastX = event.getX();//record check
    }

    /**
     * Runs on up or cancel; the null check covers gestures that started away from both buttons.
     */
    private void slideViewFinish(View view) {
        if(mCurrSlidingView == null) return;

        if(view.getId() == mProgressBtn.getId()){
            updateProgressBtnState(false);
            // Reports the ratio read back from the button's final position.
            if(mOnSlideListener != null)  mOnSlideListener.onSlideFinish(getCurrentProgress());
        }else if(view.getId() == mTimeEffectBtn.getId() && mTimeEffectPosChangedListener != null) {
            // The time-effect ratio is reported only when a listener is set, and the button's
            // scale is left unchanged.
            mTimeEffectPosChangedListener.onSlideFinish(getTimeEffectBtnPos());
        }
    }

    /**
     * Clamps the left X so the button's centre stays within the track. With bar X 16, track 1000
     * and button 40, the left X is held between -4 and 996.
     */
    private void updateProgressBtnPos(double x) {
        //check in the progress bar's scope

        double btnWidth = mProgressBtn.getWidth()*1.0d / 2;
        if(x + btnWidth > mProgressBar.getX() + mProgressBarWidth){
            x = mProgressBar.getX() + mProgressBarWidth - btnWidth;
        }else if(x + btnWidth < mProgressBar.getX()){
            x = mProgressBar.getX() - btnWidth;
        }

        mProgressBtn.setX((float)x);
        Log.i("xlps_progress", "updateProgressBtnPos:" + x);
    }

    private void updatewithdraw(){
        XlpsFrameEffect effect = mProgressBar.getLastFrameEffect();
        if(effect != null){
        }
    }

    private void updateSlideBtnPos() {
        // Frame-effect times are used as track ratios, so the button lands at the end of the most
        // recently added effect, or at the start when there are none.
        XlpsFrameEffect effect = mProgressBar.getLastFrameEffect();
        if(effect != null){
            updateProgress(effect.getEndTime());
        }else{
            updateProgress(0);
        }
    }

    //set any position when the btn need update
    public void updateTimeEffectPos(double x) {
        // Uses the same centre clamp as the progress button, but with the fixed 26dp width instead
        // of a measured one.
        double btnWidth = mTimeEffectBtnWidth * 1.0d / 2;
        if(x + btnWidth > mProgressBar.getX() + mProgressBarWidth){
            x = mProgressBar.getX() + mProgressBarWidth - btnWidth;
        }else if(x < mProgressBar.getX() - btnWidth){
            x = mProgressBar.getX() - btnWidth;
        }

        mTimeEffectBtn.setX((float)x);
    }

    public void updateProgressBtnState(boolean isExactPress) {
        if(isExactPress){
            // The pressed state enlarges the button to fixed absolute scales, and the released
            // state restores scale 1.
            animatingProgressBtn(1.230769f, 25/ 20.25f);
        }else{
            animatingProgressBtn(1f, 1f);
        }
    }

    /*show or hide the timeEffectBtn*/
    public void switchTimeScopeBtnState(boolean visiable) {
        if(mTimeEffectBtn != null){
            if(visiable)  mTimeEffectBtn.setVisibility(VISIBLE);
            else  mTimeEffectBtn.setVisibility(GONE);
        }
    }

    public List<XlpsFrameEffect> getFrameEffects() {
        return mProgressBar.getFrameEffects();
    }

    public double getCurrentProgress() {
        // Divides the offset of the button's centre from the bar's X by the track width, floored
        // at 0. Left X 496, width 40, bar X 16 and track 1000 give 500 / 1000 = 0.5.
        double pointX = mProgressBtn.getX() + mProgressBtn.getWidth() * 1.0d / 2 - mProgressBar.getX();
        double previousDuration = pointX < 0 ? 0 : pointX;
        return previousDuration / mProgressBarWidth;
    }

    public double getTimeEffectBtnPos() {
        // Same centre-based ratio for the time-effect button, using its fixed width and with no
        // floor.
        return (mTimeEffectBtn.getX() + mTimeEffectBtnWidth * 1.0 / 2 - mProgressBar.getX()) * 1.0 / mProgressBarWidth;
    }

    /*time effect move to x position*/
    public void setTimeEffectPos(double progressRatio) {
        // Inverse of getTimeEffectBtnPos: turns the ratio into a centre X, then subtracts half the
        // fixed width to get the left X.
        double x = progressRatio *mProgressBarWidth + mProgressBar.getX() - mTimeEffectBtnWidth / 2;
        updateTimeEffectPos(x);
    }

    public int getMaxProgress(){
        return 100;
    }

    public void removeLastEffect() {
        updatewithdraw();
        mProgressBar.removeLastFrameEffect();
    }

    public void stopFrameEffect() {
        //when the frame effect stop, we mast update the progress btn's state
        updateProgressBtnState(false);
    }

    /**
     * Accepts only effects whose start is at least 0 and whose end is not before the start; any
     * other effect is dropped without notice.
     */
    public void startFrameEffect(XlpsFrameEffect effect) {
        if(effect != null){
            double end = effect.getEndTime();
            double start = effect.getStartTime();
            if(end >= start && start >= 0){
                mProgressBar.addFrameEffect(effect);
                // After the effect is added it is the last one, so the progress button moves to
                // its end time.
                updateSlideBtnPos();
            }
        }
    }

    public void updateWithFrameEffects(List<XlpsFrameEffect> effects){
        // Ignores null or empty lists, which also keeps a null list away from the bar's addAll.
        if(effects != null && effects.size() != 0){
            mProgressBar.addFrameEffects(effects);
        }
    }

    //update the progress bar's frame effect
    public void updateFrameEffect(){
        // Redraws the bar and re-syncs the progress button to the last frame effect.
        mProgressBar.update();
        updateSlideBtnPos();
    }

    public void updateWithTimeEffect(XlpsTimeEffect effect) {
        if(effect != null){
            // The button moves for every non-null time effect, but only an effect whose id equals
            // 201 is shown on the bar. Any other id clears it while still switching the bar to
            // time mode.
            setTimeEffectPos(effect.getTimePoint());

            if(effect.getId() == 201){
                mProgressBar.setTimeEffect(effect);
            }else{
                mProgressBar.setTimeEffect(null);
            }
        }
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    public void setOnTimeEffectPosChangedListener(OnSlideListener onTimeEffectPosChangedListener) {
        mTimeEffectPosChangedListener = onTimeEffectPosChangedListener;
    }

    public void updateProgress(double progressRatio) {
        // Clamps the ratio to 0..1, then converts it to the button's left X. Ratio 0.5 with bar X
        // 16, track 1000 and button 40 gives 500 + 16 - 20 = 496.
        if(progressRatio < 0)  progressRatio = 0;
        double x = progressRatio > 1 ? 1 : progressRatio;
        updateProgressBtnPos(x *mProgressBarWidth + mProgressBar.getX() - 1.0d * mProgressBtn.getWidth() / 2);
    }

    /**
     * onSlideTo receives the progress ratio during a progress drag; onSlideFinish receives the
     * final ratio of whichever button was released.
     */
    public interface OnSlideListener{
        void onSlideFinish(double progress);
        void onSlideTo(double x);
    }
}
