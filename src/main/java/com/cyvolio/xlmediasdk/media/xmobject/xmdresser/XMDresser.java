/*
 * Keeps a filter chain tied to one native instance, which is created in the constructor. Each add
 * or remove first notifies the native side through native_updateDresser and then updates the Java
 * list mFilters, so both sides stay in step. release frees every filter before freeing the
 * instance itself.
 */
package com.cyvolio.xlmediasdk.media.xmobject.xmdresser;

import android.util.Log;

import com.cyvolio.xlmediasdk.media.xmobject.XMNative;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜类，视频/图片可设置多个滤镜,默认情况下没有增加任何滤镜
 */
public class XMDresser extends XMNative {
    private static final String TAG=XMDresser.class.toString();
    private List<XMFilter> mFilters = new ArrayList<XMFilter>();
    private static native void native_updateDresser(long nativeObject,boolean isAdd,XMFilter nativeFilter);
    public XMDresser() {
        native_createInstance();
        Log.d(TAG, "XMDresser new  [mThisNativWrapperHandler]="+mThisNativWrapperHandler);
    }
    @Override
    protected void finalize() throws Throwable {
        Log.d(TAG, "XMDresser finalize  [mThisNativWrapperHandler]="+mThisNativWrapperHandler);
        super.finalize();
    }
    /**
     * Filters already in the list, as judged by List.contains, are skipped, so the native side
     * learns of each filter only once.
     */
    public void addFilter(XMFilter filter) {
        if(!mFilters.contains(filter)) {
            native_updateDresser(mThisNativWrapperHandler, true,filter);
            mFilters.add(filter);
        }
    }
    public void removeFilter(XMFilter filter) {
        if(mFilters.contains(filter)) {
            native_updateDresser(mThisNativWrapperHandler, false,filter);
            mFilters.remove(filter);
        }
    }
    /**
     * Tells the native side to remove each filter and then empties the list, but it does not
     * release the filters.
     */
    public void resetAllFilter(){
        for (XMFilter xlFilter : mFilters) {
            native_updateDresser(mThisNativWrapperHandler, false,xlFilter);
        }
        mFilters.clear();
    }
    public int getFiltersNum() {
        return mFilters.size();
    }
    /**
     * Returns null when the index is past the end, so with 2 filters index 2 gives null. A
     * negative index still throws from ArrayList.get.
     */
    public XMFilter getXLFilter(int index) {
        return mFilters.size()>index?mFilters.get(index):null;
    }
    @Override
    public void release() {
        for (XMFilter xlFilter : mFilters) {
            xlFilter.release();
        }
        super.release();
    }

}
