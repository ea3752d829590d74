package cn.sybedor.android.service.aidl;

/**
 * Binder contract for the contacts sync service, with every call keyed by an account string. The
 * proxy sends each void method one-way: the call returns before the service acts, and service-side
 * failures never reach the caller.
 */
public interface IContactsSyncService extends android.os.IInterface {
    public void setAutoSync(String account, boolean bValue)
            throws android.os.RemoteException;
    public boolean isAutoSync(String account) throws android.os.RemoteException;
    public void setNetType(String account, int syncType, int netType) throws android.os.RemoteException;
    public int getNetType(String account, int syncType) throws android.os.RemoteException;
    public void startManualSync(String account) throws android.os.RemoteException;
    public void stopManualSync(String account) throws android.os.RemoteException;
    public long getLatestSyncTime(String account) throws android.os.RemoteException;
    public void registerSyncStateMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback) throws android.os.RemoteException;
    public void unregisterSyncStateMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback) throws android.os.RemoteException;

    public long getRemoteLatestRefreshTime(String account) throws android.os.RemoteException;
    /**
     * The boolean result comes back synchronously. The proxy waits for the reply before returning.
     */
    public boolean refreshRemoteData(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback) throws android.os.RemoteException;
    public void unregisterRefreshRemoteDataMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback) throws android.os.RemoteException;

    /**
     * Four strings cross the binder in this exact order. The proxy and the stub must keep the same
     * sequence.
     */
    public void restoreSyncAccount(String account, String sybedorAccount,
            String deviceId, String secretKey) throws android.os.RemoteException;
    
    public int getLocalChangeCount(String account) throws android.os.RemoteException;
    public int getRemoteChangeCount(String account) throws android.os.RemoteException;
    public void clearRemote(String account) throws android.os.RemoteException;
    public boolean refreshRecyleData(String account,
            cn.sybedor.android.service.aidl.IStateMonitor sinkStatus)
            throws android.os.RemoteException;
    public void unregisterRefreshRecyleMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor sinkStatus)
            throws android.os.RemoteException;
    /**
     * options may be null. It is sent with a presence marker so the service receives null rather
     * than an empty Bundle.
     */
    public boolean recoverRecyleData(String account,
            android.os.Bundle options) throws android.os.RemoteException;
    public void registerRecoverRecyleMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback)
            throws android.os.RemoteException;
    public void unregisterRecoverRecyleMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback)
            throws android.os.RemoteException;
}
