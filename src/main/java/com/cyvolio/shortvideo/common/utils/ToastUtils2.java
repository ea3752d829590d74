package com.cyvolio.shortvideo.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts in the app's own toast layout (see {@link ToastUtils}).
 */
public class ToastUtils2 {

    public static void show(Context context, CharSequence text) {
        ToastUtils.showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        ToastUtils.showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }
}
