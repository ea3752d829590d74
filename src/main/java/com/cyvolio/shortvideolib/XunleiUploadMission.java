/*
 * Plain data holder for one upload mission. It carries ids, timing, progress, the source file, a
 * thumbnail, a title and summary, and a status code taken from the constants below, with no logic
 * of its own.
 */
package com.cyvolio.shortvideolib;

import android.graphics.Bitmap;

/**
 * 上传任务
 */
public class XunleiUploadMission {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 10003;
    public static final int CODE_NOT_REQUIRE = 10000;
    public static final int CODE_BLACK_LIST = 10001;
    public static final int CODE_UPLOADED = 10002;
    public static final int CODE_UPLOADING = 10004;
    public static final int CODE_CREATED = 10005;
    public static final int CODE_TO_LIMITED_NUM = 10006;

    public String mVideoId;
    public long mTime;
    public long mDuration;
    public int mProgress;
    public long mMissionId;
    public long mDraftId;
    public String mFilePath;
    public Bitmap mThumbnail;
    /**
     * A new mission starts as CODE_UPLOADING until something assigns another code.
     */
    public int mStatusCode = CODE_UPLOADING;
    public String mTitle;
    public String mSummary;
}
