/*
 * Broadcast receiver that passes each received intent to
 * UpgradeHelper.getInstance(context).handleIntent, but only when the intent's package extra
 * matches this application's package name.
 */
package cn.sybedor.android.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class UpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives null, which never matches the package name, so such intents are
        // dropped.
        String pkg = intent.getStringExtra("package");
        // Only broadcasts addressed to this package are handled.
        if (!TextUtils.equals(pkg, context.getPackageName()))
            return;
        
        UpgradeHelper helper = UpgradeHelper.getInstance(context);
        helper.handleIntent(intent);
    }

}
