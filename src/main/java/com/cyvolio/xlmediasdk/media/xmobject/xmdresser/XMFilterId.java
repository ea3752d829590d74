/*
 * Lists filter types, each carrying the int that XMFilter stores through value().
 */
package com.cyvolio.xlmediasdk.media.xmobject.xmdresser;

/**
 * 描述了支持的滤镜ID
 */
public enum XMFilterId {
    /**
     * The value -1 marks an undefined filter.
     */
    FILTER_ID_NO_DEFINE(-1),
    FILTER_ID_NORMAL(0),
    FILTER_ID_COLOR_INVERT(1),
    FILTER_ID_RGB(2),
    FILTER_ID_FOUR_CELLS(3),
    FILTER_ID_NINE_CELLS(4),
    FILTER_ID_AVERAGE_BLUR(5),//模糊
    FILTER_ID_GAUSSIAN_BLUR(6),//模糊
    FILTER_ID_RADIAL_BLUR(7);//模糊
    private int _value;
    private XMFilterId(int value) {
        _value = value;
    }
    public int value() {
        return _value;
    }
};
