/*
 * Groups several media file paths under one MediaObject of type DATA_TYPE_BATCH whose own path is
 * empty; paths keep insertion order.
 */
package com.cyvolio.xlmediasdk.media.xmobject;

import java.util.ArrayList;
import java.util.List;

/**
 * BatchMediaObject
 * 作为多个媒体文件的容器类，包含多个媒体文件路径。
 */

/**
 * 注释：批量媒体对象结构，可包含多个媒体文件对象
 */
public class BatchMediaObject extends MediaObject {
    private List<String> mSubPaths = new ArrayList<>();

    public BatchMediaObject() {
        super();
        setDataType(DATA_TYPE_BATCH);
        mPath = "";
    }

    /*
     * 批量添加媒体文件
     *
     * */
    public boolean addMedia(String path) {
        boolean addSuccess = false;
        // Uses String equality, so adding a path twice returns false and leaves the list
        // unchanged.
        if (!mSubPaths.contains(path)) {
            mSubPaths.add(path);
            addSuccess = true;
        }
        return addSuccess;
    }

    /*
     *
     * 获取媒体对象数量
     *
     * */
    public int getSubMediaNum() {
        return mSubPaths.size();
    }

    /*
     * 获取指定位置处的媒体文件路径
     *
     * */
    public String getSubMediaPath(int pos) {
        // pos must lie in 0..getSubMediaNum()-1, or ArrayList throws IndexOutOfBoundsException.
        return mSubPaths.get(pos);
    }

}
