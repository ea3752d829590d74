package cn.sybedor.android.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/** Hears that there are new activities: the drawer's activity entry gets its news mark. */
class NewNotifyReceiver extends BroadcastReceiver {

    private final NavigationDrawerFragment fragment;
    private final String action;

    NewNotifyReceiver(NavigationDrawerFragment fragment, String action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !TextUtils.equals(action, intent.getAction())) {
            return;
        }
        if (null != fragment.adapter) {
            fragment.adapter.updateFeatures(context, true);
        } else {
            cn.sybedor.android.util.CodeTimeStore.setActivityFlag(context, true);
        }
    }
}
