/*
 * Sends IWeixinCallback notifications to a remote Binder as one-way transactions. Each method
 * writes the token, a presence flag and the flattened WeixinResult, then returns without waiting
 * for the receiver. Only a request parcel is obtained and recycled, since one-way calls get no
 * reply.
 */
package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IWeixinCallbackProxy implements IWeixinCallback {

	private IBinder mRemote;
	
	IWeixinCallbackProxy(IBinder remote) {
		mRemote = remote;
	}
	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	public String getInterfaceDescriptor() {
		return "cn.sybedor.android.service.aidl.IWeixinCallback";
	}

	@Override
	public void onComplete(WeixinResult data) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinCallback");
			if ((null != data)) {
				_data.writeInt(1);
				// Flags of 0 write the object as a call argument rather than as a return value.
				data.writeToParcel(_data, 0);
			}
			else {
				_data.writeInt(0);
			}
			// With FLAG_ONEWAY and a null reply, failures inside the receiver never reach this
			// caller; only transport errors can throw here.
			mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
		} 
		finally {
			_data.recycle();
		}
	}

	@Override
	public void onError(WeixinResult data) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinCallback");
			if ((null != data)) {
				_data.writeInt(1);
				data.writeToParcel(_data, 0);
			}
			else {
				_data.writeInt(0);
			}
			mRemote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
		} 
		finally {
			_data.recycle();
		}
	}

	@Override
	public void onTransport(WeixinResult data) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinCallback");
			if ((null != data)) {
				_data.writeInt(1);
				data.writeToParcel(_data, 0);
			}
			else {
				_data.writeInt(0);
			}
			mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
		} 
		finally {
			_data.recycle();
		}
	}

}
