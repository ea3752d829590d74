/*
 * Keeps small int and boolean settings in the private preference file "shared_for_effect", opening
 * it again on every call and writing with commit(), which blocks until the value is on disk. The
 * sticker-page entry counter is read through getIntPreference with a default of 0 and written back
 * through putIntPreference under one shared key.
 */
package com.common;

import android.content.Context;
import android.content.SharedPreferences;

public class EffectPreferences {

	//进入贴纸页的次数
	public static void incrementEnterStickerCount(Context context) {
		int count = getEnterStickerCount(context);
		// Stops at Integer.MAX_VALUE so the stored count never wraps to a negative number; once it
		// is reached, nothing more is written.
		if (count < Integer.MAX_VALUE) {
			count += 1;//可以加1的情况下才加1，然后重新保存
			putIntPreference(context, "key_enter_sticker_activity_count", count);
		}
	}

	public static void putIntPreference(Context context, String key, int value) {
		SharedPreferences prefs = context.getSharedPreferences("shared_for_effect", Context.MODE_PRIVATE);
		prefs.edit().putInt(key, value).commit();
	}

	public static void putBooleanPreference(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences("shared_for_effect", Context.MODE_PRIVATE);
		prefs.edit().putBoolean(key, value).commit();
	}


	public static int getEnterStickerCount(Context context) {
		return getIntPreference(context, "key_enter_sticker_activity_count", 0);
	}


	public static int getIntPreference(Context context, String key, int defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences("shared_for_effect", Context.MODE_PRIVATE);
		return prefs.getInt(key, defaultValue);
	}

	public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences("shared_for_effect", Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defaultValue);
	}

}
