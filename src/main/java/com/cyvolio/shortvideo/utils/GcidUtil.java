package com.cyvolio.shortvideo.utils;

import com.cyvolio.shortvideo.common.utils.FileDigest;

/**
 * The gcid of a local video: the block-wise SHA-1 content hash that identifies it to the server.
 * null when the file can't be read.
 */
public class GcidUtil {

    public static String computeGcid(String path) {
        return FileDigest.sha1File(path);
    }

    public static String calculate(String path) {
        return computeGcid(path);
    }

    public static String getGcid(String path) {
        return computeGcid(path);
    }
}
