package cn.sybedor.android.imagemerge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The files were synced: the search of the same photos is made again. */
class SyncStateReceiver extends BroadcastReceiver {

    private final ImageMergeActivity activity;

    SyncStateReceiver(ImageMergeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!activity.isFinishing()) {
            activity.startLoader();
        }
    }
}
