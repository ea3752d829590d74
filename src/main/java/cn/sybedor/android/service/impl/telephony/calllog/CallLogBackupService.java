/*
 * Exposes call log backup to other processes through its binder interface and runs as a component
 * of the hosting service, turning account and connectivity events into calls on a BackupImpl.
 * Queries, settings and manual backup control are passed straight to that implementation. Clients
 * register IStateMonitor callbacks per account and type in a StateMonitorMap, and the
 * implementation reports progress through onStateChanged, which broadcasts to the list matching
 * the state's type. onCreate must run before events arrive, and onDestroy unregisters listeners,
 * kills all callback lists and then destroys the implementation.
 */
package cn.sybedor.android.service.impl.telephony.calllog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.calllog.CallLogBackupProvider;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.ICallLogBackupService;
import cn.sybedor.android.service.aidl.ICallback;
import cn.sybedor.android.service.aidl.IStateMonitor;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.StateMonitorMap;

import java.util.ArrayList;
import java.util.Collection;

public class CallLogBackupService extends ICallLogBackupService.Stub
                implements ServiceComponent, BackupStateListener {
    private static final String LOG_TAG = null;
    
    AsyncTask backupTask = new BackupTask(this);
    
    private final KscService mService;
    /**
     * Performs the backup work and calls back into this object as its BackupStateListener.
     */
    private final BackupImpl mImpl;
    
    /**
     * Callback lists keyed by account and monitor type (1 backup state, 2 remote refresh); all
     * access locks on the map.
     */
    private final StateMonitorMap mStateMonitors = new StateMonitorMap();
    
    public CallLogBackupService(KscService service) {
        mService = service;
        // Passing this as the listener routes backup state changes into onStateChanged.
        mImpl = new BackupImpl(service, this);
    }
    
    /**
     * Kills every list while holding the map lock, each in its own try so one failure does not
     * stop the rest; entries remain in the map.
     */
    private static void closeRemoteCallbackList(StateMonitorMap cmp) {
        if (cmp == null) {
            return;
        }
        synchronized (cmp) {
            Collection<RemoteCallbackList<IStateMonitor>> values = cmp.values();
            for (RemoteCallbackList<IStateMonitor> value : values) {
                try {
                    value.kill();
                } catch (Throwable tr) {
                    Logger.warn(LOG_TAG, "Mett Exception when close CallbackList", tr);
                }
            }
        }
    }
    
    /**
     * Returns a one-element list with the call log provider for the given base provider and space.
     */
    static public ArrayList createProvider(BaseDataProvider base, String space) {
        ArrayList result = new ArrayList(1);
        result.add(new CallLogBackupProvider(base, space));
        return result;
    }
    
    static public String[] getDepends() {
        return new String[]{"account"};
    }
    
    @Override
    public long getLatestBackupTime(String account) {
        return mImpl.getLatestBackupTime(account);
    }
    
    @Override
    public int getLocalChangeCount(String account) {
        return mImpl.getLocalChangeCount(account);
    }
    
    @Override
    public boolean isAutoBackup(String account) {
        return mImpl.isAutoBackup(account);
    }
    
    @Override
    public void setAutoBackup(String account, boolean isAutoBackup) {
        mImpl.setAutoBackup(account, isAutoBackup);
    }
    
    @Override
    public void onCreate() {
        // Creating the implementation before listening means early events find it ready.
        mImpl.create();
        
        mService.registerEventListener("IAccountService.LOGINED", this);
        mService.registerEventListener("IAccountService.LOGOUT", this);
        mService.registerEventListener("IAccountService.EXPIRED", this);
        mService.registerEventListener("IAccountService.DELETE", this);
        mService.registerEventListener("KscService.CONNECTIVITY_CHANGE", this);
        mService.registerEventListener("IPushService.PUSH", this);
    }
    
    @Override
    public void onStart() {
        mImpl.start();
    }
    
    @Override
    public void onDestroy() {
        mService.unregisterEventListener("IAccountService.LOGINED", this);
        mService.unregisterEventListener("IAccountService.LOGOUT", this);
        mService.unregisterEventListener("IAccountService.EXPIRED", this);
        mService.unregisterEventListener("IAccountService.DELETE", this);
        mService.unregisterEventListener("KscService.CONNECTIVITY_CHANGE", this);
        mService.unregisterEventListener("IPushService.PUSH", this);
        
        // Clients are cut off before the implementation is torn down.
        closeRemoteCallbackList(mStateMonitors);
        
        mImpl.destroy();
    }
    
    @Override
    public long needKeepService() {
        // This component never asks the host to stay alive.
        return 0L;
    }
    
    @Override
    public void onEventSent(Intent event) {
    }
    
    @Override
    public void onReceiveAction(Intent action) {
    }
    
    @Override
    public void onReceiveEvent(ServiceComponent component, Intent event) {
        String eventName = event.getAction();
        if (TextUtils.equals(eventName, "KscService.CONNECTIVITY_CHANGE")) {
            mImpl.onConnectivityChanged();
        } else if (TextUtils.equals(eventName, "IAccountService.LOGINED")) {
            // Every login notifies the implementation, but a remote refresh is started only for a
            // login the user made, not an automatic one.
            String account = event.getStringExtra("account");
            mImpl.onLogined(account);
            
            boolean isAutoLogin = event.getBooleanExtra("IAccountService.IS_AUTO_LOGIN", false);
            if (!isAutoLogin) {
                mImpl.refreshRemoteData(account);
            }
        } else if (TextUtils.equals(eventName, "IAccountService.LOGOUT")
                || TextUtils.equals(eventName, "IAccountService.EXPIRED")) {
            String account = event.getStringExtra("account");
            // Stops both the manual backup (true, as stopManualBackup passes) and the non-manual
            // one, so nothing keeps running for a logged-out or expired account.
            mImpl.stopBackup(account, true);
            mImpl.stopBackup(account, false);
        } else if (TextUtils.equals(eventName, "IAccountService.DELETE")) {
            String account = event.getStringExtra("account");
            mImpl.onAccountDeleted(account);
        } else if (TextUtils.equals(eventName, "IPushService.PUSH")) {
            int cursorType = event.getIntExtra("IPushService.CURSOR_TYPE", -1);
            boolean isPushSelf = event.getBooleanExtra("IPushService.is_self", false);
            String account = event.getStringExtra("account");
        }
    }
    
    @Override
    public void onStateChanged(String account, CalllogServiceSteps newState) {
        RemoteCallbackList<IStateMonitor> broadcast = null;
        synchronized (mStateMonitors) {
            broadcast = (RemoteCallbackList<IStateMonitor>) mStateMonitors.getWithType(account,
                    newState.getType());
        }
        if (broadcast == null) {
            return;
        }
        
        // Counts down from count-1 to 0, writing a fresh Bundle per client; each failure is caught
        // so the remaining clients are still called, and RemoteException from unreachable clients
        // is not logged.
        int count = broadcast.beginBroadcast();
        while (count > 0) {
            -- count;
            try {
                Bundle extra = newState.writeTo(new Bundle());
                broadcast.getBroadcastItem(count).onStateChanged(null, extra);
            } catch (Throwable error) {
                if (!(error instanceof RemoteException)) {
                    Logger.warn(LOG_TAG,
                            "Meet exception in onStateChanged() callback.", error);
                }
            }
        }
        // Required after beginBroadcast, or later broadcasts on this list fail.
        broadcast.finishBroadcast();
    }

    @Override
    public int getNetType(String account) {
        return mImpl.getNetType(account);
    }

    @Override
    public void setNetType(String account, int type) {
        mImpl.setNetType(account, type);
    }

    @Override
    public void startManualBackup(String account) {
        mImpl.startBackup(account, true, false);
    }

    @Override
    public void stopManualBackup(String account) {
        mImpl.stopBackup(account, true);
    }

    @Override
    public void registerBackupStateMonitor(String account, IStateMonitor monitor) {
        // Replays the current state to the new monitor only when one is known and it is not in the
        // checking phase; registration as type 1 follows either way.
        BackupStateInfo info = mImpl.getBackupState(account);
        if (info != null) {
            boolean isCheck = info.isChecking();
            if (!isCheck){
                try {
                    monitor.onStateChanged(null, info.writeTo(new Bundle()));
                } catch (RemoteException e) {
                    Logger.warn(LOG_TAG, "Failed on callback onStateChanged()", e);
                }
            }
        }

        registerMonitor(account, 1, monitor, mStateMonitors);
    }

    @Override
    public void unregisterBackupStateMonitor(String account, IStateMonitor monitor) {
        unregisterMonitor(account, 1, monitor, mStateMonitors);
    }
    
    @Override
    public boolean refreshRemoteData(String account, IStateMonitor callback) {
        // Registered first so states raised during the refresh reach the callback; removed again
        // when the implementation refuses to start.
        registerMonitor(account, 2, callback, mStateMonitors);
        boolean brecord = mImpl.refreshRemoteData(account);
        if (!brecord) {
            unregisterRefreshRemoteDataMonitor(account, callback);
        }
        return brecord;
    }
    
    @Override
    public void stopRefreshRemoteData(String account) {
        // Passes true, the same flag stopManualBackup uses.
        mImpl.stopRefreshRemoteData(account, true);
    }
    
    @Override
    public void unregisterRefreshRemoteDataMonitor(String account, IStateMonitor monitor) {
        unregisterMonitor(account, 2, monitor, mStateMonitors);
    }
    
    @Override
    public void delete(String account, String[] recordId, ICallback callback) {
        // Results are reported through the given ICallback rather than a return value.
        mImpl.delete(account, recordId, callback);
    }
    
    /**
     * Ignores a null map, account or monitor; the list for an (account, type) pair is made on
     * first use and never removed.
     */
    private static void registerMonitor(String account, Integer type, IStateMonitor monitor,
            StateMonitorMap cmp) {
        if (cmp == null || account == null || monitor == null) {
            return;
        }
        
        synchronized (cmp) {
            RemoteCallbackList<IStateMonitor> broadcast =
                    (RemoteCallbackList<IStateMonitor>) cmp.getWithType(account, type);
            if (broadcast == null) {
                broadcast = new RemoteCallbackList<IStateMonitor>();
                cmp.putWithType(account, type, broadcast);
            }
            broadcast.register(monitor);
        }
    }
    
    /**
     * Same null rules as registerMonitor; with no list for the pair there is nothing to remove.
     */
    private static void unregisterMonitor(String account, Integer type, IStateMonitor monitor,
            StateMonitorMap cmp) {
        if (cmp == null || account == null || monitor == null) {
            return;
        }
        
        synchronized (cmp) {
            RemoteCallbackList<IStateMonitor> broadcast =
                    (RemoteCallbackList<IStateMonitor>) cmp.getWithType(account, type);
            if (broadcast == null) {
                return;
            }
            broadcast.unregister(monitor);
        }
    }

    @Override
    public IBinder getBinder() {
        // The object is its own binder stub and is handed out directly.
        return this;
    }

    @Override
    public long getRemoteLatestRefreshTime(String account) {
        return mImpl.getRemoteLatestRefreshTime(account);
    }
}
