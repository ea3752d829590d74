package com.cyvolio.shortvideo.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the feed and publish screens.
 */
public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getText(resId));
        }
    }
}
