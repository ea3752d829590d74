package com.cyvolio.shortvideolib.utils;

import android.text.TextUtils;

/**
 * String helpers of the publishing flow.
 */
public class StringUtils {

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on: 75 gives "01:15".
     */
    public static String convertShortVideoLength(int seconds) {
        int sec = seconds % 60;
        int min = (seconds / 60) % 60;
        int hour = seconds / 3600;
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, min, sec);
        }
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Line breaks and tabs become plain spaces, so a title stays on one line. Null stays null.
     */
    public static String replaceBackSpace(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[\\r\\n\\t]", " ");
    }

    /**
     * A comma-separated list ("0,12,-1") as the text of a JSON array ("[0,12,-1]"); numbers stay
     * numbers, anything else is quoted. Empty items are skipped; null or empty gives "[]".
     */
    public static String stringTojsonArray(String text) {
        StringBuilder sb = new StringBuilder("[");
        if (!TextUtils.isEmpty(text)) {
            boolean first = true;
            for (String item : text.split(",")) {
                String value = item.trim();
                if (value.length() == 0) {
                    continue;
                }
                if (!first) {
                    sb.append(',');
                }
                first = false;
                if (value.matches("-?\\d+(\\.\\d+)?")) {
                    sb.append(value);
                } else {
                    sb.append('"').append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
            }
        }
        return sb.append(']').toString();
    }
}
