/*
 * Runs a three-second on-screen countdown driven by one Handler. startCount queues a start
 * message, and the callback plays a ring sound, shows the layout and the first number. It then
 * reschedules itself every second until the count reaches zero, when it releases the player, hides
 * the layout and calls the listener. The seconds counter, the counting and ready flags and the
 * MediaPlayer are shared across these steps, and stopCount cancels both pending message kinds at
 * any point.
 */
package com.common.countdown;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.common.resource.XunleiResourcesIdFinder;

public class XunleiCountDownHelper {

    private MediaPlayer _Player;
    private final TextView _CountDownText;
    private final int mDelayInterval = 1000;
    private final int mCountdownDelay = 3000;
    private int mDelaySeconds;
    private boolean isCounting;
    private XunleiResourcesIdFinder mResourcesIdFinder;
    private OnCountDownListener _RecordListener;
    private int mRawId;
    private boolean mIsReady = false;
    private Handler mHandler;
    private final View mCountdownLy;
    private final int WHAT_COUNTDOWN_START = 1;
    private final int WHAT_COUNTDOWN_ONGOING = 2;

    /**
     * Each message carries the helper in obj, so the callback dispatches to that instance; any
     * other what value is consumed with no action.
     */
    private Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            XunleiCountDownHelper helper = (XunleiCountDownHelper)msg.obj;
            switch(msg.what) {
                case WHAT_COUNTDOWN_START:
                    helper.startCountDown();
                    break;
                case WHAT_COUNTDOWN_ONGOING:
                    helper.countDown();
                    break;
            }
            return true;
        }
    };

    public XunleiCountDownHelper(View countDownLayout, TextView countDownText, Context context,OnCountDownListener listener) {
        mResourcesIdFinder = new XunleiResourcesIdFinder(context);
        _CountDownText = countDownText;
        _RecordListener = listener;
        mCountdownLy = countDownLayout;

        // The ring's raw id is looked up by name once here and reused for every countdown.
        mRawId = mResourcesIdFinder.getRawId("xlps_timer_countdown_ring");

        mHandler = new Handler(CALLBACK);
    }

    /**
     * A fresh MediaPlayer is created on every start; countDown at zero or stopCount releases it
     * and sets it to null.
     */
    private void startCountDown() {
        _Player = MediaPlayer.create(_CountDownText.getContext(),mRawId);
        _Player.start();
        mCountdownLy.setVisibility(View.VISIBLE);
        _CountDownText.setText(Integer.toString(mDelaySeconds));

        Message message = mHandler.obtainMessage(WHAT_COUNTDOWN_ONGOING,this);
        mHandler.sendMessageDelayed(message,1000);

        this.isCounting = true;
    }

    /**
     * Starting from 3, the text shows 3, then 2 and 1 one second apart, and the third call reaches
     * zero and fires the listener. Only the else branch reschedules, which is what ends the chain.
     */
    public void countDown() {
        mDelaySeconds--;
        if (mDelaySeconds == 0) {
            _Player.release();
            _Player = null;
            this.isCounting = false;
            mCountdownLy.setVisibility(View.GONE);
            _RecordListener.onCountDownOver();

            mIsReady = false;
        } else {
            _CountDownText.setText(Integer.toString(mDelaySeconds));

            Message message = mHandler.obtainMessage(WHAT_COUNTDOWN_ONGOING,this);
            mHandler.sendMessageDelayed(message,1000);
        }
    }

    public boolean isCounting() {
        return isCounting;
    }

    public boolean isReady() {
        return mIsReady;
    }

    public void setReady(boolean ready) {
        mIsReady = ready;
    }

    public void startCount(){
        setReady(true);
        // 3000 / 1000 gives 3 ticks.
        mDelaySeconds = mCountdownDelay / mDelayInterval;
        Message message = mHandler.obtainMessage(WHAT_COUNTDOWN_START,this);
        mHandler.sendMessage(message);
    }

    /**
     * Removing both message kinds cancels a start that is still queued as well as a pending tick.
     * The layout is hidden only when a player exists, that is, after startCountDown has run.
     */
    public void stopCount(){
        isCounting = false;
        if(_Player != null){
            _Player.release();
            _Player = null;
            mCountdownLy.setVisibility(View.GONE);
        }
        setReady(false);
        mHandler.removeMessages(WHAT_COUNTDOWN_START);
        mHandler.removeMessages(WHAT_COUNTDOWN_ONGOING);
    }

    public interface OnCountDownListener {
        void onCountDownOver();
    }
}
