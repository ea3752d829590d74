/*
 * Holds one video and its editing choices, but only part of it maps to a database row.
 * convertToContents and initFromCursor share ten columns: id, gcid, app and package name, file
 * name and path, modify time, size, duration and music id. The public edit fields, such as
 * location, filter, effects, frames, topic and title, live only on the object. Setting a thumbnail
 * bitmap calls setThumbnailPath, which names a file after gcid and writes the image on a pool
 * thread. The thumbnail gcid and modify time appear only after that write finishes.
 */
package com.cyvolio.shortvideolib.provider.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.location.XlpsLocationInfo;
import com.cyvolio.shortvideolib.provider.AbsCursorHelper;
import com.cyvolio.shortvideolib.utils.BitmapUtils;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.DeviceUtils;
import com.cyvolio.shortvideolib.utils.FileUtil;

import java.io.File;
import java.io.Serializable;

/**
* 视频
*/
public class VideoItem extends AbsCursorHelper implements Serializable {
    public static final String FROM_LOCAL = "sc1";
    public static final String FROM_SHOOT = "ps1";
    private String appName;
    private String fileAbsolutePath;
    private String fileName;
    private Long fileSize;
    private String gcid;
    private Long id;
    private Long modifyTime;
    private String packageName;
    private Long duration;
    /**
     * Marked transient, so the bitmap is dropped when the item is serialized, while mThumbnailPath
     * still holds the file location.
     */
    private transient Bitmap mThumbnail;
    private String mThumbnailPath;
    //视频缩略图对应的cid
    private String mThumbnailGcid;
    private long mThumbnailModifyTime;
    //选择音乐后对应音乐的ID
    private Long musicId = -1l;
    //位置信息
    public XlpsLocationInfo mLocationInfo;
    //来源
    public String mVideoFrom;
    //背景类型（滤镜类型）
    public String mFilterType;
    //效果ID
    public String mEffectId;
    //主题运动情境
    public String mMovingclass;
    //速度跳
    public String mSpeedsType;
    //主题
    public String mTopic;
    //片段描述
    public String mDiyString = "n";
    //标题
    public String mTitle;
    //音乐信息
    public MusicInfo mMusicInfo;
    //是否剪剪
    public boolean mHadClipMusic;
    public String mMovingId;

    public String mMovingType;

    public String mCoverType;
    //分屏类型
    public String mMultiscreentype;
    //方式
    public String mMethod;

    public String mFrameEffectId; // 相框Id
    public String mFrameEffectName; // 相框名称

    public String mTimeEffectId; // 时空特效Id
    public String mTimeEffectName; // 时空特效名称
    public String mFirstVideoComposePath;  //第一次录制合成视频的路径
    public String mSecondVideoComposePath; //第二次分段合成的视频路径

    public VideoItem() {
    }

    public VideoItem(Long id) {
        this.id = id;
    }

    /**
     * Unlike the no-argument constructor, this one takes the music id as a primitive, so musicId
     * is not null afterwards. The thumbnail and edit fields stay unset.
     */
    public VideoItem(Long id, String gcid, String appName, String packageName, String fileName, String fileAbsolutePath, Long modifyTime, Long fileSize, Long duration, long musicid) {
        this.id = id;
        this.gcid = gcid;
        this.appName = appName;
        this.packageName = packageName;
        this.fileName = fileName;
        this.fileAbsolutePath = fileAbsolutePath;
        this.modifyTime = modifyTime;
        this.fileSize = fileSize;
        this.duration = duration;
        this.musicId = musicid;
    }

