/*
 * Declares the attach/detach contract each effect implements against the player, plus the effect
 * id constants and the TIME/FRAME split they belong to.
 */
package com.cyvolio.shortvideolib.edit.effect.model;

import com.cyvolio.shortvideolib.activity.xlmedia.XlpsXlMediaPlayer;

public interface XlpsEffectInterface {
    void attachEffect(XlpsXlMediaPlayer player);

    void detachEffect(XlpsXlMediaPlayer player);


    /**
     * 时间类特效，针对整段视频
     */
    public static final int ID_TIME_GUI_CHU = 202;
    /**
     * Time ids use the 200 range and frame ids the 300 range; getXMEffect in XlpsEffect maps only
     * the 300-range ids.
     */
    public static final int ID_TIME_REVERSE = 201;
    public static final int ID_NONE = 200;


    /**
     * 针对每一帧做效果
     */
    public static final int ID_FRAME_MI_HUAN = 301;
    public static final int ID_FRAME_YOU_LINF = 302;
    public static final int ID_FRAME_FEN_GE = 303;
    public static final int ID_FRAME_HUAN_YING_YI_XING = 304;
    public static final int ID_FRAME_HEI_BAI = 305;

    enum EffectType {
        TIME, FRAME
    }
}
