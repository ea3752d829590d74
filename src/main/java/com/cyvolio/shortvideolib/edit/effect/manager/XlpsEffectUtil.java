/*
 * Declares a listener for a finished reverse with its file path and a static reverse-start entry
 * point.
 */
package com.cyvolio.shortvideolib.edit.effect.manager;

public class XlpsEffectUtil {
    public interface ReverseListener {
        void onReverseSuccess(String filePath);
    }

    public static void startReverseTime(final String des, final ReverseListener listener) {
    }
}
