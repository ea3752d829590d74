package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Every method names its drive by id and goes through a binder. setBackupAuto, setNetType and
 * stopManualBackup are one-way, so they return before the service acts, and their errors never
 * reach the caller.
 */
public interface IDocBackupService extends IInterface
{
    public String[] getIgnores(String driveId) throws RemoteException;

    public void setIgnores(String driveId, String[] dirs)
            throws RemoteException;

    public boolean isBackupAuto(String driveId) throws RemoteException;

    public void setBackupAuto(String driveId, boolean autoState)
            throws RemoteException;

    public int getNetType(String driveId) throws RemoteException;

    public void setNetType(String driveId, int netType) throws RemoteException;

    public long getLatestWorkingTime(String driveId) throws RemoteException;

    public BackupState startManualBackup(String driveId) throws RemoteException;

    public void stopManualBackup(String driveId) throws RemoteException;

    public BackupState getManualBackupState(String driveId)
            throws RemoteException;

    public BackupState getAutoBackupState(String driveId)
            throws RemoteException;

}
