package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Methods without a return value go out one-way through the proxy. They return before the service
 * acts and report no service-side failure, so outcomes come back only through monitors or
 * callbacks.
 */
public interface ICallLogBackupService extends IInterface {
    void setAutoBackup(final String user, boolean auto) throws RemoteException;
    boolean isAutoBackup(final String user) throws RemoteException;
    void setNetType(final String user, int type) throws RemoteException;
    int getNetType(final String user) throws RemoteException;
    void startManualBackup(final String user) throws RemoteException;
    void stopManualBackup(final String user) throws RemoteException;
    long getLatestBackupTime(final String user) throws RemoteException;
    void registerBackupStateMonitor(final String user, IStateMonitor monitor) throws RemoteException;
    void unregisterBackupStateMonitor(final String user, IStateMonitor monitor) throws RemoteException;
    
    long getRemoteLatestRefreshTime(final String user) throws RemoteException;
    boolean refreshRemoteData(final String user, IStateMonitor monitor) throws RemoteException;
    void stopRefreshRemoteData(final String user) throws RemoteException;
    void unregisterRefreshRemoteDataMonitor(final String user, IStateMonitor monitor) throws RemoteException;
    
    int getLocalChangeCount(final String user) throws RemoteException;
    /**
     * The outcome arrives only through callback.done, and callback may be null.
     */
    void delete(final String user, String[] ids, ICallback callback) throws RemoteException;
}
