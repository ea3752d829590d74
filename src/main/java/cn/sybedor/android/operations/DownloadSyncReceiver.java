package cn.sybedor.android.operations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hears the file provider's sync broadcasts while the download screen is open. When an entry the
 * screen downloads was synced, the transport service reloads its waiting tasks so they use the
 * fresh size and checksum.
 */
class DownloadSyncReceiver extends BroadcastReceiver {

    private final DownloadFileActivity activity;

    DownloadSyncReceiver(DownloadFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null || activity.paths == null) {
            return;
        }
        String synced = data.getQueryParameter("path");
        if (synced == null) {
            synced = data.getPath();
        }
        for (Object o : activity.paths) {
            String path = (String) o;
            if (synced != null && (path.equals(synced) || path.startsWith(synced + "/"))) {
                Intent reload = new Intent("ITransportService.RELOAD_PREPARE");
                reload.setClassName(context, "cn.sybedor.android.service.KscService");
                context.startService(reload);
                return;
            }
        }
    }
}
