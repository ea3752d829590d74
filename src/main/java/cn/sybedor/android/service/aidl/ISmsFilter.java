/*
 * Defines a one-method Binder callback that answers yes or no for a message given as two strings
 * and an int, with the usual Stub and Proxy halves. Proxy writes the token, both strings and the
 * int in that order and blocks on transaction 1. Stub.onTransact checks the token, reads the
 * values back in the same order, calls accept and replies with the result as an int.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ISmsFilter extends IInterface {
	public abstract boolean accept(String address, String body, int date)
			throws RemoteException;

	public static abstract class Stub extends Binder implements ISmsFilter {
		private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.ISmsFilter";
		static final int TRANSACTION_accept = 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Same-process callers get the implementation directly, and others get a Proxy.
		 */
		public static ISmsFilter asInterface(IBinder obj) {
			if (obj == null)
				return null;

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof ISmsFilter))
				return (ISmsFilter) iin;

			return new Proxy(obj);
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
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				int _arg2 = data.readInt();
				boolean _result = accept(_arg0, _arg1, _arg2);
				reply.writeNoException();
				// Proxy reads this back so that any nonzero value is true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISmsFilter {
			private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.ISmsFilter";
			private IBinder mRemote;

			Proxy(IBinder remote) {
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
					// Flags 0 make this synchronous, so the filter's answer is available when
					// transact returns.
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
	}
}
