package cn.sybedor.android.service.aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IWebService extends IInterface {
	void send(List message) throws RemoteException;
	
	void registerCallBack(ITransCallBack callBack) throws RemoteException;
	void unregisterCallBack(ITransCallBack callBack) throws RemoteException;
	
	void setTimeOut(long timeout) throws RemoteException;
	void accept(long confirmID) throws RemoteException;
	
	void setDownloadDir(String dir) throws RemoteException;
	String getDownloadDir() throws RemoteException;
	
	Bundle getDownloadInfo() throws RemoteException;
	Bundle getUploadInfo() throws RemoteException;
	
	/**
	 * getAddress, isRunning and getConCount declare no RemoteException, so the proxy rethrows
	 * binder failures from them unchecked.
	 */
	String getAddress();
	
	boolean startService() throws RemoteException;
	void stopService() throws RemoteException;
	
	boolean isRunning();
	int getConCount();
}
