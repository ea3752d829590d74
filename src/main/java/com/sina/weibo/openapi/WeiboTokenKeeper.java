/*
 * Stores a Weibo OAuth token and its expiry time in a private SharedPreferences file and rebuilds
 * a token from them. clear wipes the whole file, so a later read gets the defaults.
 */
package com.sina.weibo.openapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboTokenKeeper {
	private static final String PREFERENCES_NAME = "cn_sybedor_android_weibo";
	private static final String TAG_TOKEN = "token";
	private static final String TAG_EXPIRE_TIME = "expire_time";

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		// commit writes synchronously and blocks the caller until the preferences file is saved.
		editor.commit();
	}

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Only the token string and the expiry time are saved.
		editor.putString(TAG_TOKEN, token.getToken());
		editor.putLong(TAG_EXPIRE_TIME, token.getExpiresTime());
		editor.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// With nothing stored, these default values are set rather than null being returned, so
		// callers judge the token from the returned object.
		token.setToken(pref.getString(TAG_TOKEN, ""));
		token.setExpiresTime(pref.getLong(TAG_EXPIRE_TIME, 0));
		return token;
	}
}
