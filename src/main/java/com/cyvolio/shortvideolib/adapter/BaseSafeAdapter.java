package com.cyvolio.shortvideolib.adapter;

import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

/**
 * A BaseAdapter whose data changes may be announced from any thread: off the main thread the
 * notification is handed to the main thread, where the list reads the data.
 */
public abstract class BaseSafeAdapter extends BaseAdapter {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final Runnable mNotifyChanged = new Runnable() {
        @Override
        public void run() {
            BaseSafeAdapter.super.notifyDataSetChanged();
        }
    };

    @Override
    public void notifyDataSetChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.notifyDataSetChanged();
        } else {
            mMainHandler.post(mNotifyChanged);
        }
    }
}
