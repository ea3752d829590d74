/*
 * Describes an image media item with data type 0, a main path and duration, plus an ordered set of
 * extra sub-images. Each sub-image stores a path and a duration in two parallel lists that share
 * the same index.
 */
package com.cyvolio.xlmediasdk.media.xmobject;

import java.util.ArrayList;
import java.util.List;

public class XMImageObject extends MediaObject {
    /**
     * Holds only distinct paths, and each entry pairs with mSubDuras at the same index.
     */
    private List<String> mSubPaths = new ArrayList<String>();
    private List<Integer> mSubDuras = new ArrayList<Integer>();
    protected int mDuration;
    public XMImageObject(String path) {
        setDataType(0);
        mPath = path;
    }
    public XMImageObject(String path, int duration) {
        setDataType(0);
        mPath = path;
        mDuration = duration;
    }
    /**
     * Returns false and leaves both lists unchanged when the path is already present, so adding
     * "a.jpg",500 and then "a.jpg",800 keeps 500.
     */
    public boolean addImage(String path,int duration) {
        if(!mSubPaths.contains(path)) {
            mSubPaths.add(path);
            mSubDuras.add(duration);
            return true;
        }
        return false;
    }
    public String getSubImagePath(int index) {
        return mSubPaths.get(index);
    }
    public int getSubImageDura(int index) {
        return mSubDuras.get(index);
    }
    public int getSubImageNum() {
        return mSubPaths.size();
    }
    /**
     * Returns only the main duration, which is 0 with the one-argument constructor, and not the
     * sum of the sub-image durations.
     */
    @Override
    public int getDuration() {
        return mDuration;
    }
}
