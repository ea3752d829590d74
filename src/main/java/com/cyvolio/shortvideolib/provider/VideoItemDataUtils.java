package com.cyvolio.shortvideolib.provider;

import android.net.Uri;

import com.cyvolio.shortvideolib.provider.dao.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * video item database helper
 */

public class VideoItemDataUtils extends AbsCommonDataUtils<VideoItem> {

    private Uri mUri = ProviderConstants.getContentUri("videoitem");

    private String[] mVideoItemProjection = {"_id", "GCID", "APP_NAME",
            "PACKAGE_NAME", "FILE_NAME", "FILE_ABSOLUTE_PATH",
            "MODIFY_TIME", "FILE_SIZE", "DURATION", "MUSIC_ID"};

    public VideoItemDataUtils(Class<VideoItem> cls) {
        super(cls);
    }


    /**
     * All ids go to deleteHelper in one call and are matched against the _id column.
     */
    public void deleteVideoItems(List<VideoItem> videoItems) {
        List<Long> ids = new ArrayList<>();
        for (VideoItem videoItem : videoItems) {
            ids.add(videoItem.getId());
        }
        deleteHelper(ids, "_id");
    }

    @Override
    protected Uri getContentUri() {
        return mUri;
    }

    @Override
    protected String[] getProjection() {
        return mVideoItemProjection;
    }

    /**
     * load video items modified after the given time
     *
     * @param modifyTime      modify time
     * @param minMinAttribute the maximum file size
     * @return {@link VideoItem} list
     */
    public List<VideoItem> loadAfterTime(long modifyTime, long minMinAttribute) {
        // Selects rows modified strictly after modifyTime whose FILE_SIZE is at most
        // minMinAttribute; despite its name, the second argument is an upper bound.
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        selectionBuilder.where("MODIFY_TIME" + " >?", String.valueOf(modifyTime));
        selectionBuilder.where("FILE_SIZE" + " <=?", String.valueOf(minMinAttribute));
        return load(selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(), null);
    }

    /**
     * load by file path
     *
     * @param path absolute path
     * @return {@link VideoItem} list
     */
    public List<VideoItem> loadByPath(String path) {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        selectionBuilder.where("FILE_ABSOLUTE_PATH" + " =?", path);
        return load(selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(), null);
    }

    /**
     * load video item used to show in page
     *
     * @param minMinAttribute the maximum file size
     * @return {@link VideoItem} list
     */
    public List<VideoItem> loadVideo(long minMinAttribute, List<String> ext, long minDuration,
                                     long maxDuration) {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        // Each extension becomes one OR branch, and the group is added as a single AND condition.
        // For example, ["mp4", "mov"] matches paths ending in ".mp4" or ".mov". Extensions are
        // given without the dot.
        if (ext != null && !ext.isEmpty()) {
            SelectionBuilder se = new SelectionBuilder();
            for (int i = 0; i != ext.size(); i++) {
                se.whereOr("FILE_ABSOLUTE_PATH" + " like '%' || '.' || ?", ext.get(i));
            }
            selectionBuilder.where(se.getSelection(), se.getSelectionArgs());
        } else {
            // A null or empty extension list falls back to .mp4 files only.
            selectionBuilder.where("FILE_ABSOLUTE_PATH" + " like '%' || '.' || ?", "mp4");
        }
        // Size is an upper bound, both duration bounds are inclusive, and results come newest
        // MODIFY_TIME first.
        selectionBuilder.where("FILE_SIZE" + " <=?", String.valueOf(minMinAttribute));
        selectionBuilder.where("DURATION" + " >=?", String.valueOf(minDuration));
        selectionBuilder.where("DURATION" + " <=?", String.valueOf(maxDuration));
        return load(selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(),
                "MODIFY_TIME" + " DESC");
    }

    /**
     * load videos By gcid and Size
     *
     * @param gcid    String of gcid
     * @param minSize the maximum file size
     * @return VideoItem List
     */
    public List<VideoItem> loadVideoByGcidAndSize(String gcid, long minSize) {
        SelectionBuilder selectionBuilder = new SelectionBuilder();
        // Exact GCID match, with minSize as an inclusive upper bound on FILE_SIZE.
        selectionBuilder.where("GCID" + " =?", gcid);
        selectionBuilder.where("FILE_SIZE" + " <=?", String.valueOf(minSize));
        return load(selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(), null);
    }
}
