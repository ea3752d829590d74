/*
 * Defines a Binder interface for controlling contacts syncing per account string, with a Stub that
 * serves calls and a Proxy that sends them from a client. A client gets an implementation through
 * Stub.asInterface: in the same process it receives the service object itself, otherwise a Proxy
 * wrapping the remote IBinder. Each Proxy method writes the interface token and its arguments into
 * a Parcel and sends them under a fixed transaction code. Stub.onTransact checks the token, reads
 * the arguments back in the same order and calls the matching method on itself. Methods that
 * return a value make a blocking call with a reply Parcel, while the void methods are sent one-way
 * with no reply.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method takes the account string as its first argument, and each declares RemoteException,
 * which the Proxy raises when the binder call to the service process fails.
 */
public interface IContactsSyncService extends android.os.IInterface {
    /**
     * Through the Proxy this is sent one-way, so the caller learns nothing about whether the
     * service applied the value, and exceptions thrown by the implementation do not reach the
     * caller.
     */
    public void setAutoSync(String account, boolean bValue)
            throws android.os.RemoteException;
    public boolean isAutoSync(String account) throws android.os.RemoteException;
    /**
     * Both ints are passed through unchanged as raw numbers; the Stub reads syncType before
     * netType, so argument order must match on both sides.
     */
    public void setNetType(String account, int syncType, int netType) throws android.os.RemoteException;
    /**
     * Looked up by the pair of account and syncType, mirroring the two keys that setNetType takes;
     * the value comes back as a plain int from the reply.
     */
    public int getNetType(String account, int syncType) throws android.os.RemoteException;
    /**
     * Through the Proxy this returns once the one-way call is dispatched, not when any sync work
     * has finished.
     */
    public void startManualSync(String account) throws android.os.RemoteException;
    public void stopManualSync(String account) throws android.os.RemoteException;
    public long getLatestSyncTime(String account) throws android.os.RemoteException;
    /**
     * The callback travels as a binder; a null callback is written as a null binder rather than
     * being rejected on the client side.
     */
    public void registerSyncStateMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback) throws android.os.RemoteException;
    public void unregisterSyncStateMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback) throws android.os.RemoteException;

    /**
     * Returns a long read from the reply, with the same shape as getLatestSyncTime but under its
     * own transaction code.
     */
    public long getRemoteLatestRefreshTime(String account) throws android.os.RemoteException;
    /**
     * Unlike the register methods this call is blocking and returns a boolean, and it takes the
     * monitor directly; unregisterRefreshRemoteDataMonitor is its counterpart for removing that
     * monitor.
     */
    public boolean refreshRemoteData(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback) throws android.os.RemoteException;
    public void unregisterRefreshRemoteDataMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback) throws android.os.RemoteException;

    /**
     * All four strings are sent positionally, so the Stub depends on them arriving in exactly this
     * order; the call is one-way and returns nothing.
     */
    public void restoreSyncAccount(String account, String sybedorAccount,
            String deviceId, String secretKey) throws android.os.RemoteException;
    
    public int getLocalChangeCount(String account) throws android.os.RemoteException;
    public int getRemoteChangeCount(String account) throws android.os.RemoteException;
    public void clearRemote(String account) throws android.os.RemoteException;
    /**
     * Follows the same pattern as refreshRemoteData: the monitor is handed over in the blocking
     * call itself and removed later with unregisterRefreshRecyleMonitor.
     */
    public boolean refreshRecyleData(String account,
            cn.sybedor.android.service.aidl.IStateMonitor sinkStatus)
            throws android.os.RemoteException;
    public void unregisterRefreshRecyleMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor sinkStatus)
            throws android.os.RemoteException;
    /**
     * The options Bundle may be null; it is sent behind a presence flag so the service side
     * receives null when the caller passed null.
     */
    public boolean recoverRecyleData(String account,
            android.os.Bundle options) throws android.os.RemoteException;
    public void registerRecoverRecyleMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback)
            throws android.os.RemoteException;
    public void unregisterRecoverRecyleMonitor(String account,
            cn.sybedor.android.service.aidl.IStateMonitor callback)
            throws android.os.RemoteException;

    /**
     * Service-side base class: an implementation extends it and supplies the interface methods,
     * and the Binder machinery delivers incoming calls to onTransact, which unpacks them and
     * invokes those methods.
     */
    public static abstract class Stub extends Binder implements
            IContactsSyncService {
        /**
         * Written first by every Proxy call and checked by each case in onTransact; it is also the
         * key for the in-process lookup in asInterface, so it must equal the literal strings
         * repeated in Proxy.
         */
        private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IContactsSyncService";
        /**
         * The codes run from 1 to 21, one per method; Proxy sends the same numbers as literals, so
         * renumbering a constant here without the matching literal sends that call to a different
         * method.
         */
        static final int TRANSACTION_getLatestSyncTime = 7;
        static final int TRANSACTION_getLocalChangeCount = 14;
        static final int TRANSACTION_getNetType = 4;
        static final int TRANSACTION_getRemoteChangeCount = 15;
        static final int TRANSACTION_getRemoteLatestRefreshTime = 10;
        static final int TRANSACTION_isAutoSync = 2;
        static final int TRANSACTION_recoverRecyleData = 19;
        static final int TRANSACTION_refreshRecyleData = 17;
        static final int TRANSACTION_refreshRemoteData = 11;
        static final int TRANSACTION_registerRecoverRecyleMonitor = 20;
        static final int TRANSACTION_registerSyncStateMonitor = 8;
        static final int TRANSACTION_restoreSyncAccount = 13;
        static final int TRANSACTION_setAutoSync = 1;
        static final int TRANSACTION_setNetType = 3;
        static final int TRANSACTION_startManualSync = 5;
        static final int TRANSACTION_stopManualSync = 6;
        static final int TRANSACTION_unregisterRecoverRecyleMonitor = 21;
        static final int TRANSACTION_unregisterRefreshRecyleMonitor = 18;
        static final int TRANSACTION_unregisterRefreshRemoteDataMonitor = 12;
        static final int TRANSACTION_unregisterSyncStateMonitor = 9;
        static final int TRANSACTION_clearRemote = 16;

        public Stub()
        {
            // Registering this object under DESCRIPTOR makes queryLocalInterface on it return the
            // object itself, which is what lets asInterface skip the Proxy for in-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. For a binder living in this process, queryLocalInterface
         * returns the Stub, which is returned directly so calls are plain method calls; for a
         * binder from another process it returns null and the binder is wrapped in a new Proxy.
         */
        public static IContactsSyncService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps a local object that was attached under the same
            // descriptor but of another type from being cast and returned.
            if ((iin != null) && (iin instanceof IContactsSyncService)) {
                return ((IContactsSyncService) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case enforces the token, reads the arguments in the order the Proxy wrote them and
         * calls the method on this object. Cases with a result write writeNoException and then the
         * value, matching the Proxy's readException followed by its read. Void cases write nothing
         * to the reply, since the Proxy sends those calls one-way with a null reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // These two locals are shared across cases: _arg1 is used only by setAutoSync and
            // _result only by recoverRecyleData.
            int _arg1;
            boolean _result;
            switch (code) {
            // Answers the framework's descriptor query, so a remote caller can learn which
            // interface this binder serves.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_setAutoSync:
                // enforceInterface throws a SecurityException when the token at the front of the
                // Parcel does not match DESCRIPTOR, which stops a Parcel written for another
                // interface from being read as this call.
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                _arg1 = data.readInt();
                // Any non-zero int is taken as true; the Proxy writes 1 for true and 0 for false.
                this.setAutoSync(_arg0, (_arg1 != 0));
                return true;

            case TRANSACTION_isAutoSync:
                data.enforceInterface(DESCRIPTOR);
                boolean _result2 = this.isAutoSync(data.readString());
                // The no-exception header goes before the result because the Proxy consumes that
                // header with readException before calling readInt.
                reply.writeNoException();
                // Encodes the boolean as 1 or 0 for the Proxy, which treats any non-zero value as
                // true.
                reply.writeInt(_result2 ? 1 : 0);
                return true;
            
            case TRANSACTION_setNetType:
                data.enforceInterface(DESCRIPTOR);
                String netTypeAccount = data.readString();
                int syncType = data.readInt();
                int netType = data.readInt();
                this.setNetType(netTypeAccount, syncType, netType);
                return true;
            
            // The braces give this case its own scope so locals such as account can be declared
            // again in later cases.
            case TRANSACTION_getNetType:
            {
                data.enforceInterface(DESCRIPTOR);
                String account = data.readString();
                int queriedSyncType = data.readInt();
                int result = this.getNetType(account, queriedSyncType);
                reply.writeNoException();
                reply.writeInt(result);
            
                return true;
            }
            
            case TRANSACTION_startManualSync:
                data.enforceInterface(DESCRIPTOR);
                this.startManualSync(data.readString());
                return true;
            
            case TRANSACTION_stopManualSync:
                data.enforceInterface(DESCRIPTOR);
                this.stopManualSync(data.readString());
                return true;
            
            case TRANSACTION_getLatestSyncTime:
            {
                data.enforceInterface(DESCRIPTOR);
                String account = data.readString();
                // The long is written with writeLong and read back with readLong in the Proxy, so
                // the full 64-bit value crosses unchanged.
                long _result3 = this.getLatestSyncTime(account);
                reply.writeNoException();
                reply.writeLong(_result3);
            
                return true;
            }
            
            case TRANSACTION_registerSyncStateMonitor:
            {
                String account;
                IStateMonitor monitor = null; 
                data.enforceInterface(DESCRIPTOR);
                account = data.readString();
                // Turns the received binder back into an IStateMonitor so the implementation can
                // call the client's callback through it.
                monitor = IStateMonitor.Stub.asInterface(data.readStrongBinder());
                this.registerSyncStateMonitor(account, monitor);        
                return true;
            }
            
            case TRANSACTION_unregisterSyncStateMonitor:
            {
                String account;
                IStateMonitor monitor = null; 
                data.enforceInterface(DESCRIPTOR);
                account = data.readString();
                // The monitor is rebuilt from its binder in the same way as for registration, so
                // the implementation receives a callback object it can compare with the one
                // registered earlier.
                monitor = IStateMonitor.Stub.asInterface(data.readStrongBinder());
                this.unregisterSyncStateMonitor(account, monitor);     
                return true;
            }
        
            case TRANSACTION_getRemoteLatestRefreshTime:
            {
                String account;
                data.enforceInterface(DESCRIPTOR);
                account = data.readString();
                long time = this.getRemoteLatestRefreshTime(account);
                reply.writeNoException();
                reply.writeLong(time);      
                return true;
            }
            
            case TRANSACTION_refreshRemoteData:
            {
                String account;
                boolean result = false; 
                IStateMonitor monitor = null;
                data.enforceInterface(DESCRIPTOR);
                account = data.readString();
                monitor = IStateMonitor.Stub.asInterface(data.readStrongBinder());
                // The boolean result is sent back as 1 or 0 after the exception header, as for
                // isAutoSync.
                result = this.refreshRemoteData(account, monitor);   
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            
            case TRANSACTION_unregisterRefreshRemoteDataMonitor:
            {
                String account;
                IStateMonitor monitor = null; 
                data.enforceInterface(DESCRIPTOR);
                account = data.readString();
                monitor = IStateMonitor.Stub.asInterface(data.readStrongBinder());
                this.unregisterRefreshRemoteDataMonitor(account, monitor);              
                return true;
            }
            
            case TRANSACTION_restoreSyncAccount:
            {
                data.enforceInterface(DESCRIPTOR);
                // Read in the proxy's write order: account, sybedorAccount, deviceId, secretKey.
                String _arg0_arg0 = data.readString();
                String _arg1_arg1 = data.readString();
                String _arg2_arg2 = data.readString();
                String _arg3_arg3 = data.readString();
                // Nothing is written to the reply because the Proxy sends this call one-way and
                // passes no reply Parcel.
                this.restoreSyncAccount(_arg0_arg0, _arg1_arg1, _arg2_arg2, _arg3_arg3);
                return true;
            }
            
            case TRANSACTION_getLocalChangeCount:
            {
                String account;
                int result = 0;
                data.enforceInterface(DESCRIPTOR);
                account = data.readString();
                result = this.getLocalChangeCount(account);
                reply.writeNoException();
                reply.writeInt(result);  
                return true;
            }
            
            case TRANSACTION_getRemoteChangeCount:
            {
                String account;
                int result = 0;
                data.enforceInterface(DESCRIPTOR);
                account = data.readString();
                result = this.getRemoteChangeCount(account);
                reply.writeNoException();
                reply.writeInt(result);     
                return true;
            }
        
            case TRANSACTION_clearRemote:
            {
                String account;
                data.enforceInterface(DESCRIPTOR);
                account = data.readString();
                // A one-way call with no result, like startManualSync and stopManualSync.
                this.clearRemote(account);
                return true;
            }
            
            case TRANSACTION_refreshRecyleData:
            {
                String account = null;
                IStateMonitor monitor = null;
                boolean result = false;
                data.enforceInterface(DESCRIPTOR);
                account = data.readString();
                monitor = IStateMonitor.Stub.asInterface(data.readStrongBinder());
                result = this.refreshRecyleData(account, monitor);
            
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            
            case TRANSACTION_unregisterRefreshRecyleMonitor:
            {
                String account = null;
                IStateMonitor monitor = null;
                data.enforceInterface(DESCRIPTOR);
                account = data.readString();
                monitor = IStateMonitor.Stub.asInterface(data.readStrongBinder());
                this.unregisterRefreshRecyleMonitor(account, monitor);
            
                return true;
            }
        
            case TRANSACTION_recoverRecyleData:
            {
                String account = null;
                android.os.Bundle options = null;
                data.enforceInterface(DESCRIPTOR);
                account = data.readString();
                // The int is a presence flag written by the Proxy: 0 means the caller passed null
                // and no Bundle follows, and any other value means a Bundle was written next. For
                // example, a null options argument on the client side arrives here as flag 0 and
                // options stays null.
                int _result_ = data.readInt();
                if (0 != _result_) {
                    // The Bundle is read from the current position, so it must come right after
                    // the flag, which is where the Proxy writes it.
                    options = android.os.Bundle.CREATOR.createFromParcel(data);
                }
                _result = recoverRecyleData(account, options);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            
            case TRANSACTION_registerRecoverRecyleMonitor:
            {
                String account = null;
                IStateMonitor callback = null;
                data.enforceInterface(DESCRIPTOR);
                account = data.readString();
                callback = IStateMonitor.Stub.asInterface(data.readStrongBinder());
                this.registerRecoverRecyleMonitor(account, callback);
                return true;
            }
            
            case TRANSACTION_unregisterRecoverRecyleMonitor:
            {
                String account = null;
                IStateMonitor callback = null;
                data.enforceInterface(DESCRIPTOR);
                account = data.readString();
                callback = IStateMonitor.Stub.asInterface(data.readStrongBinder());
                this.unregisterRecoverRecyleMonitor(account, callback);
                return true;
            }
        
            default:
                break;
            }
            // Codes not listed above go to Binder.onTransact, which handles the framework's own
            // codes and otherwise reports the transaction as not handled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation holding the remote binder. Each method obtains Parcels,
         * writes the token and arguments, calls transact and recycles the Parcels in finally, so
         * they go back to the pool even when transact throws.
         */
        private static class Proxy implements IContactsSyncService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the remote binder rather than this object, so a caller passing this
                // interface onward hands over the service's binder.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                // Returns the same string as DESCRIPTOR, the value the service reports for
                // INTERFACE_TRANSACTION.
                return "cn.sybedor.android.service.aidl.IContactsSyncService";
            }

            public void setAutoSync(String account, boolean bValue)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.sybedor.android.service.aidl.IContactsSyncService");
                    _data.writeString(account);
                    // The boolean is sent as 1 or 0, which the Stub turns back into a boolean by
                    // testing for non-zero.
                    _data.writeInt((bValue != false) ? 1 : 0);
                    // Flag 1 is FLAG_ONEWAY: no reply Parcel is passed and transact returns
                    // without waiting for the service to run the method.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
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
                    // Flag 0 makes this a blocking call, so the reply Parcel is filled by the time
                    // transact returns.
                    this.mRemote.transact(2, _data, _reply, 0);
                    // readException rethrows an exception the service reported in the reply before
                    // the result is read; otherwise it just skips the no-exception header.
                    _reply.readException();
                    _result = (_reply.readInt() != 0) ? true : false;
                    return _result;
                } finally {
                    // Both Parcels are recycled whether the call returns normally or throws, so
                    // none is leaked from the pool.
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
                    // Sent one-way with code 3, matching TRANSACTION_setNetType, with syncType
                    // written before netType.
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
                    // The account and syncType are read by the Stub in this order before it calls
                    // getNetType.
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
                    // A null callback is sent as a null binder, so the service side receives null
                    // in place of a monitor.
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
                    // Unlike the register and unregister calls, this one blocks for a reply
                    // because it returns a boolean.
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
                    _data.writeString(secretKey);
                    // All four strings must be written in this order, which is the order in which
                    // the Stub reads them back.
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
                    // Sent one-way, so the caller does not wait for or hear about the outcome of
                    // the clear.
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
                    // A blocking call like refreshRemoteData, with the status monitor sent as a
                    // binder alongside the account.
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
                    // Writes 1 and then the Bundle contents when options is present, or a lone 0
                    // when it is null, which matches the flag check in the Stub.
                    if ((options != null)) {
                        _data.writeInt(1);
                        options.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(19, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero reply value counts as true, matching the 1 or 0 the Stub
                    // writes.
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
                    // One-way registration under code 20; the matching removal below uses code 21
                    // with the same argument layout.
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
                    // Sent one-way with the same account and binder layout as the registration, so
                    // the service can pair the two calls.
                    mRemote.transact(21, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
