package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Every call is keyed by a user string. setBackupAuto, setNetType and stopManualBackup are one-way
 * in the proxy, so they return no result and no service exception.
 */
public interface IMusicBackupService extends IInterface {
	
	public void setBackupAuto(String user, boolean auto) throws RemoteException;
	
	public boolean isBackupAuto(String user) throws RemoteException;
	
	public void setNetType(String user, int type) throws RemoteException;
	
	public int getNetType(String user) throws RemoteException;
	
	public long getLatestWorkingTime(String user) throws RemoteException;
	
	public BackupState startManualBackup(String user) throws RemoteException;
	
	public void stopManualBackup(String user) throws RemoteException;
	
	public BackupState getManualBackupState(String user) throws RemoteException;
	
	public BackupState getAutoBackupState(String user) throws RemoteException;
	
	public void setIgnores(String user, String[] ignores) throws RemoteException;
	
	public String[] getIgnores(String user) throws RemoteException;
	
}
