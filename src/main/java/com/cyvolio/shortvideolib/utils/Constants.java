/*
 * Holds two shared string constants: a log tag and a key string.
 */
package com.cyvolio.shortvideolib.utils;

public interface Constants {

    public static final String LOG_TAG = "YouLiao";
    public static final String EXTRA_MISSION = "mission";
}
