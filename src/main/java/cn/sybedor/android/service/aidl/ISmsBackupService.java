package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for the SMS backup service. Every call is keyed by an app id string, and state
 * comes back through IStateMonitor binders passed in by the caller.
 */
public interface ISmsBackupService extends IInterface
{
    public abstract boolean isAutoBackup(String appId) throws RemoteException;

    public abstract void setAutoBackup(String appId, boolean isAutoBackup)
            throws RemoteException;

    public abstract int getNetType(String appId) throws RemoteException;

    public abstract void setNetType(String appId, int netType)
            throws RemoteException;

    /**
     * Across processes the proxy sends the void calls one-way. They return before the service acts
     * and never report a service-side exception.
     */
    public abstract void startManualBackup(String appId) throws RemoteException;

    public abstract void stopManualBackup(String appId) throws RemoteException;

    public abstract long getLatestBackupTime(String appId)
            throws RemoteException;

    public abstract void registerBackupStateMonitor(String appId,
            IStateMonitor monitor) throws RemoteException;

    public abstract void unregisterBackupStateMonitor(String appId,
            IStateMonitor monitor) throws RemoteException;

    public abstract long getRemoteLatestRefreshTime(String appId)
            throws RemoteException;

    public abstract boolean refreshRemoteData(String appId,
            IStateMonitor monitor) throws RemoteException;

    public abstract void stopRefreshRemoteData(String appId)
            throws RemoteException;

    public abstract void unregisterRefreshRemoteDataMonitor(String appId,
            IStateMonitor monitor) throws RemoteException;

    public abstract boolean startManualRecover(String appId,
            String recoverTag, IStateMonitor monitor)
            throws RemoteException;

    public abstract void stopManualRecover(String appId) throws RemoteException;

    public abstract void unregisterRecoverMonitor(String appId,
            IStateMonitor monitor) throws RemoteException;

    public abstract int getLocalChangeCount(String appId)
            throws RemoteException;
}
