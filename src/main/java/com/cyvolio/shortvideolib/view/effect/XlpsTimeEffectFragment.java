/*
 * Applies a time effect chosen from two entries: 200, which leaves no time effect, and 202, which
 * the manager applies at a time point set on the timeline. useTimeEffect clears the manager's time
 * effects, applies the choice and seeks to the matching start. Dragging the timeline button moves
 * the point and replays from the effect's location, onSave writes the button position back, and
 * onCancel restores the point kept in mPointTime.
 */
package com.cyvolio.shortvideolib.view.effect;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsOnVideoUpdateListener;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsXlMediaPlayer;
import com.cyvolio.shortvideolib.edit.effect.manager.XlpsEffectManager;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsEffect;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsEffectInterface;
import com.cyvolio.shortvideolib.edit.effect.model.XlpsTimeEffect;

public class XlpsTimeEffectFragment extends XlpsEffectFragment {
    private static final String TAG = XlpsTimeEffectFragment.class.getSimpleName();
    /**
     * Holds the 202 effect's time point from when the list was built. It stays 0.0 when there was
     * no such effect, and onCancel writes it back.
     */
    private double mPointTime;

    @Override
    protected void initData() {
        super.initData();
        XlpsEffectManager.getInstance().setTimeOperation(false);
    }

