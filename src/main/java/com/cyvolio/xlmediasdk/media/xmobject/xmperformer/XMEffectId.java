/*
 * Lists the effect types together with the int IDs that XMEffect stores.
 */
package com.cyvolio.xlmediasdk.media.xmobject.xmperformer;

public enum XMEffectId {
    XMEffectId_Undefine(-1),
    XMEffectId_ColorShake(0),// 抖色
    XMEffectId_Soul(1),// 灵魂出窍
    XMEffectId_Split(2),// 分身
    XMEffectId_Shift(3),// 抖动
    XMEffectId_BWFlicker(4),// 黑白闪烁
    XMEffectId_TimeTunnel(5),// 时光隧道
    XMEffectId_Rotation(6),// 旋转
    XMEffectId_Toon(7),// 卡通描边
	XMEffectId_SignalDisturb(8),// 信号干扰
	/**
	 * The value 9999 serves as an upper bound, and -1 marks an undefined effect.
	 */
	XMPresetEffectId_MAX(9999); //最大值
    private int _value;

    private XMEffectId(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }
}
