package com.cyvolio.shortvideo.utils;

import android.content.Context;

/**
 * A file size for display ("12.3 MB"); the work is done by the common FileSizeFormatter.
 */
public class FileSizeFormatter {

    public static String format(Context context, long size) {
        return com.cyvolio.shortvideo.common.utils.FileSizeFormatter.formatSize(context, size);
    }

    public static String formatSize(Context context, long size) {
        return format(context, size);
    }
}
