package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface to the backup service. The proxy sends every void method one-way, so those
 * calls return before the service acts, and exceptions thrown by the service never reach the
 * caller.
 */
public abstract interface IWeixinMessageBackupService extends IInterface
{
  public abstract int getBackupMessageRecordsCount(String id)
    throws RemoteException;

  public abstract int getBackupMode()
    throws RemoteException;

  public abstract int getBackupStatus()
    throws RemoteException;

  public abstract long getLastBackupTime(String id)
    throws RemoteException;

  public abstract WeixinResult getServiceStatus()
    throws RemoteException;

  public abstract void loadBackupMessageRecords(String id, ICallback callback)
    throws RemoteException;

  public abstract void registerCallback(IWeixinCallback callback)
    throws RemoteException;

  public abstract void removeBackupMessageRecords(String id, WeixinMessageRecord record, ICallback callback)
    throws RemoteException;

  public abstract void setBackupMode(int mode)
    throws RemoteException;

  public abstract void startBackup(String id, String name, long value)
    throws RemoteException;

  public abstract void startRetrieve(String id, String name, long value)
    throws RemoteException;

  public abstract void unregisterCallback()
    throws RemoteException;
}
