/*
 * Describes one filter by numeric ID, the time range it applies to, an optional shader source
 * path, and LUT bitmaps keyed by index. Name, description and attributes are read or set through
 * native calls that pass this class's own handle field. setRange and setBitmap only store values
 * in Java fields.
 */
package com.cyvolio.xlmediasdk.media.xmobject.xmdresser;

import com.cyvolio.xlmediasdk.media.xmobject.XMNative;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜类
 */
public class XMFilter extends XMNative{
    protected int location = 0; //滤镜生效的片段的起点时间
    protected int length = 0;   //滤镜生效的片段的长度
    protected int filterId; //滤镜ID
    protected String filterShaderSrcPath=null;

    /**
     * Parallel to bitmaps, so the same position holds the LUT index and its path.
     */
    private List<Integer> bitmapIds = new ArrayList<Integer>(); //LUT图bitmap的ID列表
    private List<String> bitmaps = new ArrayList<String>(); //LUT图bitmap路径列表
    private static native String[] native_getFilterAttrs(long nativeObject);
    private static native void native_setFilterAttrValue(long nativeObject,XMFilterAttr attrValue);
    private static native String native_getFilterName(long nativeObject);
    private static native String native_getFilterDesc(long nativeObject);
    /**
     * Hides the inherited field of the same name. Methods in this class read this one, while
     * XMNative.release reads the inherited one.
     */
    private long mThisNativWrapperHandler = 0;
    /**
     * 构造方法
     */
    public XMFilter(XMFilterId id) {
        filterId = id.value();
    }
    /**
     * The argument is a list position, not a LUT index.
     */
    protected String getBitmapPath(int index) {
        return bitmaps.get(index);
    }
    protected int getBitmapIndex(int i) {
        return bitmapIds.get(i);
    }
    public long getHandle() {
        // The check runs only when assertions are enabled; otherwise 0 is returned as is.
        assert mThisNativWrapperHandler != 0;
        return mThisNativWrapperHandler;
    }
    public String[] getAttrNames() {
        return native_getFilterAttrs(mThisNativWrapperHandler);
    }
    public void setAttrValue(XMFilterAttr attr) {
        native_setFilterAttrValue(mThisNativWrapperHandler,attr);
    }
    /**
     * 设置滤镜生效时间范围
     * @param location 生效的起始时间
     * @param length 生效长度
     */
    public void setRange(int location,int length) {
        this.location = location;
        this.length = length;
    }
    /**
     * 设置LUT图下标索引
     */
    public void setBitmap(int index,String path) {
        // The first path given for an index wins. For example, setBitmap(3,"a"), setBitmap(1,"b"),
        // setBitmap(3,"c") gives ids [3,1] and paths ["a","b"].
        if(!bitmapIds.contains(index)) {
            bitmapIds.add(index);
            bitmaps.add(path);
        }
    }
    /**
     * 获取滤镜可设置LUT图的个数
     */
    public int getBitmapNum() {
        return bitmapIds.size();
    }
    public String getName() {
        return native_getFilterName(mThisNativWrapperHandler);
    }
    public String getDesc() {
        return native_getFilterDesc(mThisNativWrapperHandler);
    }
    public void setFilterShaderSrcPath(String filterShaderSrcPath) {
        this.filterShaderSrcPath = filterShaderSrcPath;
    }
}
