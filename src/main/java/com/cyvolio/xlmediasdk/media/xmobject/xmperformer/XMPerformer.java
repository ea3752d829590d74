/*
 * Keeps an effect list tied to one native instance, which is created in the constructor. Adding or
 * removing an effect calls native_updatePerformer first and then changes mEffects, and duplicates
 * are ignored.
 */
package com.cyvolio.xlmediasdk.media.xmobject.xmperformer;

import com.cyvolio.xlmediasdk.media.xmobject.XMNative;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频特效类，可增加多个视频特效
 */
public class XMPerformer extends XMNative {
    private static native void native_updatePerformer(long mediaProjectObject, boolean bAdd,
            XMEffect effect);

    private List<XMEffect> mEffects = new ArrayList<XMEffect>();

    public XMPerformer() {
        native_createInstance();
    }

    public void addEffect(XMEffect effect) {
        if (!mEffects.contains(effect)) {
            native_updatePerformer(mThisNativWrapperHandler, true, effect);
            mEffects.add(effect);
        }
    }

    public void removeEffect(XMEffect effectFilter) {
        if (mEffects.contains(effectFilter)) {
            native_updatePerformer(mThisNativWrapperHandler, false, effectFilter);
            mEffects.remove(effectFilter);
        }
    }

    /**
     * Counts effects, despite the name.
     */
    public int getFiltersNum() {
        return mEffects.size();
    }

    /**
     * Returns null for an index past the end, but a negative index throws.
     */
    public XMEffect getXMEffect(int index) {
        return mEffects.size() > index ? mEffects.get(index) : null;
    }

    @Override
    public void release() {
        // Frees the performer handle first and then releases each effect, the reverse of the order
        // in XMDresser.
        super.release();
        for (XMEffect effect : mEffects) {
            effect.release();
        }
    }
}
