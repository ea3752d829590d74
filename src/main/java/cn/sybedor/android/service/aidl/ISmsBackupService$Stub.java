package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base. Subclasses implement the ISmsBackupService methods, and onTransact unpacks
 * each incoming parcel and calls them. The TRANSACTION_ values are the wire codes the proxy sends.
 * Changing one breaks any client still sending the previous number.
 */
public abstract class ISmsBackupService$Stub extends Binder implements
		ISmsBackupService {
	private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.ISmsBackupService";
	static final int TRANSACTION_isAutoBackup = 2;
	static final int TRANSACTION_setAutoBackup = 1;
	static final int TRANSACTION_getNetType = 4;
	static final int TRANSACTION_setNetType = 3;
	static final int TRANSACTION_startManualBackup = 5;
	static final int TRANSACTION_stopManualBackup = 6;
	static final int TRANSACTION_getLatestBackupTime = 7;
	static final int TRANSACTION_registerBackupStateMonitor = 8;
	static final int TRANSACTION_unregisterBackupStateMonitor = 9;
	static final int TRANSACTION_getRemoteLatestRefreshTime = 10;
	static final int TRANSACTION_refreshRemoteData = 11;
	static final int TRANSACTION_stopRefreshRemoteData = 12;
	static final int TRANSACTION_unregisterRefreshRemoteDataMonitor = 13;
	static final int TRANSACTION_startManualRecover = 14;
	static final int TRANSACTION_stopManualRecover = 15;
	static final int TRANSACTION_unregisterRecoverMonitor = 16;
	static final int TRANSACTION_getLocalChangeCount = 17;

	public ISmsBackupService$Stub() {
		// attachInterface lets queryLocalInterface find this object when the caller shares the
		// process.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder gives null. A binder living in this process gives the object itself, so calls
	 * are direct and synchronous with no parceling. Any other binder is wrapped in a proxy.
	 */
	public static ISmsBackupService asInterface(IBinder obj) {
		if (obj == null)
			return null;

		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if ((iin != null) && (iin instanceof ISmsBackupService))
			return (ISmsBackupService) iin;

		return new ISmsBackupService$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// The descriptor query is answered without the token check the other codes make.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_setAutoBackup: {
			// enforceInterface throws SecurityException on a wrong token before any argument is
			// read.
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			boolean _arg1 = 0 != data.readInt();
			setAutoBackup(_arg0, _arg1);
			// One-way codes write nothing to reply, not even writeNoException, because the proxy
			// sends them without a reply parcel.
			return true;
		}
		case TRANSACTION_isAutoBackup: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			boolean _result = isAutoBackup(_arg0);
			// writeNoException must precede the result so the proxy's readException finds the
			// header it expects.
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			return true;
		}
		case TRANSACTION_setNetType: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			int _arg1 = data.readInt();
			setNetType(_arg0, _arg1);
			return true;
		}
		case TRANSACTION_getNetType: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			int _result = getNetType(_arg0);
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case TRANSACTION_startManualBackup: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			startManualBackup(_arg0);
			return true;
		}
		case TRANSACTION_stopManualBackup: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			stopManualBackup(_arg0);
			return true;
		}
		case TRANSACTION_getLatestBackupTime: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			long _result = getLatestBackupTime(_arg0);
			reply.writeNoException();
			reply.writeLong(_result);
			return true;
		}
		case TRANSACTION_registerBackupStateMonitor: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			IStateMonitor _arg1 = IStateMonitor$Stub.asInterface(data
					.readStrongBinder());
			registerBackupStateMonitor(_arg0, _arg1);
			return true;
		}
		case TRANSACTION_unregisterBackupStateMonitor: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			IStateMonitor _arg1 = IStateMonitor$Stub.asInterface(data
					.readStrongBinder());
			unregisterBackupStateMonitor(_arg0, _arg1);
			return true;
		}
		case TRANSACTION_getRemoteLatestRefreshTime: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			long _arg1 = getRemoteLatestRefreshTime(_arg0);
			reply.writeNoException();
			reply.writeLong(_arg1);
			return true;
		}
		case TRANSACTION_refreshRemoteData: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			IStateMonitor _arg1 = IStateMonitor$Stub.asInterface(data
					.readStrongBinder());
			boolean _result = refreshRemoteData(_arg0, _arg1);
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			return true;
		}
		case TRANSACTION_stopRefreshRemoteData: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			stopRefreshRemoteData(_arg0);
			return true;
		}
		case TRANSACTION_unregisterRefreshRemoteDataMonitor: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			IStateMonitor _arg1 = IStateMonitor$Stub.asInterface(data
					.readStrongBinder());
			unregisterRefreshRemoteDataMonitor(_arg0, _arg1);
			return true;
		}
		case TRANSACTION_startManualRecover: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			String _arg1 = data.readString();
			IStateMonitor _arg2 = IStateMonitor$Stub.asInterface(data
					.readStrongBinder());
			boolean _result = startManualRecover(_arg0, _arg1, _arg2);
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			return true;
		}
		case TRANSACTION_stopManualRecover: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			stopManualRecover(_arg0);
			return true;
		}
		case TRANSACTION_unregisterRecoverMonitor: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			IStateMonitor _arg1 = IStateMonitor$Stub.asInterface(data
					.readStrongBinder());
			unregisterRecoverMonitor(_arg0, _arg1);
			return true;
		}
		case TRANSACTION_getLocalChangeCount: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			int _result = getLocalChangeCount(_arg0);
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		}
		// Codes not listed fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
