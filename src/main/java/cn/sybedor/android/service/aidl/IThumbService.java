package cn.sybedor.android.service.aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IThumbService extends IInterface {
	void configCacheSize(boolean enable, long maxCacheSize, int maxFileCount) throws RemoteException;

	void configDefaultThumbSize(int width, int height) throws RemoteException;

	void configNetwork(int type, int maxInDB) throws RemoteException;

	/**
	 * isWeb is an out parameter: the caller sizes the array and the service fills it, with the
	 * values copied back from the reply.
	 */
	String fetchThumb(String id, String fullPath, String spacePath, int width, int height,
			boolean[] isWeb) throws RemoteException;

	void loadThumb(String id, String fullPath, String spacePath, int width, int height,
			Bundle fetchOp, ICallback cb) throws RemoteException;
}
