package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base for ISmsFilter. asInterface returns the local object within the process and a
 * proxy otherwise.
 */
public abstract class ISmsFilter$Stub extends Binder implements ISmsFilter {
	private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.ISmsFilter";
	static final int TRANSACTION_accept = 1;

	public ISmsFilter$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static ISmsFilter asInterface(IBinder obj) {
		if (obj == null)
			return null;

		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if ((iin != null) && (iin instanceof ISmsFilter))
			return (ISmsFilter) iin;

		return new ISmsFilter$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_accept:
			// The token is checked first. Arguments are then read in the order the proxy writes
			// them: address, body, then the int.
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			String _arg1 = data.readString();
			int _arg2 = data.readInt();
			boolean _result = accept(_arg0, _arg1, _arg2);
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
