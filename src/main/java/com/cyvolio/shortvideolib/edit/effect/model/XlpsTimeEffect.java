/*
 * Applies a whole-video time effect through an SDK time mapper; only the ID_TIME_GUI_CHU id does
 * anything, and for other ids attach and detach do nothing. Attach turns the 0..1 time point into
 * a location, keeps a 300-unit window inside the video and hands a sub-mapper to the player with
 * flag 1; detach removes the mapper's entries and reports that to the player with flag -1.
 */
package com.cyvolio.shortvideolib.edit.effect.model;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsXlMediaPlayer;
import com.cyvolio.xlmediasdk.media.xmobject.xmtimemapper.XMTimeMapper;

public class XlpsTimeEffect extends XlpsEffect {
    private static final String TAG = XlpsTimeEffect.class.getSimpleName();
    private static final double TIMPE_TOPIN_DEFAULT = 0.5;
    public static final int REAPEAT_DURATION = 300;
    public static final int REPEAT_COUNT = 5;
    /**
     * Defaults to 0.5; a new value from setTimePoint is used on the next attach.
     */
    protected double mTimePoint = TIMPE_TOPIN_DEFAULT;//范围0-1,表示在什么事件点生效，
    private XMTimeMapper mTimeMapper;

    protected int mLocation;

    public XlpsTimeEffect(int id) {
        super(id);
        setType(EffectType.TIME);
    }

    /**
     * Calls removeMapper for each index counted on entry and, when there was at least one entry,
     * notifies the player with flag -1; without a player or mapper, or with an empty mapper,
     * nothing happens.
     */
    private void removeAllGuiChuEffect(XlpsXlMediaPlayer player) {
        if (player != null && mTimeMapper != null) {
            int num = mTimeMapper.getNums();
            if (num != 0) {
                for (int i = 0; i < num; i++) {
                    mTimeMapper.removeMapper(i);
                }
                player.useGuiChuEffect(mLocation, mTimeMapper, -1);
            }
        }
    }

    @Override
    public void attachEffect(XlpsXlMediaPlayer player) {
        if (player != null && getId() == XlpsEffectInterface.ID_TIME_GUI_CHU) {//添加桂出特效
            AppLogger.info(TAG, "attach effect: getId() == XlpsEffectInterface.ID_TIME_GUI_CHU mTimePoint =" + mTimePoint);

            mLocation =  (int) (mTimePoint * player.getVideoDuration());
            // Latest start that still leaves REAPEAT_DURATION before the end; on a 10000 video,
            // time point 0.99 gives 9900, which is clamped to 9700.
            int minLocation = player.getVideoDuration() - REAPEAT_DURATION;
            AppLogger.info(TAG, "attach effect: location =" + mLocation +",minLocation =" + minLocation);
            // The mapper is created once and reused; on a repeat attach removeAllGuiChuEffect runs
            // on it before the new sub-mapper is added.
            if (mTimeMapper == null){
                mTimeMapper = new XMTimeMapper();
            }else{
                removeAllGuiChuEffect(player);
            }
            mLocation = Math.min(minLocation, mLocation);
            AppLogger.info(TAG, "attach effect: location =" + mLocation +",player.getVideoDuration()=" + player.getVideoDuration());


            mTimeMapper.addSubMapper(mLocation, REAPEAT_DURATION, 5.0F, 1);
            player.useGuiChuEffect(mLocation, mTimeMapper, 1);
        }
    }

    public void copy(XlpsTimeEffect effect) {
        super.copy(effect);
        if (effect != null) {
            setTimePoint(effect.mTimePoint);
        }
    }

    @Override
    public void detachEffect(XlpsXlMediaPlayer player) {
        if (player != null && getId() == XlpsEffectInterface.ID_TIME_GUI_CHU) {//移除归出特效
            AppLogger.debug(TAG, "detachEffect effect: getId() == XlpsEffectInterface.ID_TIME_GUI_CHU");
            removeAllGuiChuEffect(player);
        }
    }

    public int getLocation(){
        return mLocation;
    }
    public double getTimePoint() {
        return mTimePoint;
    }

    public void setTimePoint(double timePoint) {
        mTimePoint = timePoint;
        AppLogger.debug(TAG, "setTimePoint timePoint=" + timePoint);
    }
}
