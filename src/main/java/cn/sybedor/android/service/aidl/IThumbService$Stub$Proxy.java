package cn.sybedor.android.service.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IThumbService. Each call writes the descriptor token and then the arguments in
 * exactly the order the Stub reads them, and codes 1 to 5 must match the Stub's cases.
 */
class IThumbService$Stub$Proxy implements IThumbService {
	private IBinder mRemote;

	IThumbService$Stub$Proxy(IBinder remote) {
		this.mRemote = remote;
	}

	public IBinder asBinder() {
		return this.mRemote;
	}

	public void configCacheSize(boolean enable, long maxCacheSize,
			int maxFileCount) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IThumbService");
			_data.writeInt(enable ? 1 : 0);
			_data.writeLong(maxCacheSize);
			_data.writeInt(maxFileCount);
			// Flag 1 makes the call one-way. It returns without waiting, so no reply and no remote
			// exception ever reach the caller.
			this.mRemote.transact(1, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public void configDefaultThumbSize(int width, int height)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IThumbService");
			_data.writeInt(width);
			_data.writeInt(height);
			this.mRemote.transact(2, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public void configNetwork(int type, int maxInDB) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IThumbService");
			_data.writeInt(type);
			_data.writeInt(maxInDB);
			this.mRemote.transact(3, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public String fetchThumb(String id, String fullPath, String spacePath,
			int width, int height, boolean[] isWeb) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IThumbService");
			_data.writeString(id);
			_data.writeString(fullPath);
			_data.writeString(spacePath);
			_data.writeInt(width);
			_data.writeInt(height);
			// Only the length is sent, not the contents. A length of -1 tells the Stub to pass
			// null.
			if (isWeb == null) {
				_data.writeInt(-1);
			} else {
				_data.writeInt(isWeb.length);
			}
			this.mRemote.transact(4, _data, _reply, 0);
			_reply.readException();
			String _result = _reply.readString();
			// Overwrites the caller's array with the values the Stub wrote back after fetchThumb
			// filled its own copy.
			_reply.readBooleanArray(isWeb);
			return _result;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public String getInterfaceDescriptor() {
		return "cn.sybedor.android.service.aidl.IThumbService";
	}

	public void loadThumb(String id, String fullPath, String spacePath,
			int width, int height, Bundle fetchOp, ICallback cb)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IThumbService");
			_data.writeString(id);
			_data.writeString(fullPath);
			_data.writeString(spacePath);
			_data.writeInt(width);
			_data.writeInt(height);
			// Presence marker: 1 followed by the Bundle, or 0 for null, matching the Stub's check.
			if (fetchOp != null) {
				_data.writeInt(1);
				fetchOp.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
			this.mRemote.transact(5, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}
}
