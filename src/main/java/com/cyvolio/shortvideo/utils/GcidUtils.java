package com.cyvolio.shortvideo.utils;

/**
 * The gcid (content hash) of a local video.
 */
public class GcidUtils {

    public static String compute(String path) {
        return GcidUtil.computeGcid(path);
    }
}
