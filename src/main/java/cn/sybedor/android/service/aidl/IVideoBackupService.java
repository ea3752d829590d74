package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IVideoBackupService extends IInterface {
	/**
	 * Every method is keyed by a space string. A null BackupState result is sent as a 0 marker
	 * with no object after it.
	 */
	BackupState getAutoBackupState(String space) throws RemoteException;

	String[] getIgnores(String space) throws RemoteException;

	long getLatestWorkingTime(String space) throws RemoteException;

	BackupState getManualBackupState(String space) throws RemoteException;

	int getNetType(String space) throws RemoteException;

	boolean isBackupAuto(String space) throws RemoteException;

	void setBackupAuto(String space, boolean auto) throws RemoteException;

	void setIgnores(String space, String[] ignores) throws RemoteException;

	void setNetType(String space, int netType) throws RemoteException;

	BackupState startManualBackup(String space) throws RemoteException;

	void stopManualBackup(String space) throws RemoteException;
}
