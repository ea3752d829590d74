package com.cyvolio.shortvideo.push.xiaomi;

import android.content.Context;

/**
 * The push registration id saved when push registration succeeded; "" before that.
 */
public class MiPushRegIdProvider {

    public static String getRegId(Context context) {
        return PushPreferences.getRegId(context);
    }
}
