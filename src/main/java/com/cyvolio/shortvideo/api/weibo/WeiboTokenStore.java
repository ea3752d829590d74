/*
 * Stores a Weibo OAuth token in a named SharedPreferences file and reads it back. saveToken writes
 * four keys, and readToken rebuilds an Oauth2AccessToken from those same keys. The two methods
 * must keep the file name and keys in sync.
 */
package com.cyvolio.shortvideo.api.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboTokenStore {

    /**
     * Returns null only for a null context. If nothing was saved, it still returns a token, with
     * empty uid and tokens and an expiry time of 0.
     */
    public static Oauth2AccessToken readToken(Context context) {
        if (context == null) {
            return null;
        }

        Oauth2AccessToken token = new Oauth2AccessToken();
        // Must name the same preferences file as saveToken, or the token written there will not be
        // found.
        SharedPreferences pref = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_APPEND);
        token.setUid(pref.getString("uid", ""));
        token.setToken(pref.getString("access_token", ""));
        token.setRefreshToken(pref.getString("refresh_token", ""));
        token.setExpiresTime(pref.getLong("expires_in", 0));
        return token;
    }

    /**
     * Does nothing if either argument is null. Otherwise it overwrites all four stored values.
     */
    public static void saveToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uid", token.getUid());
        editor.putString("access_token", token.getToken());
        editor.putString("refresh_token", token.getRefreshToken());
        editor.putLong("expires_in", token.getExpiresTime());
        // commit writes to storage synchronously before returning. Its boolean result is ignored
        // here.
        editor.commit();
    }
}
