package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the binder. Argument order and transaction codes must match
 * IMusicBackupService$Stub exactly.
 */
class IMusicBackupService$Stub$Proxy implements IMusicBackupService {

	private IBinder mRemote;
	
	IMusicBackupService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}
	
	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	public String getInterfaceDescriptor() {
		return "cn.sybedor.android.service.aidl.IMusicBackupService";
	}

	@Override
	public void setBackupAuto(String user, boolean backupAuto)
			throws RemoteException {
		// One-way call: there is no reply Parcel, transact does not wait for the service, and
		// exceptions thrown there never reach the caller.
		Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
            data.writeString(user);
            // The boolean is sent as 1 or 0, and the stub reads any non-zero value as true.
            data.writeInt(backupAuto ? 1 : 0);
            mRemote.transact(IMusicBackupService$Stub.TRANSACTION_setBackupAuto, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
	}

	@Override
	public boolean isBackupAuto(String user) throws RemoteException {
		Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        try {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
            data.writeString(user);
            mRemote.transact(IMusicBackupService$Stub.TRANSACTION_isBackupAuto, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } finally {
        	reply.recycle();
            data.recycle();
        }
        return result;
	}

	@Override
	public void setNetType(String user, int netType) throws RemoteException {
		Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
            data.writeString(user);
            data.writeInt(netType);
            // One-way, so the new net type may not be applied yet when this returns.
            mRemote.transact(IMusicBackupService$Stub.TRANSACTION_setNetType, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
	}

	@Override
	public int getNetType(String user) throws RemoteException {
		Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
            data.writeString(user);
            mRemote.transact(IMusicBackupService$Stub.TRANSACTION_getNetType, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
        	reply.recycle();
            data.recycle();
        }
        return result;
	}

	@Override
	public long getLatestWorkingTime(String user) throws RemoteException {
		Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        long result;
        try {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
            data.writeString(user);
            mRemote.transact(IMusicBackupService$Stub.TRANSACTION_getLatestWorkingTime, data, reply, 0);
            reply.readException();
            result = reply.readLong();
        } finally {
        	reply.recycle();
            data.recycle();
        }
        return result;
	}

	@Override
	public BackupState startManualBackup(String user) throws RemoteException {
		Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        BackupState result;
        try {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
            data.writeString(user);
            mRemote.transact(IMusicBackupService$Stub.TRANSACTION_startManualBackup, data, reply, 0);
            reply.readException();
            // The leading int is a presence flag written by the stub. Non-zero means a BackupState
            // follows, and 0 means the service returned null.
            if (0 != reply.readInt()) {
                result = BackupState.CREATOR.createFromParcel(reply);
            } else {
                result = null;
            }
        } finally {
        	reply.recycle();
            data.recycle();
        }
        return result;
	}

	@Override
	public void stopManualBackup(String user) throws RemoteException {
		Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
            data.writeString(user);
            // One-way, so this returns before the service has acted on the stop request.
            mRemote.transact(IMusicBackupService$Stub.TRANSACTION_stopManualBackup, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
	}

	@Override
	public BackupState getManualBackupState(String user) throws RemoteException {
		Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        BackupState result;
        try {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
            data.writeString(user);
            mRemote.transact(IMusicBackupService$Stub.TRANSACTION_getManualBackupState, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                result = BackupState.CREATOR.createFromParcel(reply);
            } else {
                result = null;
            }
        } finally {
        	reply.recycle();
            data.recycle();
        }
        return result;
	}

	@Override
	public BackupState getAutoBackupState(String user) throws RemoteException {
		Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        BackupState result;
        try {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
            data.writeString(user);
            mRemote.transact(IMusicBackupService$Stub.TRANSACTION_getAutoBackupState, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                result = BackupState.CREATOR.createFromParcel(reply);
            } else {
                result = null;
            }
        } finally {
        	reply.recycle();
            data.recycle();
        }
        return result;
	}

	@Override
	public void setIgnores(String user, String[] ignores)
			throws RemoteException {
		Parcel data = Parcel.obtain();
        // Unlike the other setters this call is two-way. The caller blocks until the service
        // finishes, and readException rethrows any service exception.
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
            data.writeString(user);
            // A null array is written with length -1 and is read back as null by createStringArray
            // on the stub side.
            data.writeStringArray(ignores);
            mRemote.transact(IMusicBackupService$Stub.TRANSACTION_setIgnores, data, reply, 0);
            reply.readException();
        } finally {
        	reply.recycle();
            data.recycle();
        }
	}

	@Override
	public String[] getIgnores(String user) throws RemoteException {
		Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] result;
        try {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
            data.writeString(user);
            mRemote.transact(IMusicBackupService$Stub.TRANSACTION_getIgnores, data, reply, 0);
            reply.readException();
            // Gives null when the service returned a null array. An empty array stays empty.
            result = reply.createStringArray();
        } finally {
        	reply.recycle();
            data.recycle();
        }
        return result;
	}

}
