/*
 * Holds the shared data of an editing effect (id, name, type, icon path, colours, resource id) and
 * maps frame-effect ids to media SDK effect objects. Subclasses override attach and detach to
 * apply themselves to a player; here both only log the effect's fields. The icon bitmap is
 * transient, so after deserialization it is rebuilt lazily from the stored path the first time it
 * is requested.
 */
package com.cyvolio.shortvideolib.edit.effect.model;

import android.graphics.Bitmap;
import android.util.Log;

import com.cyvolio.shortvideolib.activity.xlmedia.XlpsXlMediaPlayer;
import com.cyvolio.shortvideolib.utils.BitmapUtils;
import com.cyvolio.xlmediasdk.media.xmobject.xmperformer.XMEffect;
import com.cyvolio.xlmediasdk.media.xmobject.xmperformer.XMEffectId;

import java.io.Serializable;

/**
 * Serializable so effects can be saved and restored; every field except the icon bitmap is kept.
 */
public class XlpsEffect implements XlpsEffectInterface, Serializable {
    protected String mName;
    protected int mId;//效果ID
    protected EffectType mType;
    protected String mIconPath;
    protected transient Bitmap mIcon;
    protected int mProgressBarColor;//进度条上特效item背景颜色
    protected int mMaskColor;
    protected int mResourceId;

    public XlpsEffect(int id) {
        mId = id;
    }

    @Override
    public void attachEffect(XlpsXlMediaPlayer player) {
        Log.d("effect_trace", "attachEffect nName=" + mName + ",mType=" + mType + ",mIconPath=" + mIconPath + ",mId=" +
                mId + ",mProgressBarColor=" + mProgressBarColor);
    }

    /**
     * Copies only icon path, type, name and progress bar colour; id, mask colour and resource id
     * keep their current values, and a null source leaves this object unchanged.
     */
    public void copy(XlpsEffect effect) {
        if (effect != null) {
            setIconPath(effect.getIconPath());
            setType(effect.getType());
            setName(effect.getName());
            setProgressBarColor(effect.getProgressBarColor());
        }
    }

    @Override
    public void detachEffect(XlpsXlMediaPlayer player) {
        Log.d("effect_trace", "detachEffect nName=" + mName + ",mType=" + mType + ",mIconPath=" + mIconPath + ",mId=" +
                mId + ",mProgressBarColor=" + mProgressBarColor);
    }

    /**
     * Reloads from mIconPath when nothing is cached or the cached bitmap was recycled, so a caller
     * may recycle the returned icon and the next call loads it again; the result is whatever
     * BitmapUtils yields for that path.
     */
    public Bitmap getIcon() {
        if (mIcon == null || mIcon.isRecycled()) {
            mIcon = BitmapUtils.getBitmap(mIconPath);
        }
        return mIcon;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public int getId() {
        return mId;
    }

    public int getMaskColor() {
        return mMaskColor;
    }

    public String getName() {
        return mName;
    }

    public int getProgressBarColor() {
        return mProgressBarColor;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public EffectType getType() {
        return mType;
    }

    public void setIconPath(String iconPath) {
        mIconPath = iconPath;
    }

    public void setMaskColor(int mMaskColor) {
        this.mMaskColor = mMaskColor;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setProgressBarColor(int progressBarColor) {
        mProgressBarColor = progressBarColor;
    }

    public void setResourceId(int resourceId) {
        mResourceId = resourceId;
    }

    public void setType(EffectType type) {
        mType = type;
    }


    /**
     * Maps a frame-effect id (301 to 305) to a new SDK effect; any other id, including the
     * time-effect ids, matches no case and returns null, so callers must check the result.
     */
    public static XMEffect getXMEffect(int nId) {
        XMEffect effect = null;
        switch (nId) {
            case XlpsEffectInterface.ID_FRAME_MI_HUAN:
                effect = new XMEffect(XMEffectId.XMEffectId_ColorShake);
                break;
            case XlpsEffectInterface.ID_FRAME_YOU_LINF:
                effect = new XMEffect(XMEffectId.XMEffectId_Soul);
                break;
            case XlpsEffectInterface.ID_FRAME_FEN_GE:
                effect = new XMEffect(XMEffectId.XMEffectId_Split);
                break;
            case XlpsEffectInterface.ID_FRAME_HUAN_YING_YI_XING:
                effect = new XMEffect(XMEffectId.XMEffectId_Shift);
                break;
            case XlpsEffectInterface.ID_FRAME_HEI_BAI:
                effect = new XMEffect(XMEffectId.XMEffectId_BWFlicker);
                break;
        }
        return effect;
    }
}
