package com.cyvolio.shortvideo.utils;

/**
 * Tidies text typed for a video's title or description before it is sent: line breaks and runs
 * of blanks become one space, and the ends are trimmed. null gives "".
 */
public class TextCleaner {

    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\\r\\n\\t]+", " ").replaceAll(" {2,}", " ").trim();
    }
}
