/*
 * Reads playback duration and video dimensions and rotation with MediaMetadataRetriever. Each
 * reader first checks the file with FileUtil.isFileExisted. Any failure becomes 0 or null rather
 * than an exception, and releaseQuietly frees the retriever on the error path.
 */
package com.cyvolio.shortvideolib.utils;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.common.log.AppLogger;

public class MediaUtils {
    private static final String TAG = MediaUtils.class.getSimpleName();

    /**
     * 获取媒体文件播放时长
     * @param path 文件的绝对路径
     * @return 视频播放时长
     */
    public static long getMediaDuration(String path) {
        // Duration is in milliseconds. Returns 0 for a missing file or any failure, including
        // missing metadata, since parsing null throws NumberFormatException.
        if (!FileUtil.isFileExisted(path)) return 0;

        MediaMetadataRetriever retriever = null;
        try
        {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Released before parsing, so a parse failure makes releaseQuietly release a second
            // time; any exception from that is swallowed.
            retriever.release();
            return Long.parseLong(duration);
        }catch (Exception e)
        {
           releaseQuietly(retriever);
           return 0;
        }
    }

    /**
     * 获取视频文件信息
     * @param path 文件的绝对路径
     */
    public static VideoInfo getVideoInfo(String path){
        if (!FileUtil.isFileExisted(path)) {
            AppLogger.log(TAG,"getVideoInfo--------------------------------");
            return null;
        }

        MediaMetadataRetriever retriever = null;
        try
        {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String rotate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Log.i("dao.log.rotate","height="+height +" width="+width);

            retriever.release();
            VideoInfo videoInfo = new VideoInfo();
            // All four values must parse. If any is missing, for example no height in an
            // audio-only file, the whole result is null rather than partly filled.
            videoInfo.mHeight = Integer.parseInt(height);
            videoInfo.mWidth = Integer.parseInt(width);
            videoInfo.mAngle = Integer.parseInt(rotate);
            videoInfo.mPath = path;
            videoInfo.mDuration = Long.parseLong(duration);
            return videoInfo;
        }catch (Exception e)
        {
            Log.i("dao.log.rotate","get video info:" + e + " " + e.getMessage() + " path=" + path);
            releaseQuietly(retriever);
            return null;
        }
    }

    /**
     * Ignores a null retriever and swallows release errors so the caller's fallback return still
     * happens.
     */
    private static void releaseQuietly(MediaMetadataRetriever retriever) {
        if (retriever == null) return;
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * 视频文件信息
     */
    public static class VideoInfo {
        /**
         * 视频路径
         */
        public String mPath;

        /**
         * 视频高度
         */
        public int mHeight = 0;

        /**
         * 视频宽度
         */
        public int mWidth = 0;

        /**
         * 旋转角度
         */
        public int mAngle = 0;

        /**
         * 视频时长
         */
        public long mDuration = 0;
    }

}
