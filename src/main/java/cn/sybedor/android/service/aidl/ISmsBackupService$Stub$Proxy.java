package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side implementation that forwards each call over mRemote. Each method writes the
 * interface token and then its arguments in declaration order. That order and each transaction
 * code must match what ISmsBackupService$Stub.onTransact reads, or the service reads the wrong
 * fields.
 */
class ISmsBackupService$Stub$Proxy implements ISmsBackupService {
	private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.ISmsBackupService";
	private IBinder mRemote;

	ISmsBackupService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public String getInterfaceDescriptor() {
		return DESCRIPTOR;
	}

	public boolean isAutoBackup(String appKey) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			// Code 2 pairs with TRANSACTION_isAutoBackup, and setAutoBackup uses 1, so codes do
			// not follow declaration order. Flag 0 blocks until the reply arrives.
			mRemote.transact(2, _data, _reply, 0);
			// readException must come before the result. It rethrows an exception the service
			// wrote in place of a result, and reading the int first would misread that header.
			_reply.readException();
			// Any nonzero int reads as true.
			_result = (0 != _reply.readInt());
		} finally {
			// Recycling in finally returns both parcels to the pool even when transact throws.
			// Neither may be used after this.
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	public void setAutoBackup(String appKey, boolean isAutoBackup)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			// Booleans travel as int 1 or 0.
			_data.writeInt((isAutoBackup ? 1 : 0));
			// Flag 1 is FLAG_ONEWAY. The call returns without waiting, no reply parcel exists, and
			// anything the service throws never reaches the caller.
			mRemote.transact(1, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public int getNetType(String appKey) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result;
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			mRemote.transact(4, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	public void setNetType(String appKey, int netType) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			_data.writeInt(netType);
			mRemote.transact(3, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public void startManualBackup(String appKey) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			mRemote.transact(5, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public void stopManualBackup(String appKey) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			mRemote.transact(6, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public long getLatestBackupTime(String appKey) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		long _result;
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			mRemote.transact(7, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readLong();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	public void registerBackupStateMonitor(String appKey,
			IStateMonitor stateMonitor) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			// A null monitor goes as a null binder, and IStateMonitor$Stub.asInterface on the
			// service side then yields null.
			_data.writeStrongBinder((stateMonitor != null) ? stateMonitor
					.asBinder() : null);
			mRemote.transact(8, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public void unregisterBackupStateMonitor(String appKey,
			IStateMonitor stateMonitor) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			_data.writeStrongBinder((stateMonitor != null) ? stateMonitor
					.asBinder() : null);
			mRemote.transact(9, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public long getRemoteLatestRefreshTime(String appKey)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		long _result;
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			mRemote.transact(10, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readLong();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	public boolean refreshRemoteData(String appKey, IStateMonitor stateMonitor)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			_data.writeStrongBinder((stateMonitor != null) ? stateMonitor
					.asBinder() : null);
			mRemote.transact(11, _data, _reply, 0);
			_reply.readException();
			_result = (0 != _reply.readInt());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	public void stopRefreshRemoteData(String appKey) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			mRemote.transact(12, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public void unregisterRefreshRemoteDataMonitor(String appKey,
			IStateMonitor stateMonitor) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			_data.writeStrongBinder((stateMonitor != null) ? stateMonitor
					.asBinder() : null);
			mRemote.transact(13, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public boolean startManualRecover(String appKey, String recoverTag,
			IStateMonitor stateMonitor) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			// recoverTag goes after appKey and before the monitor binder, and the stub reads them
			// in that same order.
			_data.writeString(recoverTag);
			_data.writeStrongBinder((stateMonitor != null) ? stateMonitor
					.asBinder() : null);
			mRemote.transact(14, _data, _reply, 0);
			_reply.readException();
			_result = (0 != _reply.readInt());
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	public void stopManualRecover(String appKey) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			mRemote.transact(15, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public void unregisterRecoverMonitor(String appKey, IStateMonitor stateMonitor)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			_data.writeStrongBinder((stateMonitor != null) ? stateMonitor
					.asBinder() : null);
			mRemote.transact(16, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public int getLocalChangeCount(String appKey) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result;
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeString(appKey);
			mRemote.transact(17, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}
}
