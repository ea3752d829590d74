/*
 * Client side of the backup service: wraps a remote IBinder and turns each interface call into a
 * Binder transaction. Every method writes the interface token, then the user string, then any
 * further arguments, in the order the Stub's onTransact reads them. Methods without a result are
 * sent with FLAG_ONEWAY and a null reply, so they return without waiting and never see the
 * service's exceptions. Methods that return a value block, then read the exception header and the
 * value from a reply parcel. Parcels come from Parcel.obtain and are recycled in finally blocks
 * even when the transaction throws.
 */
package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Package-private, so outside code reaches it only through ICallLogBackupService.Stub.asInterface.
 */
class ICallLogBackupServiceProxy implements ICallLogBackupService {

    /**
     * Must equal the Stub's DESCRIPTOR, because the service's enforceInterface compares it against
     * the token written from this string.
     */
    private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.ICallLogBackupService";

    /**
     * Binder of the service, fixed at construction and returned by asBinder so the reference can
     * be passed on or compared.
     */
    private IBinder mRemote;

    ICallLogBackupServiceProxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }

    /**
     * The boolean is sent as 1 or 0, and the Stub treats any non-zero int as true.
     */
    public void setAutoBackup(final String user, boolean auto) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            _data.writeInt(auto ? 1 : 0);
            // One-way: this returns without waiting for the service to apply the setting.
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_setAutoBackup, _data, null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    public boolean isAutoBackup(final String user) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_isAutoBackup, _data, _reply, 0);
            // readException rethrows any exception the service reported before a result is read,
            // so a failed call never yields a value.
            _reply.readException();
            // The Stub replies 1 or 0; any non-zero value maps to true.
            return _reply.readInt() != 0;
        } finally {
            // Both parcels are recycled even if transact or readException throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    public void setNetType(final String user, int type) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            _data.writeInt(type);
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_setNetType, _data, null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    public int getNetType(final String user) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_getNetType, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * One-way, so returning from this call does not mean the backup has started.
     */
    public void startManualBackup(final String user) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_startManualBackup, _data, null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    /**
     * Also one-way, so returning does not mean the backup has stopped.
     */
    public void stopManualBackup(final String user) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_stopManualBackup, _data, null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    public long getLatestBackupTime(final String user) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_getLatestBackupTime, _data, _reply, 0);
            _reply.readException();
            return _reply.readLong();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void registerBackupStateMonitor(final String user, IStateMonitor monitor)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            // A null monitor is written as a null binder. Otherwise its binder is sent, so the
            // service can make calls back into the monitor's process.
            _data.writeStrongBinder((monitor != null ? monitor.asBinder() : null));
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_registerBackupStateMonitor, _data, null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }

    public void unregisterBackupStateMonitor(final String user, IStateMonitor monitor)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            _data.writeStrongBinder((monitor != null ? monitor.asBinder() : null));
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_unregisterBackupStateMonitor, _data, null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }
    
    public long getRemoteLatestRefreshTime(final String user) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_getRemoteLatestRefreshTime, _data, _reply, 0);
            _reply.readException();
            return _reply.readLong();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    
    /**
     * The only monitor-taking call that waits: it blocks until the service returns, and the
     * boolean comes back as 1 or 0.
     */
    public boolean refreshRemoteData(final String user, IStateMonitor monitor) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            _data.writeStrongBinder((monitor != null ? monitor.asBinder() : null));
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_refreshRemoteData, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    
    /**
     * One-way, like the other stop command, so the refresh may still be running when this returns.
     */
    public void stopRefreshRemoteData(final String user) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_stopRefreshRemoteData, _data, null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }
    
    public void unregisterRefreshRemoteDataMonitor(final String user, IStateMonitor monitor)
                throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            _data.writeStrongBinder((monitor != null ? monitor.asBinder() : null));
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_unregisterRefreshRemoteDataMonitor, _data, null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }
    
    public int getLocalChangeCount(final String user) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_getLocalChangeCount, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    
    /**
     * One-way, so this returns before any deletion happens; its outcome can only come back through
     * callback.done.
     */
    public void delete(final String user, String[] ids, ICallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(user);
            // The ids array goes before the callback binder because the Stub reads them in that
            // order.
            _data.writeStringArray(ids);
            _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
            mRemote.transact(ICallLogBackupService.Stub.TRANSACTION_delete, _data, null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }
}
