package com.cyvolio.shortvideo.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;

import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.utils.Logger;

/**
 * Helpers of the publish and edit screens: dp conversion, title length and file names, a video's
 * length, and the record of published uploads.
 */
public class DimenUtil {

    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    /** Length of a title as the server counts it: a CJK or other wide character counts 2. */
    public static int charCount(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            count += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return count;
    }

    public static int getTextLength(String text) {
        return charCount(text);
    }

    /** A file name without its extension. */
    public static String getBaseName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** The title a video's file name suggests: its base name, with separators as spaces. */
    public static String titleFromFileName(String fileName) {
        return getBaseName(fileName).replace('_', ' ').trim();
    }

    /** A video file's length in milliseconds, 0 when it can't be read. */
    public static long getVideoDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0L : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Logger.e("MediaMetadataRetriever", "release failed: " + e.getMessage());
            }
        }
    }

    /** A video file's length in whole seconds (rounded). */
    public static long getVideoLength(Context context, String path) {
        return (getVideoDuration(context, path) + 500L) / 1000L;
    }

    /** The user's level for choosing who may watch a video: above 0 once logged in. */
    public static int getWatchableLevel() {
        UserSession session = UserSession.getInstance();
        if (!session.isLoggedIn() || session.getUser() == null) {
            return 0;
        }
        return Math.max(1, session.getUser().getUserType());
    }

    /** Records that the upload with this id has been published. */
    public static void markPublished(Context context, long uploadId) {
        SharedPreferences prefs = context.getSharedPreferences("published_uploads", Context.MODE_PRIVATE);
        prefs.edit().putLong(String.valueOf(uploadId), System.currentTimeMillis()).apply();
    }
}