    /**
     * Acts only when no path is set yet and the bitmap is present and not recycled. Once a path
     * exists, later setThumbnail calls swap the bitmap without writing a new file.
     */
    private void setThumbnailPath() {
        if (TextUtils.isEmpty(mThumbnailPath) && null != mThumbnail && !mThumbnail.isRecycled()) {
            // The path is assigned before the async save, so getThumbnailPath can return it while
            // the file is still being written. For example, gcid "abc" gives the directory from
            // SdkConfig.getTempConverDir() followed by abc.jpg. Set gcid before calling
            // setThumbnail, because gcid names the file.
            mThumbnailPath = SdkConfig.getTempConverDir() +gcid+ ".jpg";
            // The write runs on CustomThreadPool, so setThumbnail returns before the image is on
            // disk.
            CustomThreadPool.asyncWork(new Runnable() {
                @Override
                public void run() {
                     BitmapUtils.saveBitmap(mThumbnail, mThumbnailPath);
                    // The thumbnail gcid and modify time are filled after the save, only when a
                    // file exists at this path; otherwise they keep their earlier values.
                    if (FileUtil.isFileExisted(mThumbnailPath)) {
                        mThumbnailGcid =  "user_vf_" + DeviceUtils.calcGcid(mThumbnailPath);
                        mThumbnailModifyTime = new File(mThumbnailPath).lastModified();
                    }
                }
            });
        }
    }

    @Override
    public ContentValues convertToContents() {
        // Writes only the ten persisted columns and leaves out every public edit field and all
        // thumbnail data. Those values do not survive a save and reload through the database.
        ContentValues cv = new ContentValues();
        cv.put("_id", getId());
        cv.put("GCID", getGcid());
        cv.put("APP_NAME", getAppName());
        cv.put("PACKAGE_NAME", getPackageName());
        cv.put("FILE_NAME", getFileName());
        cv.put("FILE_ABSOLUTE_PATH", getFileAbsolutePath());
        cv.put("MODIFY_TIME", getModifyTime());
        cv.put("FILE_SIZE", getFileSize());
        cv.put("DURATION", getDuration());
        cv.put("MUSIC_ID",getMuiscId());
        return cv;
    }

    public String getAppName() {
        return this.appName;
    }

    public Long getDuration() {
        return this.duration;
    }

    public String getFileAbsolutePath() {
        return this.fileAbsolutePath;
    }

    public String getFileName() {
        return this.fileName;
    }

    public Long getFileSize() {
        return this.fileSize;
    }

    public String getGcid() {
        return this.gcid;
    }

    public Long getId() {
        return this.id;
    }

    public Long getModifyTime() {
        return this.modifyTime;
    }

    /**
     * Unboxes musicId, which starts at -1 before any music is chosen, so musicId needs a non-null
     * value when this is called.
     */
    public long getMuiscId() {
        return this.musicId;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public String getThumbnailGcid() {
        return mThumbnailGcid;
    }

    /**
     * Stays 0 until the background save finishes and finds the file.
     */
    public long getThumbnailModifyTime() {
        return mThumbnailModifyTime;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    @Override
    public void initFromCursor(Cursor cursor) {
        // Column names must match convertToContents. The thumbnail and edit fields are not
        // touched, so they keep whatever values the object already had.
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        setGcid(cursor.getString(cursor.getColumnIndex("GCID")));
        setAppName(cursor.getString(cursor.getColumnIndex("APP_NAME")));
        setPackageName(cursor.getString(cursor.getColumnIndex("PACKAGE_NAME")));
        setFileName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));
        setFileAbsolutePath(cursor.getString(cursor.getColumnIndex("FILE_ABSOLUTE_PATH")));
        setModifyTime(cursor.getLong(cursor.getColumnIndex("MODIFY_TIME")));
        setFileSize(cursor.getLong(cursor.getColumnIndex("FILE_SIZE")));
        setDuration(cursor.getLong(cursor.getColumnIndex("DURATION")));
        // getLong turns the stored music id into a primitive, so musicId is non-null after this
        // line.
        setMusicId(cursor.getLong(cursor.getColumnIndex("MUSIC_ID")));
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setFileAbsolutePath(String fileAbsolutePath) {
        this.fileAbsolutePath = fileAbsolutePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setMusicId(Long id) {
        this.musicId = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The bitmap must be set first, because setThumbnailPath checks mThumbnail; in the reverse
     * order it would test the old bitmap.
     */
    public void setThumbnail(Bitmap thumbnail) {
        this.mThumbnail = thumbnail;
        setThumbnailPath();
    }
}
