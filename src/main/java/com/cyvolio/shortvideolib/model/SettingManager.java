/*
 * Persists two settings of the short-video SDK in one private SharedPreferences file, reached
 * through the SDK's application context. One is a flag for whether video editing is being entered
 * for the first time, the other a free-form misc config string. Each call opens the preferences
 * again, and writes use commit(), which stores synchronously.
 */
package com.cyvolio.shortvideolib.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;

public class SettingManager {
    private static final String PREF_NAME = "xlps_xl_file_manager";

    private static final String KEY_FIRST_ENTER_VIDEO_EDIT = "xlps_first_enter_video_edit";
    private static final String KEY_VIDEO_MISC = "xlps_video_misc";

    private static Context getContext() {
        return XunleiShortVideoSdkImpl.getApplicationContext();
    }

    private static SharedPreferences getPreference() {
        return getContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getVideoMiscConfig() {
        // Returns an empty string when nothing has been stored yet.
        return getPreference().getString(KEY_VIDEO_MISC, "");
    }

    public static boolean isFirstEnterVideoEdit() {
        // Defaults to true, so a fresh install counts as a first entry until false is stored.
        return getPreference().getBoolean(KEY_FIRST_ENTER_VIDEO_EDIT, true);
    }

    public static void setFirstEnterVideoEdit(boolean isFirst) {
        getPreference().edit().putBoolean(KEY_FIRST_ENTER_VIDEO_EDIT, isFirst).commit();
    }

    public static void setVideoMiscConfig(String config) {
        getPreference().edit().putString(KEY_VIDEO_MISC, config).commit();
    }
}
