package com.cyvolio.shortvideo.model;

/**
 * Title helpers of the older publish screen (see {@link DimenUtil}).
 */
public class TopicUtils {

    public static int getTextLength(String text) {
        return DimenUtil.charCount(text);
    }

    public static String getDisplayName(String fileName) {
        return DimenUtil.getBaseName(fileName);
    }
}
