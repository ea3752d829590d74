package cn.sybedor.android.webserver;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A file the web server offers for download or receives: its id, path, type (0 download,
 * 1 upload) and state (0 waiting, 1 running, 2 done, 3 failed).
 */
public class TransferFileInfo {
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final int mId;
    private final int mType;
    private String mPath;
    private int mState;

    public TransferFileInfo(String path, int type) {
        mId = sNextId.getAndIncrement();
        mPath = path;
        mType = type;
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getName() {
        return mPath == null ? null : new File(mPath).getName();
    }

    public long getSize() {
        return mPath == null ? 0 : new File(mPath).length();
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    /** The address the file is downloaded at, relative to the server. */
    public String getUrl() {
        return "/download/" + mId;
    }

    @Override
    public String toString() {
        return "TransferFileInfo{" + mId + ", " + mPath + ", state=" + mState + "}";
    }
}
