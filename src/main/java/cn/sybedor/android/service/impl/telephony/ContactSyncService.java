/*
 * Exposes contact sync to other processes through its binder interface and runs as a component of
 * the hosting service, whose account, push and connectivity events it turns into calls on a
 * ContactSyncImpl. Most query and control calls are passed straight to that implementation.
 * Clients register IStateMonitor callbacks per account and per monitor type in a shared
 * StateMonitorMap, and the implementation reports progress back through onStateChanged, which fans
 * the new state out to the matching callback list. onCreate must run before events arrive, and
 * onDestroy unregisters the listeners, kills every callback list and then destroys the
 * implementation.
 */
package cn.sybedor.android.service.impl.telephony;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.sybedor.android.provider.BaseDataProvider;
import cn.sybedor.android.provider.contact.ContactSyncProvider;
import cn.sybedor.android.service.KscService;
import cn.sybedor.android.service.ServiceComponent;
import cn.sybedor.android.service.aidl.IContactsSyncService;
import cn.sybedor.android.service.aidl.IStateMonitor;
import cn.sybedor.android.service.impl.KscAccountService;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.sdk.api.RemoteApi;
import cn.sybedor.android.sdk.api.UserDataCleaner;
import cn.sybedor.android.utils.StateMonitorMap;

import java.util.ArrayList;
import java.util.Collection;