    public static XlpsEffectFragment newInstance(XlpsEffectInterface.EffectType tl, int currentStartTime) {

        Bundle args = new Bundle();

        // 设置参数
        args.putSerializable("type", tl);
        args.putInt("android.nfc.extra.ID", currentStartTime);

        XlpsEffectFragment fragment = new XlpsTimeEffectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initEffectData() {
        super.initEffectData();
        mCurrEffect = XlpsEffectManager.getInstance().getLastTimeEffect();
        XlpsEffect e1 = new XlpsTimeEffect(200);
        e1.setResourceId(R.drawable.xlps_effect_none);
        e1.setProgressBarColor(Color.parseColor("#99000000"));
        e1.setMaskColor(Color.parseColor("#99000000"));
        e1.setName("无");
        mEffectList.add(e1);

        XlpsEffect e2;
        // A 202 already in use is reused as the same object, with its edited point, instead of a
        // fresh default.
        if (mCurrEffect != null && mCurrEffect.getId() == 202) {
            e2 = mCurrEffect;
            mPointTime = ((XlpsTimeEffect) mCurrEffect).getTimePoint();
        } else {
            e2 = new XlpsTimeEffect(202);
            e2.setIconPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/00effect/" + "a.png");
            e2.setResourceId(R.drawable.xlps_guichu_icon);
            e2.setProgressBarColor(Color.parseColor("#6861f6"));
            e2.setMaskColor(Color.parseColor("#cc6861f6"));
            e2.setName("鬼畜");
        }
        mEffectList.add(e2);
    }

    @Override
    protected void initViewForType() {
        initViewsForTime();
    }

    private void initViewsForTime() {
        mUseEffectTipTv.setText(R.string.xlps_use_time_machine_tip);
        mCurrEffect = XlpsEffectManager.getInstance().getLastTimeEffect();

        // With no time effect the entry at index 0 (200) is selected. Otherwise the effect is
        // drawn on the timeline, and for 202 the tip and the time-scope button are switched to
        // match.
        if (mCurrEffect == null) {
            mEffectAdapter.select(mEffectList.get(0));
        } else {
            if (mCurrEffect != null) {
                mTimeLineView.updateWithTimeEffect((XlpsTimeEffect) mCurrEffect);
                if (mCurrEffect.getId() == 202) {
                    mUseEffectTipTv.setText(R.string.xlps_use_gui_chu_time_machine_tip);
                    mTimeLineView.switchTimeScopeBtnState(true);
                }
            }
            mEffectAdapter.select(mCurrEffect);
        }

    }

    @Override
    protected void initTimeLineView() {
        super.initTimeLineView();
        mTimeLineView.setOnTimeEffectPosChangedListener(new XlpsEffectTimeLineView.OnSlideListener() {
            @Override
            public void onSlideTo(double value) {

            }

            @Override
            public void onSlideFinish(double value) {
                if (mCurrEffect != null && mCurrEffect instanceof XlpsTimeEffect) {
                    XlpsTimeEffect e = (XlpsTimeEffect) mCurrEffect;
                    if (e != null) {
                        e.setTimePoint(value);

                        Log.i( "xlps_effect","timepoint:"+e.getTimePoint());

                        XlpsEffectManager.getInstance().useEffect(mCurrEffect, mPlayer);
                        // Divides the location by the video duration plus 1499; for example 3000 /
                        // (8501 + 1499) = 0.3. useTimeEffect uses the same divisor.
                        double percent = e.getLocation() * 1.0f / (mPlayer.getVideoDuration() + 1499);
                        mTimeLineView.updateProgress(percent);

                        mPlayer.seekTo(e.getLocation(), 1);
                        onPlay(true);
                        mPlayerScaleAnimatorView.switchPlayIcon(false);
                    }
                }
            }
        });
        mWithdrawView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers a listener that does nothing, which onDetach removes. mPlayer must already be
        // set when this fragment is attached.
        mOnVideoUpdateListener = new XlpsOnVideoUpdateListener() {

            @Override
            public void onVideoUpdate(XlpsXlMediaPlayer player) {
            }
        };
        mPlayer.addOnVideoUpdateListener(mOnVideoUpdateListener);
        mCurrEffect = XlpsEffectManager.getInstance().getLastTimeEffect();
    }

    @Override
    protected void useTimeEffect(final XlpsTimeEffect effect) {
        if (effect != null) {

            // Before the new choice is applied, the previous effect is read, the stop flag is
            // raised, the auto-play task is submitted and every time effect is removed.
            mAutoPlay.compareAndSet(false, true);

            XlpsTimeEffect curEffect = XlpsEffectManager.getInstance().getLastTimeEffect();

            mIsStopCurrentEffect.compareAndSet(false,true);
            sumbitAutoPlayTask();
            XlpsEffectManager.getInstance().removeTimeEffects(mPlayer);

            // Choosing 200 while 200 is already the last effect returns here, after the removal
            // above and without the timeline update below.
            if (effect.getId() == 200) {
                if (curEffect != null && curEffect.getId() == 200) {
                    return;
                }
                mUseEffectTipTv.setText(R.string.xlps_use_time_machine_tip);
                mTimeLineView.switchTimeScopeBtnState(false);
                mEffectAdapter.select(effect);
                mPlayerScaleAnimatorView.switchPlayIcon(false);
                mPlayer.seekTo(0, 1);
                mPlayer.resume();
            } else if (effect.getId() == 202) {
                XlpsEffectManager.getInstance().setLastTimeEffect(effect);
                XlpsEffectManager.getInstance().useEffect(effect, mPlayer);
                mUseEffectTipTv.setText(R.string.xlps_use_gui_chu_time_machine_tip);
                mTimeLineView.switchTimeScopeBtnState(true);
                // The start is the point scaled to the duration, moved back 300 when it falls
                // within 300 of the end. A duration of 10000 and a point of 0.98 give 9800, which
                // is at least 9700, so the seek goes to 9500.
                mCurrentStartTime = (int) (mPlayer.getVideoDuration() * effect.getTimePoint());
                if (mCurrentStartTime >= mPlayer.getVideoDuration() - 300) {
                    mCurrentStartTime -= 300;
                }
                mPlayer.seekTo(mCurrentStartTime, 1);

                double percent = mCurrentStartTime * 1.0f / (mPlayer.getVideoDuration() + 1499);
                AppLogger.log(TAG,"useTimeEffect percent=" + percent);
                mPlayer.resume();
                mTimeLineView.updateProgress(percent);
                mEffectAdapter.select(effect);
                mPlayerScaleAnimatorView.switchPlayIcon(false);
                AppLogger.log(TAG,"useTimeEffect effect.getId() == XlpsEffectInterface.ID_TIME_GUI_CHU mCurrentStartTime =" + mCurrentStartTime);
            }

            mTimeLineView.updateWithTimeEffect(effect);
            mIsTimeEffectProcessing = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mOnVideoUpdateListener != null) {
            mPlayer.removeOnVideoUpdateListener(mOnVideoUpdateListener);
        }
        mOnVideoUpdateListener = null;
    }

    @Override
    protected void onProgressSlideTo(double value) {

    }

    @Override
    public void onSave() {
        // The point is written back and the effect reapplied only when the button has moved away
        // from the stored point.
        if (mCurrEffect != null && mTimeLineView.getTimeEffectBtnPos() != ((XlpsTimeEffect) mCurrEffect).getTimePoint()) {
            ((XlpsTimeEffect) mCurrEffect).setTimePoint(mTimeLineView.getTimeEffectBtnPos());
            XlpsEffectManager.getInstance().useEffect(mCurrEffect, mPlayer);
        }
        XlpsEffectManager.getInstance().setPreTimeEffect();

    }

    @Override
    public boolean onBack() {
        // A visible fragment reverts the time point before the base back handling runs.
        if(isVisible()){
            onCancel();
        }
        return super.onBack();
    }

    @Override
    public void onCancel() {
        if( mCurrEffect != null && mCurrEffect instanceof XlpsTimeEffect){
            ((XlpsTimeEffect) mCurrEffect).setTimePoint(mPointTime);
        }
    }
}
