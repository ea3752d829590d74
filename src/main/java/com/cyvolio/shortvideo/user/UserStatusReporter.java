package com.cyvolio.shortvideo.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the user has unread chat messages, kept in the app's preferences.
 */
public class UserStatusReporter {

    private static volatile UserStatusReporter instance;

    private final SharedPreferences prefs;

    private UserStatusReporter(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("user_status", Context.MODE_PRIVATE);
    }

    public static UserStatusReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (UserStatusReporter.class) {
                if (instance == null) {
                    instance = new UserStatusReporter(context);
                }
            }
        }
        return instance;
    }

    public void setHasUnread(boolean hasUnread) {
        prefs.edit().putBoolean("has_unread", hasUnread).apply();
    }

    public boolean hasUnread() {
        return prefs.getBoolean("has_unread", false);
    }
}
