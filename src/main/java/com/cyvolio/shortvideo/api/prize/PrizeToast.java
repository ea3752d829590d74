/*
 * Builds and shows a centered custom toast from layout_point_toast, letting the caller fill its
 * text view through a ToastViewBinder.
 */
package com.cyvolio.shortvideo.api.prize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.R;

public class PrizeToast {

    public static void showToast(final Context context, final int duration, final ToastViewBinder binder) {
        // Posting to the main looper lets callers on worker threads, such as PrizeManager.sign,
        // show the toast; makeToast and the binder both run there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                makeToast(context, duration, binder).show();
            }
        });
    }

    public static Toast makeToast(Context context, int duration, ToastViewBinder binder) {
        Toast toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, since the toast itself takes the view as its content.
        View view = inflater.inflate(R.layout.layout_point_toast, null);
        TextView textView = view.findViewById(R.id.text);
        // With a null binder the text keeps whatever the layout defines.
        if (binder != null) {
            binder.bind(textView);
        }
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public interface ToastViewBinder {
        void bind(TextView textView);
    }
}
