/*
 * Stores a list of sub-mappings, each made of a location, a length, a float time-or-scale value
 * and a mode. They are held in four parallel lists that addSubMapper and removeMapper always
 * change together, so one index picks the same entry in every list.
 */
package com.cyvolio.xlmediasdk.media.xmobject.xmtimemapper;

import java.util.ArrayList;
import java.util.List;

public class XMTimeMapper {

    public static final int MAP_MODE_REPLEAT = 0x01;
    public static final int MAP_MODE_BACKLOOP = 0x02;

    public static final int MAP_MODE_SPEEDSCALE = 0x03;


    private List<Integer> mSubLocations = new ArrayList<Integer>();
    private List<Integer> mSubLengths = new ArrayList<Integer>();
    private List<Float> mSubTimeOrScales = new ArrayList<Float>();
    private List<Integer> mSubModes = new ArrayList<Integer>();


    public void addSubMapper(int location, int length, float timeOrScale, int mode) {
        mSubLocations.add(location);
        mSubLengths.add(length);
        mSubTimeOrScales.add(timeOrScale);
        mSubModes.add(mode);
    }

    /**
     * 子映射数量
     */
    public int getNums() {
        return mSubLengths.size();
    }

    public int getSubLengths(int index) {
        return mSubLengths.get(index);
    }

    public int getSubLocations(int index) {
        return mSubLocations.get(index);
    }

    public int getSubModes(int index) {
        return mSubModes.get(index);
    }

    public float getSubTimeOrScales(int index) {
        return mSubTimeOrScales.get(index);
    }


    /**
     * idx is an int, so List.remove(int) removes by position rather than by value. An index
     * outside 0..getNums()-1 throws IndexOutOfBoundsException at the first list, before any list
     * has changed.
     */
    public void removeMapper(int idx) {
        mSubLocations.remove(idx);
        mSubLengths.remove(idx);
        mSubTimeOrScales.remove(idx);
        mSubModes.remove(idx);
    }

}
