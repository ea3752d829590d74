/*
 * Keeps the push registration id and alias in the private "push_setting" preferences file.
 * getRegId returns an empty string until saveRegId has run, which the bind and unbind loops in
 * XiaomiPushManager take as not yet registered.
 */
package com.cyvolio.shortvideo.push.xiaomi;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {
    public static String getRegId(Context context) {
        return context.getSharedPreferences("push_setting", Context.MODE_PRIVATE).getString("reg_id", "");
    }

    public static void saveRegId(Context context, String regId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("push_setting", Context.MODE_PRIVATE).edit();
        editor.putString("reg_id", regId);
        // commit writes synchronously and blocks until the write finishes.
        editor.commit();
    }

    public static void saveAlias(Context context, String alias) {
        SharedPreferences.Editor editor = context.getSharedPreferences("push_setting", Context.MODE_PRIVATE).edit();
        editor.putString("alias", alias);
        editor.commit();
    }
}
