package cn.sybedor.android.imageview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A transfer changed state (e.g. the image shown finished downloading): the pages are built again
 * and the buttons follow the image's new state.
 */
class TransStateReceiver extends BroadcastReceiver {

    private final BaseFileViewActivity activity;

    TransStateReceiver(BaseFileViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.isFinishing() || activity.getAdapter() == null) {
            return;
        }
        activity.getAdapter().notifyDataSetChanged();
        activity.refreshCurrent();
    }
}
