/*
 * Queries and deletes video item rows as VideoItem objects through the video item URI. Each lookup
 * builds a selection with SelectionBuilder, adding one condition per where call, and hands the
 * selection, its bound arguments and an optional sort order to the inherited load. Deletion goes
 * through the inherited deleteHelper, keyed on Id. Numeric limits are bound as decimal strings.
 */
package com.cyvolio.shortvideo.provider;

import android.net.Uri;

import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.provider.dao.VideoItemDao;

import java.util.ArrayList;
import java.util.List;

public class VideoItemDataUtils extends AbsCommonDataUtils<VideoItem>{

    private Uri mUri = ProviderConstants.getContentUri(ProviderConstants.VIDEO_ITEM_PATH);
    private String[] mVideoItemProjection = new String[]{
            VideoItemDao.Properties.Id.columnName,
            VideoItemDao.Properties.Gcid.columnName,
            VideoItemDao.Properties.AppName.columnName,
            VideoItemDao.Properties.PackageName.columnName,
            VideoItemDao.Properties.FileName.columnName,
            VideoItemDao.Properties.FileAbsolutePath.columnName,
            VideoItemDao.Properties.ModifyTime.columnName,
            VideoItemDao.Properties.FileSize.columnName,
            VideoItemDao.Properties.Duration.columnName
    };
    
    public VideoItemDataUtils(Class<VideoItem> cls) {
        super(cls);
    }

    @Override
    protected Uri getContentUri() {
        return mUri;
    }

    @Override
    protected String[] getProjection() {
        return mVideoItemProjection;
    }
    
    public List<VideoItem> loadByPath(String path) {
        SelectionBuilder sb = new SelectionBuilder();
        // Matches the absolute path exactly; with no sort order given, row order is left to the
        // database.
        sb.where(VideoItemDao.Properties.FileAbsolutePath.columnName + " =?", path);
        return load(sb.getSelection(), sb.getSelectionArgs(), null);
    }
    
    public List<VideoItem> loadAfterTime(long modifyTime, long maxFileSize) {
        SelectionBuilder sb = new SelectionBuilder();
        // ModifyTime must be strictly later, so modifyTime 1000 excludes a row at exactly 1000,
        // while the size bound includes maxFileSize itself.
        sb.where(VideoItemDao.Properties.ModifyTime.columnName + " >?", String.valueOf(modifyTime));
        sb.where(VideoItemDao.Properties.FileSize.columnName + " <=?", String.valueOf(maxFileSize));
        return load(sb.getSelection(), sb.getSelectionArgs(), null);
    }
    
    public List<VideoItem> loadVideo(long maxFileSize, List<String> videoExts, long minDuration, long maxDuration) {
        SelectionBuilder sb = new SelectionBuilder();
        // With no extensions given, only paths ending in .mp4 match, because the SQL joins '%',
        // '.' and the argument into the LIKE pattern '%.mp4'.
        if(videoExts == null || videoExts.isEmpty()) {
            sb.where(VideoItemDao.Properties.FileAbsolutePath.columnName + " like '%' || '.' || ?", "mp4");
        }else {
            // The alternatives are collected in extSb and added as one condition, so the OR stays
            // grouped apart from the size and duration limits.
            SelectionBuilder extSb = new SelectionBuilder();
            for(int i=0; i!= videoExts.size(); ++i) {
                // For example, ["mp4", "mkv"] yields two path conditions joined by OR, with
                // arguments mp4 and mkv; a % or _ inside an extension acts as a LIKE wildcard.
                extSb.whereOr(VideoItemDao.Properties.FileAbsolutePath.columnName + " like '%' || '.' || ?" , videoExts.get(i));
            }
            sb.where(extSb.getSelection(), extSb.getSelectionArgs());
        }
        // Size is capped inclusively, and duration must lie between minDuration and maxDuration
        // with both ends included; results come newest first by ModifyTime.
        sb.where(VideoItemDao.Properties.FileSize.columnName + " <=?", String.valueOf(maxFileSize));
        sb.where(VideoItemDao.Properties.Duration.columnName + " >=?", String.valueOf(minDuration));
        sb.where(VideoItemDao.Properties.Duration.columnName + " <=?", String.valueOf(maxDuration));
        String order = VideoItemDao.Properties.ModifyTime.columnName + " DESC";
        return load(sb.getSelection(), sb.getSelectionArgs(), order);
    }
    
    public void deleteVideoItems(List<VideoItem> items) {
        List<Long> ids = new ArrayList<Long>();
        // Gathers the row ids for a single deleteHelper call; a null list throws
        // NullPointerException here.
        for(VideoItem item : items) {
            ids.add(item.getId());
        }
        deleteHelper(ids, VideoItemDao.Properties.Id.columnName);
    }
    
    public List<VideoItem> loadVideoByGcidAndSize(String gcid, long maxSize) {
        SelectionBuilder sb = new SelectionBuilder();
        // Matches the gcid exactly and keeps only files no larger than maxSize.
        sb.where(VideoItemDao.Properties.Gcid.columnName + " =?", gcid);
        sb.where(VideoItemDao.Properties.FileSize.columnName + " <=?", String.valueOf(maxSize));
        return load(sb.getSelection(), sb.getSelectionArgs(), null);
    }

}