public class ContactSyncService extends IContactsSyncService.Stub
                    implements ServiceComponent, SyncStateListener {
    
    private static final String LOG_TAG = "ContactSyncService";
    
    public static final String EXTRA_NOTIFY_FOR_REGISTER = "extra_notify_for_register";
    
    /**
     * Hosting service, used for event (un)registration and to look up the "account" sub-service in
     * clearRemote.
     */
    private final KscService mService;
    /**
     * Does the real sync work; it calls back into this object as its SyncStateListener.
     */
    private final ContactSyncImpl mImpl;
    
    /**
     * Callback lists keyed by account and monitor type (1 sync state, 2 remote refresh, 3 recycle
     * recover, 4 recycle refresh); every access locks on the map itself.
     */
    private final StateMonitorMap mStateMonitors = new StateMonitorMap();
    
    public ContactSyncService(KscService service) {
        mService = service;
        // Passing this as the listener is what routes the implementation's state changes into
        // onStateChanged.
        mImpl = new ContactSyncImpl(service, this);
    }
    
    /**
     * Kills every callback list under the map lock so no registration or lookup interleaves; each
     * kill has its own try so one failure does not leave the remaining lists alive. Entries stay
     * in the map after being killed.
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
                    Logger.warn(LOG_TAG,
                            "Mett Exception when close CallbackList", tr);
                }
            }
        }
    }
    
    /**
     * Returns a one-element list holding the contact sync provider bound to the given base
     * provider and space.
     */
    public static ArrayList createProvider(BaseDataProvider base, String space) {
        ArrayList result = new ArrayList(1);
        result.add(new ContactSyncProvider(base, space));
        return result;
    }
    
    /**
     * Names of the sub-services this component relies on; "account" is the key clearRemote later
     * looks up.
     */
    public static String[] getDepends() {
        return new String[]{"account", "system_account_manager"};
    }
    
    @Override
    public long getLatestSyncTime(String account) {
        return mImpl.getLatestSyncTime(account);
    }
    
    @Override
    public int getLocalChangeCount(String account) {
        return mImpl.getLocalChangeCount(account);
    }
    
    @Override
    public int getRemoteChangeCount(String account) {
        return mImpl.getRemoteChangeCount(account);
    }
    
    @Override
    public boolean isAutoSync(String account) {
        return mImpl.isAutoSync(account);
    }
    
    @Override
    public void onCreate() {
        // The implementation is created before any listener is registered, so an event delivered
        // right away already finds it initialized.
        mImpl.create();
        
        mService.registerEventListener("IAccountService.LOGINED", this);
        mService.registerEventListener("IAccountService.LOGOUT", this);
        mService.registerEventListener("IAccountService.EXPIRED", this);
        mService.registerEventListener("IAccountService.DELETE", this);
        mService.registerEventListener("IPushService.PUSH", this);
        mService.registerEventListener("KscService.CONNECTIVITY_CHANGE", this);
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
        
        // Callbacks are killed before the implementation is destroyed, so clients stop being
        // reachable before any final state change could be raised.
        closeRemoteCallbackList(mStateMonitors);
        
        mImpl.destroy();
    }
    
    @Override
    public long needKeepService() {
        // Asks the host to stay alive for 30000 while a sync is in progress and returns 0 once the
        // implementation is idle.
        return mImpl.isWorking() ? 30000L : 0;
    }
    
    @Override
    public void onEventSent(Intent event) {
    }
    
    @Override
    public void onReceiveAction(Intent action) {
    }
    
    /**
     * Dispatches on the intent action; actions not listed here are ignored.
     */
    @Override
    public void onReceiveEvent(ServiceComponent component, Intent event) {
        String eventName = event.getAction();
        if (TextUtils.equals(eventName, "KscService.CONNECTIVITY_CHANGE")) {
            mImpl.onConnectivityChanged();
        } else if (TextUtils.equals(eventName, "IAccountService.LOGINED")) {
            String account = event.getStringExtra("account");
            boolean isAutoLogin = event.getBooleanExtra("IAccountService.IS_AUTO_LOGIN", false);
            mImpl.onLogined(account, isAutoLogin);
        } else if (TextUtils.equals(eventName, "IAccountService.LOGOUT")
                || TextUtils.equals(eventName, "IAccountService.EXPIRED")) {
            // Logout and session expiry are handled the same way, both ending up in onLogout for
            // the account.
            String account = event.getStringExtra("account");
            mImpl.onLogout(account);
        } else if (TextUtils.equals(eventName, "IAccountService.DELETE")) {
            String account = event.getStringExtra("account");
            mImpl.onAccountDeleted(account);
        } else if (TextUtils.equals(eventName, "IPushService.PUSH")) {
            // A missing cursor type reads as -1 and never matches, so only pushes of type 3 that
            // were not raised by this device start a remote push handling.
            int cursorType = event.getIntExtra("IPushService.CURSOR_TYPE", -1);
            boolean isPushSelf = event.getBooleanExtra("IPushService.is_self", false);
            String account = event.getStringExtra("account");
            if (cursorType == 3
                    && !isPushSelf) {
                mImpl.onRemotePush(account);
            }
        }
    }
    
    @Override
    public synchronized void onStateChanged(String account, ContactRefreshSteps newState) {
        RemoteCallbackList<IStateMonitor> broadcast = null;
        synchronized (mStateMonitors) {
            // The state's own type picks the list, so a sync-state change reaches only type-1
            // monitors of that account.
            broadcast = (RemoteCallbackList<IStateMonitor>) mStateMonitors.getWithType(account,
                    newState.getType());
        }
        if (broadcast == null) {
            return;
        }
        
        // Walks items from count-1 down to 0; a fresh Bundle is written for each client, and a
        // failure in one callback is caught so the rest are still notified. RemoteException,
        // raised for unreachable clients, is swallowed without logging.
        int count = broadcast.beginBroadcast();
        while (count > 0) {
            --count;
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
        // Must always follow beginBroadcast, otherwise the next broadcast on this list fails.
        broadcast.finishBroadcast();
    }
    
    @Override
    public void restoreSyncAccount(String account, String voiceNumbers,
            String names, String urls) {
        mImpl.restoreSyncAccount(account, voiceNumbers, names, urls);
    }

    @Override
    public void registerSyncStateMonitor(String account, IStateMonitor monitor) {
        // The current state is sent to the new monitor first, flagged with
        // EXTRA_NOTIFY_FOR_REGISTER so the client can tell this replay from a live change; with no
        // known state nothing is sent. Registration happens afterwards as type 1.
        ContactSyncStateInfo info = mImpl.getSyncState(account);
        if (info != null) {
            try {
                Bundle extra = new Bundle();
                extra.putBoolean(EXTRA_NOTIFY_FOR_REGISTER, true);
                monitor.onStateChanged(info.getState(), info.writeTo(extra));
            } catch (RemoteException e) {
                Logger.warn(LOG_TAG, "Failed on callback onStateChanged()", e);
            }
        }

        registerMonitor(account, 1, monitor, mStateMonitors);
    }

    @Override
    public void unregisterSyncStateMonitor(String account, IStateMonitor monitor) {
        unregisterMonitor(account, 1, monitor, mStateMonitors);
    }
    
    @Override
    public boolean refreshRemoteData(String account, IStateMonitor monitor) {
        // The monitor is registered before the refresh starts so states raised during it are
        // delivered; if the implementation refuses to start (false), the monitor is removed again.
        registerMonitor(account, 2, monitor, mStateMonitors);
        boolean result = mImpl.refreshRemoteData(account, true);
        if (!result) {
            unregisterRefreshRemoteDataMonitor(account, monitor);
        }
        return result;
    }
    
    @Override
    public void setAutoSync(String account, boolean isAuto) {
        mImpl.setAutoSync(account, isAuto);
    }
    
    @Override
    public void setNetType(String account, int type, int state) {
        mImpl.setNetType(account, type, state);
    }
    
    @Override
    public int getNetType(String account, int type) {
        return mImpl.getNetType(account, type);
    }
    
    @Override
    public void startManualSync(String account) {
        mImpl.startSync(account, true, false);
    }
    
    @Override
    public void stopManualSync(String account) {
        mImpl.stopSync(account, true);
    }
    
    @Override
    public void clearRemote(String account) {
        // Looks up the account sub-service and clears that account's remote user data through its
        // RemoteApi; failures are only logged, so the caller gets no error.
        KscAccountService as = (KscAccountService) mService.getSubService("account");
        RemoteApi api =  as.getApi(account);
        try {
            UserDataCleaner.clear(api);
            Logger.info(LOG_TAG, "Data cleared.");
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed clear user data", e);
        }
    }
    
    @Override
    public void unregisterRefreshRemoteDataMonitor(String account, IStateMonitor monitor) {
        unregisterMonitor(account, 2, monitor, mStateMonitors);
    }
    
    /**
     * Silently does nothing when the map, account or monitor is null. The list for an (account,
     * type) pair is created on first use and is never removed, even when it empties.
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
     * Same null rules as registerMonitor; a pair with no list yet means there is nothing to
     * remove.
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
    public void registerRecoverRecyleMonitor(String account, IStateMonitor monitor) {
        // Type 3 receives the states of recycle-bin recovery started by recoverRecyleData.
        registerMonitor(account, 3, monitor, mStateMonitors);
    }

    @Override
    public void unregisterRecoverRecyleMonitor(String account, IStateMonitor monitor) {
        unregisterMonitor(account, 3, monitor, mStateMonitors);
    }

    @Override
    public void unregisterRefreshRecyleMonitor(String account, IStateMonitor monitor) {
        unregisterMonitor(account, 4, monitor, mStateMonitors);
    }

    @Override
    public boolean recoverRecyleData(String account, Bundle args) {
        // Reads the items to recover from the "recover_items" integer list in args; an absent key
        // passes null on to the implementation.
        ArrayList<Integer> items =  args.getIntegerArrayList("recover_items");
        return mImpl.recoverRecyleData(account, items);
    }

    @Override
    public boolean refreshRecyleData(String account, IStateMonitor callback) {
        // Unlike refreshRemoteData, the type-4 monitor stays registered whatever the result;
        // callers remove it through unregisterRefreshRecyleMonitor.
        registerMonitor(account, 4, callback, mStateMonitors);
        return mImpl.refreshRecyleData(account);
    }
    
    @Override
    public IBinder getBinder() {
        // The object is its own binder stub, so the host can hand it out as is.
        return this;
    }

    @Override
    public long getRemoteLatestRefreshTime(String account) {
        return mImpl.getRemoteLatestRefreshTime(account);
    }
}
