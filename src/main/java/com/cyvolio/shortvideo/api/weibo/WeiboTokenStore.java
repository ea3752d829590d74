package com.cyvolio.shortvideo.api.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.b;

public class WeiboTokenStore {

    /**
     * Returns null only for a null context. Keys that were never saved give empty strings and 0
     * instead of null.
     */
    public static b readToken(Context context) {
        if (context == null) {
            return null;
        }

        b token = new b();
        // Both methods must use this same preference file name and these same keys, or a saved
        // token is never read back.
        SharedPreferences pref = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_APPEND);
        token.a(pref.getString("uid", ""));
        token.b(pref.getString("access_token", ""));
        token.c(pref.getString("refresh_token", ""));
        token.a(pref.getLong("expires_in", 0));
        return token;
    }

    public static void saveToken(Context context, b token) {
        if (context == null || token == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uid", token.b());
        editor.putString("access_token", token.c());
        editor.putString("refresh_token", token.d());
        editor.putLong("expires_in", token.e());
        // commit writes synchronously before returning.
        editor.commit();
    }
}
