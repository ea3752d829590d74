/*
 * Holds the data for one filter: shader sources, the attribute names to look up, images for extra
 * textures, extra uniform values keyed by name, and an id, display name and icon path. Setters
 * store the given references, so later changes to a passed list or map show through here.
 */
package com.sensetime.stmobile.display;

import android.graphics.Bitmap;

import com.sensetime.stmobile.display.XlpsCameraFilterManager.ParamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XlpsCameraFilterItem {
    /**
     * Starts as an empty string, so an item whose name was never set still returns a non-null
     * name.
     */
    private String mFilterName = "";

    private String mVertexShader;
    private String mFragmentShader;
    private List<String> mDefaultParamKey;

    /**
     * Starts as an empty list so getBitmaps().size() works before setBitmaps; setBitmaps replaces
     * it with the caller's list.
     */
    private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();

    /**
     * Null until setExtraParamValue is called; XlpsCameraFilter checks for null before using it.
     */
    private HashMap<String, ParamInfo> mExtraParamValue;
    /**
     * Stays 0 when never set, as for the built-in pass-through item.
     */
    private int mFilterId;
    private String mIconPath;

    public XlpsCameraFilterItem(String vertexShader, String fragmentShader, List<String> defaultParamKey) {
        this.mVertexShader = vertexShader;
        this.mFragmentShader = fragmentShader;
        this.mDefaultParamKey = defaultParamKey;
    }

    public List<Bitmap> getBitmaps() {
        return mBitmaps;
    }

    public List<String> getDefaultParamKey() {
        return mDefaultParamKey;
    }

    public HashMap<String, ParamInfo> getExtraParam() {
        return mExtraParamValue;
    }

    public int getFilterId() {
        return mFilterId;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public String getFragmentShader() {
        return mFragmentShader;
    }

    public String getIconPath() {
        return mIconPath;
    }

    /**
     * Returns null when no map is set or the key is absent.
     */
    public ParamInfo getParamInfoForKey(String key) {
        ParamInfo info = null;
        if (mExtraParamValue != null) {
            info = mExtraParamValue.get(key);
        }
        return info;
    }


    public String getVertexShader() {
        return mVertexShader;
    }


    public void setBitmaps(List<Bitmap> bitmaps) {
        mBitmaps = bitmaps;
    }

    public void setDefaultParamKey(List<String> defaultParamKey) {
        mDefaultParamKey = defaultParamKey;
    }

    public void setExtraParamValue(HashMap<String, ParamInfo> infos) {
        mExtraParamValue = infos;
    }

    public void setFilterId(int filterId) {
        mFilterId = filterId;
    }

    public void setFilterName(String name) {
        mFilterName = name;
    }

    public void setFragmentShader(String fragmentShader) {
        mFragmentShader = fragmentShader;
    }

    public void setIconPath(String iconPath) {
        mIconPath = iconPath;
    }

    public void setVertexShader(String vertexShader) {
        mVertexShader = vertexShader;
    }

}
