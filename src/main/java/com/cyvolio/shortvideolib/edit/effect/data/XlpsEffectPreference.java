/*
 * Reads and writes boolean flags in one private SharedPreferences file. They cover the sticker
 * first-use tip and a watermark flag. Each call opens the file by name, so nothing is cached here.
 * setBoolean uses commit, which writes synchronously, so the value is stored by the time it
 * returns.
 */
package com.cyvolio.shortvideolib.edit.effect.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: 贴图（水印）首次使用提示，存入sp
 */

public class XlpsEffectPreference {
    private static final String TAG = "LocalPushSharedPreference";

    //贴图首次启动提示
    public static final String KEY_EFFECT_USE_TIP = "key_effect_use_tip";

    public static final String KEY_WATERMARK_CLEANR_FLAG = "KEY_WATERMARK_CLEANR_FLAG";

    /**
     * All keys in this class share this one preferences file.
     */
    private static final String SHARED_FOR_LOCAL_PUSH = "shared_for_effect";

    public static boolean getBoolean(Context context, String key, boolean defaultValue){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_FOR_LOCAL_PUSH, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_FOR_LOCAL_PUSH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value).commit();
    }
}
