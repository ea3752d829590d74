/*
 * Describes one effect by ID and optional resource files. setEnable and setRange store values in
 * Java fields and also push them to the native instance through the inherited handle.
 */
package com.cyvolio.xlmediasdk.media.xmobject.xmperformer;

import com.cyvolio.xlmediasdk.media.xmobject.XMNative;

/**
 * 选择或指定特效。
 */
public class XMEffect extends XMNative {
    protected int effectId;
    private boolean enable;
    protected int location = 0;
    protected int length = 0;
    /**
     * Set only by the two-argument constructor and null otherwise.
     */
    String[] rscfiles;

    private static native void native_setEffectEnable(long performerObject, boolean enable);

    private static native void native_setEffectRange(long performerObject, int start, int duration);

    private static native String native_getEffectName(long performerObject);

    public XMEffect(XMEffectId id) {
        effectId = id.value();
    }

    public XMEffect(XMEffectId id, String[] effect_rsc) {
        effectId = id.value();
        rscfiles = effect_rsc;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        native_setEffectEnable(mThisNativWrapperHandler, enable);
    }

    /**
     * Unlike XMFilter.setRange, this passes the range to native code right away.
     */
    public void setRange(int location, int length) {
        this.location = location;
        this.length = length;
        native_setEffectRange(mThisNativWrapperHandler, location, length);
    }

    public String getEffectName() {
        return native_getEffectName(mThisNativWrapperHandler);
    }
}
