/*
 * Plain holder pairing a path string with a creation time, each readable and settable without any
 * checks.
 */
package com.cyvolio.shortvideolib.view.cutout;

public class XlpsPhoto {
    private String mPath;
    private long mCreateTime;

    public long getCreateTime() {
        return mCreateTime;
    }

    public String getPath() {
        return mPath;
    }

    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    public void setPath(String path) {
        this.mPath = path;
    }
}
