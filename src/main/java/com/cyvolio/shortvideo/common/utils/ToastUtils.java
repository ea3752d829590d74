/*
 * Shows toasts with a custom layout from any thread. showToast wraps makeToast in a Runnable and
 * runs it at once on the main thread, or posts it to a main-looper Handler from any other thread.
 * The show and showToast overloads without a duration use Toast.LENGTH_SHORT.
 */
package com.cyvolio.shortvideo.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.shortvideo.common.AppResources;

/**
 * 自定义Toast工具类，解决了在子线程中弹出Toast报错的问题以及更改Toast背景等
 */
public class ToastUtils {

    public static void showToast(final Context context, int res, final int duration) {
        // The resource text is resolved on the calling thread, before any switch to the main
        // thread.
        showToast(context, context.getResources().getText(res), duration);
    }

    public static void showToast(final Context context, final CharSequence text, final int duration) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                makeToast(context, text, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            // From a background thread the toast appears asynchronously, after this method has
            // returned.
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        Toast result = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(AppResources.Layout2.common_layout_custom_toast, null);
        // The inflated layout must contain a TextView with id android.R.id.text1. Otherwise tv is
        // null and setText throws.
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        tv.setText(text);
        result.setView(v);
        result.setDuration(duration);
        // Centered with no offset, in place of the default position near the bottom of the screen.
        result.setGravity(Gravity.CENTER, 0, 0);
        return result;
    }

    // Short toasts in the app's own toast layout.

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
