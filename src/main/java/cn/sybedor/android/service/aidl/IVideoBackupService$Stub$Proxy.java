package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IVideoBackupService. The transaction codes are not in declaration order, for
 * example getAutoBackupState is 9, and each must match its Stub case.
 */
class IVideoBackupService$Stub$Proxy implements IVideoBackupService {
	private IBinder mRemote;

	IVideoBackupService$Stub$Proxy(IBinder remote) {
		this.mRemote = remote;
	}

	public IBinder asBinder() {
		return this.mRemote;
	}

	public BackupState getAutoBackupState(String space) throws RemoteException {
		BackupState backupState = null;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IVideoBackupService");
			_data.writeString(space);
			this.mRemote.transact(9, _data, _reply, 0);
			_reply.readException();
			// A nonzero marker means a BackupState follows. A 0 means the service returned null.
			if (_reply.readInt() != 0) {
				backupState = (BackupState) BackupState.CREATOR
						.createFromParcel(_reply);
			}
			return backupState;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public String[] getIgnores(String space) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IVideoBackupService");
			_data.writeString(space);
			this.mRemote.transact(11, _data, _reply, 0);
			_reply.readException();
			String[] _result = _reply.createStringArray();
			return _result;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public String getInterfaceDescriptor() {
		return "cn.sybedor.android.service.aidl.IVideoBackupService";
	}

	public long getLatestWorkingTime(String space) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IVideoBackupService");
			_data.writeString(space);
			this.mRemote.transact(5, _data, _reply, 0);
			_reply.readException();
			long _result = _reply.readLong();
			return _result;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public BackupState getManualBackupState(String space) throws RemoteException {
		BackupState backupState = null;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IVideoBackupService");
			_data.writeString(space);
			this.mRemote.transact(8, _data, _reply, 0);
			_reply.readException();
			if (_reply.readInt() != 0) {
				backupState = (BackupState) BackupState.CREATOR
						.createFromParcel(_reply);
			}
			return backupState;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public int getNetType(String space) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IVideoBackupService");
			_data.writeString(space);
			this.mRemote.transact(4, _data, _reply, 0);
			_reply.readException();
			int _result = _reply.readInt();
			return _result;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public boolean isBackupAuto(String space) throws RemoteException {
		boolean backupAuto = false;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IVideoBackupService");
			_data.writeString(space);
			this.mRemote.transact(2, _data, _reply, 0);
			_reply.readException();
			// Booleans travel as ints, so any nonzero value reads as true.
			if (_reply.readInt() != 0) {
				backupAuto = true;
			}
			return backupAuto;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public void setBackupAuto(String space, boolean auto)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IVideoBackupService");
			_data.writeString(space);
			_data.writeInt(auto ? 1 : 0);
			// One-way call: it returns immediately, and a failure inside the service is not
			// reported here.
			this.mRemote.transact(1, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public void setIgnores(String space, String[] ignores)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IVideoBackupService");
			_data.writeString(space);
			_data.writeStringArray(ignores);
			// Unlike setBackupAuto and setNetType, this waits for a reply. An exception thrown by
			// the remote setIgnores is therefore rethrown by readException below.
			this.mRemote.transact(10, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public void setNetType(String space, int netType) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IVideoBackupService");
			_data.writeString(space);
			_data.writeInt(netType);
			this.mRemote.transact(3, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}

	public BackupState startManualBackup(String space) throws RemoteException {
		BackupState backupState = null;
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IVideoBackupService");
			_data.writeString(space);
			this.mRemote.transact(6, _data, _reply, 0);
			_reply.readException();
			if (_reply.readInt() != 0) {
				backupState = (BackupState) BackupState.CREATOR
						.createFromParcel(_reply);
			}
			return backupState;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public void stopManualBackup(String space) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IVideoBackupService");
			_data.writeString(space);
			// One-way call, so no result or exception comes back from the service.
			this.mRemote.transact(7, _data, null, 1);
		} finally {
			_data.recycle();
		}
	}
}
