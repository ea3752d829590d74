package com.cyvolio.shortvideo.utils;

import android.content.Context;

/**
 * A file size for display ("12.3 MB").
 */
public class FileSizeUtils {

    public static String formatSize(Context context, long size) {
        return FileSizeFormatter.format(context, size);
    }
}
