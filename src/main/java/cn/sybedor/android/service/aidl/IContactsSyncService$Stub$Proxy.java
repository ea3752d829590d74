package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side marshaller for calls to a service in another process. Each method writes the
 * interface token, then its arguments in a fixed order, then transacts with a fixed code. The stub
 * reads in the same order under the same code, so any change must be made on both sides together.
 */
class IContactsSyncService$Stub$Proxy implements IContactsSyncService {
    private IBinder mRemote;

    IContactsSyncService$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    /**
     * Must match the stub's DESCRIPTOR. enforceInterface on the service side rejects any token
     * that differs.
     */
    public String getInterfaceDescriptor() {
        return "cn.sybedor.android.service.aidl.IContactsSyncService";
    }

    public void setAutoSync(String account, boolean bValue)
            throws RemoteException {
        // One-way call, so only a data parcel is needed. There is no reply to read.
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            // Booleans travel as ints. The stub treats any nonzero value as true.
            _data.writeInt((bValue != false) ? 1 : 0);
            // Flag 1 is FLAG_ONEWAY, so transact returns without waiting and the reply parcel is
            // null. A failure inside the service is not reported back here.
            this.mRemote.transact(1, _data, null, 1);
        } finally {
            // Recycled in finally so the pooled parcel is returned even when transact throws
            // RemoteException.
            _data.recycle();
        }
    }

    public boolean isAutoSync(String account) throws RemoteException {
        boolean _result = false;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            // Flag 0 blocks until the service has written the reply.
            this.mRemote.transact(2, _data, _reply, 0);
            // Must run before reading the result. It rethrows an exception reported by the service
            // instead of letting it be misread as the return value.
            _reply.readException();
            // Any nonzero int reads as true, matching the stub's 1/0 encoding.
            _result = (_reply.readInt() != 0) ? true : false;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void setNetType(String account, int syncType, int netType) throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            _data.writeInt(syncType);
            _data.writeInt(netType);
            mRemote.transact(3, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    public int getNetType(String account, int syncType) throws android.os.RemoteException {
        int _result = 0;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            _data.writeInt(syncType);
            // Code 4 must equal TRANSACTION_getNetType in the stub. The syncType write above must
            // stay second, after account.
            mRemote.transact(4, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void startManualSync(String account) throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            mRemote.transact(5, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    public void stopManualSync(String account) throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            mRemote.transact(6, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    public long getLatestSyncTime(String account) throws android.os.RemoteException {
        long _result = 0L;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            mRemote.transact(7, _data, _reply, 0);
            _reply.readException();
            // readLong pairs with the stub's writeLong. Reading an int here would misread the
            // 8-byte value.
            _result = _reply.readLong();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void registerSyncStateMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback) throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            // A null callback is sent as a null binder. The stub's asInterface then hands the
            // service null.
            _data.writeStrongBinder(((callback != null) ? callback.asBinder()
                    : null));
            mRemote.transact(8, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    public void unregisterSyncStateMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback) throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            _data.writeStrongBinder(((callback != null) ? callback.asBinder()
                    : null));
            mRemote.transact(9, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    public long getRemoteLatestRefreshTime(String account) throws android.os.RemoteException {
        long _result = 0L;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            mRemote.transact(10, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readLong();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public boolean refreshRemoteData(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback) throws android.os.RemoteException {
        boolean _result = false;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            _data.writeStrongBinder(((callback != null) ? callback.asBinder()
                    : null));
            // Synchronous despite taking a callback, because the boolean result has to come back
            // in the reply.
            mRemote.transact(11, _data, _reply, 0);
            _reply.readException();
            _result = (_reply.readInt() != 0) ? true : false;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void unregisterRefreshRemoteDataMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback) throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            _data.writeStrongBinder(((callback != null) ? callback.asBinder()
                    : null));
            mRemote.transact(12, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    public void restoreSyncAccount(String account, String sybedorAccount,
            String deviceId, String secretKey) throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            _data.writeString(sybedorAccount);
            _data.writeString(deviceId);
            // The stub reads these four strings strictly in write order. Reordering either side
            // silently swaps the arguments.
            _data.writeString(secretKey);
            mRemote.transact(13, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    public int getLocalChangeCount(String account) throws android.os.RemoteException {
        int _result = 0;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            mRemote.transact(14, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public int getRemoteChangeCount(String account) throws android.os.RemoteException {
        int _result = 0;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            mRemote.transact(15, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void clearRemote(String account) throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            mRemote.transact(16, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    public boolean refreshRecyleData(String account,
            cn.sybedor.android.service.aidl.IStateMonitor sinkStatus) throws android.os.RemoteException {
        boolean _result = false;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            _data.writeStrongBinder(((sinkStatus != null) ? sinkStatus
                    .asBinder() : null));
            mRemote.transact(17, _data, _reply, 0);
            _reply.readException();
            _result = (_reply.readInt() != 0) ? true : false;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void unregisterRefreshRecyleMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor sinkStatus) throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            _data.writeStrongBinder(((sinkStatus != null) ? sinkStatus
                    .asBinder() : null));
            mRemote.transact(18, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    public boolean recoverRecyleData(String account,
            android.os.Bundle options) throws android.os.RemoteException {
        boolean _result = false;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            // Presence marker: 1 means a Bundle follows, and 0 means null with nothing after it.
            // The stub reads the marker before deciding whether to unparcel.
            if ((options != null)) {
                _data.writeInt(1);
                options.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // Code 19 must match TRANSACTION_recoverRecyleData. This call waits for the result.
            mRemote.transact(19, _data, _reply, 0);
            _reply.readException();
            _result = (0 != _reply.readInt()) ? true : false;
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void registerRecoverRecyleMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback) throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            _data.writeStrongBinder(((callback != null) ? callback.asBinder()
                    : null));
            mRemote.transact(20, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }

    public void unregisterRecoverRecyleMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback) throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
            _data.writeString(account);
            _data.writeStrongBinder(((callback != null) ? callback.asBinder()
                    : null));
            mRemote.transact(21, _data, null, 1);
        } finally {
            _data.recycle();
        }
    }
}
