/*
 * Defines a Binder contract for a service that backs up, refreshes and recovers data for each
 * appId, with both halves that carry it between processes. A client turns an IBinder into an
 * ISmsBackupService with Stub.asInterface. Across processes that yields a Proxy, which writes the
 * interface token and the arguments into a Parcel and calls transact with a numbered code. On the
 * service side, Stub.onTransact checks the token, reads the arguments back in the same order and
 * calls the abstract method that a subclass implements. Queries block for a reply; setters,
 * start/stop calls and monitor unregistration are sent one-way.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmsBackupService extends IInterface
{
    /**
     * Synchronous through the proxy: the caller waits for the answer, which crosses as an int
     * where any nonzero value means true.
     */
    public abstract boolean isAutoBackup(String appId) throws RemoteException;

    /**
     * One-way through the proxy: the call returns before the service runs it, so an exception
     * thrown by the service does not reach the caller.
     */
    public abstract void setAutoBackup(String appId, boolean isAutoBackup)
            throws RemoteException;

    /**
     * The int passes unchanged in both directions, as does the one sent by setNetType; its meaning
     * is left to the implementation.
     */
    public abstract int getNetType(String appId) throws RemoteException;

    public abstract void setNetType(String appId, int netType)
            throws RemoteException;

    /**
     * Start and stop are both one-way through the proxy, so their return says nothing about
     * whether a backup began or ended.
     */
    public abstract void startManualBackup(String appId) throws RemoteException;

    public abstract void stopManualBackup(String appId) throws RemoteException;

    public abstract long getLatestBackupTime(String appId)
            throws RemoteException;

    /**
     * Sent one-way, with the monitor passed as its binder and rebuilt on the service side with
     * IStateMonitor.Stub.asInterface.
     */
    public abstract void registerBackupStateMonitor(String appId,
            IStateMonitor monitor) throws RemoteException;

    public abstract void unregisterBackupStateMonitor(String appId,
            IStateMonitor monitor) throws RemoteException;

    public abstract long getRemoteLatestRefreshTime(String appId)
            throws RemoteException;

    /**
     * Unlike the other calls that carry a monitor, this one waits for the service's boolean
     * result.
     */
    public abstract boolean refreshRemoteData(String appId,
            IStateMonitor monitor) throws RemoteException;

    public abstract void stopRefreshRemoteData(String appId)
            throws RemoteException;

    public abstract void unregisterRefreshRemoteDataMonitor(String appId,
            IStateMonitor monitor) throws RemoteException;

    /**
     * Arguments travel as appId, then recoverTag, then the monitor's binder, and the caller waits
     * for a boolean result.
     */
    public abstract boolean startManualRecover(String appId,
            String recoverTag, IStateMonitor monitor)
            throws RemoteException;

    public abstract void stopManualRecover(String appId) throws RemoteException;

    public abstract void unregisterRecoverMonitor(String appId,
            IStateMonitor monitor) throws RemoteException;

    public abstract int getLocalChangeCount(String appId)
            throws RemoteException;

	/**
	 * Service-side base class: an implementation subclasses it and hands the instance out as its
	 * IBinder, and onTransact then turns incoming transactions into calls on the implemented
	 * methods.
	 */
	public static abstract class Stub extends Binder implements
			ISmsBackupService {
		/**
		 * Interface token that each Proxy call writes first and enforceInterface checks; Proxy
		 * keeps its own copy, and the two strings must stay equal or every transaction is
		 * rejected.
		 */
		private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.ISmsBackupService";
		/**
		 * Within each pair the setter has the lower number (setAutoBackup 1, isAutoBackup 2).
		 * Proxy sends these numbers as literals, so renumbering here without changing Proxy routes
		 * calls to the wrong case.
		 */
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

		/**
		 * Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
		 * it when the caller is in the same process.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. It returns the object itself when it lives in this
		 * process, so calls become plain method calls with no Parcel; otherwise it returns a Proxy
		 * that marshals each call.
		 */
		public static ISmsBackupService asInterface(IBinder obj) {
			if (obj == null)
				return null;

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof ISmsBackupService))
				return (ISmsBackupService) iin;

			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case reads its arguments in the order Proxy wrote them. Synchronous cases write the
		 * no-exception marker before the result, since Proxy calls readException before reading
		 * the value.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query; no interface token is checked here.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			// Proxy sends this code one-way with no reply Parcel, so this case writes nothing
			// back.
			case TRANSACTION_setAutoBackup: {
				// Throws SecurityException before any argument is read if the token at the front
				// of data is not DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				// Booleans travel as ints, and any nonzero value reads as true, not just 1.
				boolean _arg1 = 0 != data.readInt();
				setAutoBackup(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_isAutoBackup: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				boolean _result = isAutoBackup(_arg0);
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
				IStateMonitor _arg1 = IStateMonitor.Stub.asInterface(data
						.readStrongBinder());
				registerBackupStateMonitor(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_unregisterBackupStateMonitor: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				IStateMonitor _arg1 = IStateMonitor.Stub.asInterface(data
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
				IStateMonitor _arg1 = IStateMonitor.Stub.asInterface(data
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
				IStateMonitor _arg1 = IStateMonitor.Stub.asInterface(data
						.readStrongBinder());
				unregisterRefreshRemoteDataMonitor(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_startManualRecover: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				// recoverTag is read second, matching the order Proxy writes; swapping these reads
				// would hand appId and tag to the wrong parameters.
				String _arg1 = data.readString();
				IStateMonitor _arg2 = IStateMonitor.Stub.asInterface(data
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
				IStateMonitor _arg1 = IStateMonitor.Stub.asInterface(data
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
			// Codes with no case here fall through to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation that forwards each call over mRemote. Each method writes the
		 * interface token and then its arguments in declaration order. That order and each transaction
		 * code must match what ISmsBackupService.Stub.onTransact reads, or the service reads the wrong
		 * fields.
		 */
		private static class Proxy implements ISmsBackupService {
			/**
			 * Must equal Stub.DESCRIPTOR exactly, because enforceInterface compares the token
			 * against that copy.
			 */
			private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.ISmsBackupService";
			/**
			 * Binder of the service; every method sends its Parcel through this object's transact.
			 */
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

			/**
			 * Parcels come from a pool, and both are recycled in finally so they return there even
			 * when transact or readException throws.
			 */
			public boolean isAutoBackup(String appKey) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appKey);
					// Code 2 is TRANSACTION_isAutoBackup; flags 0 make the call block until the
					// service replies.
					mRemote.transact(2, _data, _reply, 0);
					// Rethrows an exception the service wrote into the reply. It must come before
					// readInt, because the no-exception marker sits ahead of the value.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public void setAutoBackup(String appKey, boolean isAutoBackup)
					throws RemoteException {
				// Only a data Parcel is needed because one-way calls get no reply.
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appKey);
					_data.writeInt((isAutoBackup ? 1 : 0));
					// Flag 1 is IBinder.FLAG_ONEWAY: transact returns once the data is handed off,
					// and the Stub case for code 1 writes nothing back.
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
					// Code 3 is TRANSACTION_setNetType, sent one-way like setAutoBackup.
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
					// Code 5, one-way: returns without waiting for the service to act.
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
					// Code 6, one-way, so a stop request is not confirmed to the caller.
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
					// Code 7, synchronous. readLong mirrors the service's writeLong, and reading
					// an int instead would take only half of the value.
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
					// A null monitor goes as a null binder, and IStateMonitor.Stub.asInterface on the
					// service side then yields null.
					_data.writeStrongBinder((stateMonitor != null) ? stateMonitor
							.asBinder() : null);
					// Code 8, one-way.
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
					// Code 9, one-way; the monitor is sent as its binder, the same way as in
					// registration.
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
					// Code 10, synchronous; the reply holds the marker and then a long.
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
					// Code 11 uses flags 0, so the caller blocks for the boolean even though a
					// monitor is also passed.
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
					// Code 12, one-way.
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
					// Code 13, one-way.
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
					// recoverTag goes after appKey and before the binder, the order in which Stub
					// reads them.
					_data.writeString(recoverTag);
					_data.writeStrongBinder((stateMonitor != null) ? stateMonitor
							.asBinder() : null);
					// Code 14, synchronous.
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
					// Code 15, one-way.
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
					// Code 16, one-way.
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
					// Code 17, synchronous; the int result follows the no-exception marker.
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
	}
}
