/*
 * Defines the Binder contract for a video backup service whose every call is scoped by a space
 * string, with a Stub that the service extends and a Proxy that clients use. The Proxy writes the
 * interface token, the space and any extra argument, then calls transact with a numeric code.
 * Stub.onTransact switches on that code, reads the fields in the same order and calls the abstract
 * method. Codes 1, 3 and 7 are one-way, while the rest block for a reply that carries the
 * exception status first and then the result. BackupState results travel as a presence flag
 * followed by the parcelled object.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVideoBackupService extends IInterface {
	BackupState getAutoBackupState(String space) throws RemoteException;

	String[] getIgnores(String space) throws RemoteException;

	long getLatestWorkingTime(String space) throws RemoteException;

	BackupState getManualBackupState(String space) throws RemoteException;

	int getNetType(String space) throws RemoteException;

	boolean isBackupAuto(String space) throws RemoteException;

	void setBackupAuto(String space, boolean auto) throws RemoteException;

	void setIgnores(String space, String[] ignores) throws RemoteException;

	void setNetType(String space, int netType) throws RemoteException;

	BackupState startManualBackup(String space) throws RemoteException;

	void stopManualBackup(String space) throws RemoteException;

	public static abstract class Stub extends Binder implements
			IVideoBackupService {
		private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IVideoBackupService";
		/**
		 * These constants are used only in the switch; the Proxy repeats the same numbers as
		 * literals, and codes 1 to 4 have no constant at all, so any renumbering must be made in
		 * both places.
		 */
		static final int TRANSACTION_getAutoBackupState = 9;
		static final int TRANSACTION_getIgnores = 11;
		static final int TRANSACTION_getLatestWorkingTime = 5;
		static final int TRANSACTION_getManualBackupState = 8;
		static final int TRANSACTION_setIgnores = 10;
		static final int TRANSACTION_startManualBackup = 6;
		static final int TRANSACTION_stopManualBackup = 7;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Inside the service's process this returns the Stub itself for direct calls; from another
		 * process it returns a Proxy around the binder. A null binder gives null.
		 */
		public static IVideoBackupService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin == null || !(iin instanceof IVideoBackupService)) {
				return new Proxy(obj);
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
				String autoSpace = data.readString();
				// A nonzero int means true, which matches the proxy's 1 or 0 encoding of auto.
				if (data.readInt() != 0) {
					auto = true;
				} else {
					auto = false;
				}
				// Code 1 is sent one-way, so no reply is written.
				setBackupAuto(autoSpace, auto);
				return true;
			case 2:
				data.enforceInterface(DESCRIPTOR);
				space = data.readString();
				boolean isBackupAuto = isBackupAuto(space);
				reply.writeNoException();
				// The boolean is returned as 1 or 0 and decoded by isBackupAuto in the proxy.
				reply.writeInt(isBackupAuto ? 1 : 0);
				return true;
			case 3:
				data.enforceInterface(DESCRIPTOR);
				space = data.readString();
				// The arguments are read space first and then the int, the same order setNetType
				// writes them.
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
				// The 1 or 0 written first lets a null state cross the boundary; the proxy reads
				// it and then either builds a BackupState or returns null.
				if (state != null) {
					reply.writeInt(1);
					// Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object
					// as a return value.
					state.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			case TRANSACTION_stopManualBackup:
				data.enforceInterface(DESCRIPTOR);
				// stopManualBackup is one-way, so nothing is written to the reply.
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
				// The string is read before the array, matching the proxy's write order.
				// createStringArray gives null when a null array was sent as length -1.
				setIgnores(data.readString(), data.createStringArray());
				// setIgnores is a two-way call even though it returns nothing, so the caller waits
				// until the service has finished and receives any exception it throws.
				reply.writeNoException();
				return true;
			case TRANSACTION_getIgnores:
				data.enforceInterface(DESCRIPTOR);
				ignores = getIgnores(data.readString());
				reply.writeNoException();
				// A null result is written as length -1, and the proxy's createStringArray turns
				// it back into null.
				reply.writeStringArray(ignores);
				return true;
			// Answers a descriptor query with the name alone, without enforceInterface.
			case 1598968902:
				reply.writeString(DESCRIPTOR);
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IVideoBackupService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			/**
			 * The presence flag decides the result: 0 leaves backupState null, and anything else
			 * builds a BackupState from the remaining reply bytes.
			 */
			public BackupState getAutoBackupState(String space) throws RemoteException {
				BackupState backupState = null;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IVideoBackupService");
					_data.writeString(space);
					// Code 9 must stay equal to TRANSACTION_getAutoBackupState. Flag 0 makes the
					// call block until the reply arrives.
					this.mRemote.transact(9, _data, _reply, 0);
					_reply.readException();
					if (_reply.readInt() != 0) {
						backupState = BackupState.CREATOR
								.createFromParcel(_reply);
					}
					return backupState;
				} finally {
					// Both parcels are recycled in finally, even when transact or readException
					// throws.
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
					// The value is read as a long to match the stub's writeLong. Reading it with a
					// different width would desynchronize the reply.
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
						backupState = BackupState.CREATOR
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
				// Stays false unless the service replies with a nonzero int.
				boolean backupAuto = false;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IVideoBackupService");
					_data.writeString(space);
					this.mRemote.transact(2, _data, _reply, 0);
					_reply.readException();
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
					// Flag 1 is IBinder.FLAG_ONEWAY, so the call returns at once, with a null
					// reply parcel, and the caller gets no result or exception from the service.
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
					// Unlike the other setters, this one waits for the reply so that readException
					// can rethrow a failure from the service.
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

			/**
			 * It uses the same presence-flag decoding as the other BackupState getters, so a null
			 * state from the service becomes null here.
			 */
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
						backupState = BackupState.CREATOR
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
					// Code 7 is one-way, so stopping is only requested; whether it took effect
					// must be checked afterwards through getManualBackupState.
					this.mRemote.transact(7, _data, null, 1);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
