package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of IVideoBackupService. Codes 1 to 4 appear as literals and 5 to 11 as constants.
 * Both sets must stay in step with the Proxy.
 */
public abstract class IVideoBackupService$Stub extends Binder implements
		IVideoBackupService {
	private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IVideoBackupService";
	static final int TRANSACTION_getAutoBackupState = 9;
	static final int TRANSACTION_getIgnores = 11;
	static final int TRANSACTION_getLatestWorkingTime = 5;
	static final int TRANSACTION_getManualBackupState = 8;
	static final int TRANSACTION_setIgnores = 10;
	static final int TRANSACTION_startManualBackup = 6;
	static final int TRANSACTION_stopManualBackup = 7;

	public IVideoBackupService$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IVideoBackupService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin == null || !(iin instanceof IVideoBackupService)) {
			return new IVideoBackupService$Stub$Proxy(obj);
		}
		return (IVideoBackupService) iin;
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean auto;
		String space;
		BackupState state;
		String[] ignores;
		switch (code) {
		case 1:
			data.enforceInterface(DESCRIPTOR);
			// The string must be read before the flag int, matching the Proxy's write order.
			String autoSpace = data.readString();
			if (data.readInt() != 0) {
				auto = true;
			} else {
				auto = false;
			}
			setBackupAuto(autoSpace, auto);
			return true;
		case 2:
			data.enforceInterface(DESCRIPTOR);
			space = data.readString();
			boolean isBackupAuto = isBackupAuto(space);
			reply.writeNoException();
			reply.writeInt(isBackupAuto ? 1 : 0);
			return true;
		case 3:
			data.enforceInterface(DESCRIPTOR);
			space = data.readString();
			setNetType(space, data.readInt());
			return true;
		case 4:
			data.enforceInterface(DESCRIPTOR);
			space = data.readString();
			int netType = getNetType(space);
			reply.writeNoException();
			reply.writeInt(netType);
			return true;
		case TRANSACTION_getLatestWorkingTime:
			data.enforceInterface(DESCRIPTOR);
			space = data.readString();
			long latestWorkingTime = getLatestWorkingTime(space);
			reply.writeNoException();
			reply.writeLong(latestWorkingTime);
			return true;
		case TRANSACTION_startManualBackup:
			data.enforceInterface(DESCRIPTOR);
			state = startManualBackup(data.readString());
			reply.writeNoException();
			if (state != null) {
				reply.writeInt(1);
				// Flag 1 marks the object as a return value written into a reply.
				state.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}
			return true;
		case TRANSACTION_stopManualBackup:
			data.enforceInterface(DESCRIPTOR);
			// No reply is written because the Proxy sends this call one-way.
			stopManualBackup(data.readString());
			return true;
		case TRANSACTION_getManualBackupState:
			data.enforceInterface(DESCRIPTOR);
			state = getManualBackupState(data.readString());
			reply.writeNoException();
			if (state != null) {
				reply.writeInt(1);
				state.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}
			return true;
		case TRANSACTION_getAutoBackupState:
			data.enforceInterface(DESCRIPTOR);
			state = getAutoBackupState(data.readString());
			reply.writeNoException();
			if (state != null) {
				reply.writeInt(1);
				state.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}
			return true;
		case TRANSACTION_setIgnores:
			data.enforceInterface(DESCRIPTOR);
			setIgnores(data.readString(), data.createStringArray());
			// This is written only after setIgnores returns, so the two-way Proxy call completes
			// after the ignores are set.
			reply.writeNoException();
			return true;
		case TRANSACTION_getIgnores:
			data.enforceInterface(DESCRIPTOR);
			ignores = getIgnores(data.readString());
			reply.writeNoException();
			reply.writeStringArray(ignores);
			return true;
		case 1598968902:
			reply.writeString(DESCRIPTOR);
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}
}
