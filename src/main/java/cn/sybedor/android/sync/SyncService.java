/*
 * Bound service that gives the system a sync adapter binder; onCreate builds the KpSyncAdapter on
 * first use under a static lock, and onBind returns that adapter's binder.
 */
package cn.sybedor.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
    private static final Object syncLock = new Object();
    private static KpSyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
    
    @Override
    public void onCreate() {
        synchronized (syncLock) {
            // The adapter is held in a static field, so it outlives each service instance and only
            // the first creation in the process builds it.
            if (syncAdapter == null) {
                syncAdapter = new KpSyncAdapter(
                        getApplicationContext(), true);
            }
        }
    }
}
