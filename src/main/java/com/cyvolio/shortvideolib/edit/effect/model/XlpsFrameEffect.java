/*
 * Applies a per-frame SDK effect to a stretch of the video, keeping start and end as fractions of
 * the player duration and turning them into player time units on attach. Once a duration has been
 * computed, start and end are derived back from mLocation, mDuration and mVideoDuration instead of
 * the stored fractions. onAttachTimeEffect and onDetachTimeEffect adjust mVideoDuration for the
 * repeat time effect, which shifts those derived fractions and can clip or drop this effect.
 */
package com.cyvolio.shortvideolib.edit.effect.model;

import android.util.Log;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsXlMediaPlayer;
import com.cyvolio.shortvideolib.edit.effect.manager.XlpsEffectManager;
import com.cyvolio.xlmediasdk.media.xmobject.xmperformer.XMEffect;

public class XlpsFrameEffect extends XlpsEffect {
    private static final String TAG = XlpsFrameEffect.class.getSimpleName();

    /**
     * Fractions of the video length in 0..1, returned directly by the getters only while mDuration
     * is 0.
     */
    protected double mStartTime;
    protected double mEndTime;
    private XMEffect mXMEffect;
    /**
     * mLocation and mDuration are in player time units; mVideoDuration is the length they are
     * measured against.
     */
    protected int mLocation;
    protected int mDuration;
    protected int mVideoDuration;

    public XlpsFrameEffect(int id) {
        super(id);
        setType(EffectType.FRAME);
    }

    @Override
    public void attachEffect(XlpsXlMediaPlayer player) {
        if (player != null) {
            // First attach builds the SDK effect from the id and starts it at the start fraction,
            // with a range running to the end of the video; mDuration stays 0, so the getters keep
            // returning the stored fractions. Example: duration 10000 and start 0.25 give range
            // (2500, 7500).
            if (mXMEffect == null) {
                mXMEffect = getXMEffect(mId);
                mLocation = (int) (getStartTime()*player.getDuration());
                mVideoDuration = player.getDuration();
                if (mXMEffect != null) {
                    mXMEffect.setRange((int) (getStartTime() * player.getDuration()),
                            player.getDuration() - (int) (getStartTime() * player.getDuration()));
                    player.useEffect(mXMEffect);
                }
            } else {
                // Later attaches reuse the SDK effect and size it from both fractions: start 0.25
                // and end 0.5 on 10000 give mLocation 2500, mDuration 2500 and range (2500, 2500).
                mLocation = (int) (getStartTime()*player.getDuration());
                mDuration =  (int) (getEndTime()*player.getDuration()) - (int)(getStartTime()*player.getDuration());
                mVideoDuration = player.getDuration();
                mXMEffect.setRange((int) (getStartTime() * player.getDuration()), mDuration);
            }
            Log.d("xlps_effect", "attachEffect nName=" + mName + ",mType=" + mType + ",mIconPath=" + mIconPath + ",mId=" +
                    mId + ",mProgressBarColor=" + mProgressBarColor+ ",mStartTime=" + mStartTime*player.getDuration()+
                    ",mEndTime=" + mEndTime*player.getDuration());
        }
    }

    /**
     * Copies the base fields, then the fractions as returned by the getters, so a source with a
     * computed duration passes on its derived start and end.
     */
    public void copy(XlpsFrameEffect effect) {
        super.copy(effect);
        setEndTime(effect.getEndTime());
        setStartTime(effect.getStartTime());

    }

    @Override
    public void detachEffect(XlpsXlMediaPlayer player) {
        if (player != null && mXMEffect != null) {
            Log.d("xlps_effect", "attachEffect nName=" + mName + ",mType=" + mType + ",mIconPath=" + mIconPath + ",mId=" +
                    mId + ",mProgressBarColor=" + mProgressBarColor+ ",mStartTime=" + mStartTime*player.getDuration()+
                    ",mEndTime=" + mEndTime*player.getDuration());
            player.removeEffect(mXMEffect);
            // Dropping the reference makes the next attach build a fresh SDK effect through the
            // first-attach path.
            mXMEffect = null;
        }
    }

    public double getEndTime() {
        double endTime = 0;
        // Without a computed duration the stored fraction is returned; otherwise the end is
        // (mLocation + mDuration) / mVideoDuration, e.g. (2500 + 2500) / 10000 = 0.5.
        if (mDuration == 0){
            endTime = mEndTime;
        }else{
            endTime = (double)(mLocation+mDuration)/(double)mVideoDuration;
        }

        AppLogger.debug(TAG, "getEndTime endTime=" + endTime);
        return endTime;
    }

    public double getStartTime() {
        double startTime = 0;

        if (mDuration == 0){
            startTime = mStartTime;
        }else{
            // After onAttachTimeEffect enlarges mVideoDuration the same location yields a smaller
            // fraction, e.g. 2500 / 11200 instead of 0.25.
            startTime = (double)mLocation/(double)mVideoDuration;
        }
        AppLogger.debug(TAG, "getStartTime startTime =" + startTime);
        return startTime;
    }

    public void setEndTime(double endTime) {
        mEndTime = endTime;
    }

    public void setStartTime(double startTime) {
        mStartTime = startTime;
    }

    public XMEffect getXMEffect() {
        return mXMEffect;
    }

    public void onAttachTimeEffect(XlpsXlMediaPlayer player, XlpsTimeEffect timeEffect) {
        if (player != null && timeEffect != null) {
            if (timeEffect.getId() == ID_TIME_GUI_CHU) {//添加归除特效
                AppLogger.debug(TAG, "onAttachTimeEffect --------------------------");
                // Adds the time taken by the repeats: 300 * (5 - 1) = 1200, so a 10000-unit video
                // counts as 11200.
                mVideoDuration = player.getVideoDuration() + XlpsTimeEffect.REAPEAT_DURATION * (XlpsTimeEffect.REPEAT_COUNT-1);
            }
        }
    }

    public void onDetachTimeEffect(XlpsXlMediaPlayer player, XlpsTimeEffect timeEffect) {
        AppLogger.debug(TAG, "onDetachTimeEffect ------------------------");
        if (timeEffect != null) {
            if (player != null && timeEffect.getId() == ID_TIME_GUI_CHU) {//移除归除特效
                mVideoDuration = player.getVideoDuration();
                // Back on the original length, an effect starting at or past the end is removed
                // through the manager.
                if (mLocation >= mVideoDuration) {
                    XlpsEffectManager.getInstance().removeFrameEffect(player, this);
                }
                // An effect running past the end is clipped: location 9500 with duration 1000 on a
                // 10000 video becomes duration 500, and the SDK range is reset to match.
                if (mLocation + mDuration > mVideoDuration) {
                    mDuration = mVideoDuration - mLocation;
                    if (mXMEffect != null) {
                        mXMEffect.setRange(mLocation, mDuration);
                    }
                }
                AppLogger.debug(TAG, "onDetachTimeEffect  mVideoDuration = " + mVideoDuration + ",mLocation=" + mLocation);
            }
        }
    }
}
