package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * All three calls are one-way, so senders never wait for the receiver or see its exceptions.
 */
public interface IWeixinCallback extends IInterface {
	void onTransport(WeixinResult data) throws RemoteException;
	void onComplete(WeixinResult data) throws RemoteException;
	void onError(WeixinResult data) throws RemoteException;
}
