package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ISmsFilter$Stub$Proxy implements ISmsFilter {
	private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.ISmsFilter";
	private IBinder mRemote;

	ISmsFilter$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public String getInterfaceDescriptor() {
		return DESCRIPTOR;
	}

	public boolean accept(String address, String body, int type)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(address);
			_data.writeString(body);
			_data.writeInt(type);
			// Code 1 matches TRANSACTION_accept, and flag 0 waits for the reply. readException
			// rethrows a service-side exception before the result is read, where a nonzero int
			// means true.
			mRemote.transact(1, _data, _reply, 0);
			_reply.readException();
			_result = (0 != _reply.readInt());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}
}
