/*
 * Defines the call-log backup service contract and the Binder Stub that a service subclasses to
 * receive calls from other processes. A client gets an implementation through Stub.asInterface.
 * Inside the service's own process that is the Stub itself; anywhere else it is an
 * ICallLogBackupServiceProxy that parcels each call. Every method takes the user string as its
 * first argument. In the proxy, setters, start/stop commands, monitor (un)registration and delete
 * are one-way, while getters and refreshRemoteData wait for a reply. Transaction codes and the
 * argument order of each method must stay identical between onTransact here and the proxy.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Implemented by the service through Stub and by the proxy on the client side, so a caller uses
 * the same methods whether the service is local or remote.
 */
public interface ICallLogBackupService extends IInterface {
    void setAutoBackup(final String user, boolean auto) throws RemoteException;
    boolean isAutoBackup(final String user) throws RemoteException;
    void setNetType(final String user, int type) throws RemoteException;
    int getNetType(final String user) throws RemoteException;
    void startManualBackup(final String user) throws RemoteException;
    void stopManualBackup(final String user) throws RemoteException;
    long getLatestBackupTime(final String user) throws RemoteException;
    /**
     * Monitors cross the process boundary as binders, so the service receives a proxy object
     * rather than the caller's own instance.
     */
    void registerBackupStateMonitor(final String user, IStateMonitor monitor) throws RemoteException;
    void unregisterBackupStateMonitor(final String user, IStateMonitor monitor) throws RemoteException;
    
    long getRemoteLatestRefreshTime(final String user) throws RemoteException;
    boolean refreshRemoteData(final String user, IStateMonitor monitor) throws RemoteException;
    void stopRefreshRemoteData(final String user) throws RemoteException;
    void unregisterRefreshRemoteDataMonitor(final String user, IStateMonitor monitor) throws RemoteException;
    
    int getLocalChangeCount(final String user) throws RemoteException;
    /**
     * delete has no return value and is sent one-way, so its outcome can reach the caller only
     * through the callback's done method.
     */
    void delete(final String user, String[] ids, ICallback callback) throws RemoteException;

    /**
     * The service subclasses this and implements the interface methods; onTransact turns each
     * incoming transaction into a call on them.
     */
    public static abstract class Stub extends Binder implements ICallLogBackupService {
    
        /**
         * Interface token checked on every call and returned for INTERFACE_TRANSACTION. It must
         * match the proxy's DESCRIPTOR string exactly, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.ICallLogBackupService";
    
        /**
         * Codes are offsets 0 through 14 from FIRST_CALL_TRANSACTION. The proxy sends these same
         * constants, so each value must stay unique and equal in the client and service builds.
         */
        static final int TRANSACTION_setAutoBackup = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isAutoBackup = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setNetType = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getNetType = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_startManualBackup = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_stopManualBackup = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getLatestBackupTime = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_registerBackupStateMonitor = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_unregisterBackupStateMonitor = (IBinder.FIRST_CALL_TRANSACTION + 8);
    
        static final int TRANSACTION_getRemoteLatestRefreshTime = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_refreshRemoteData = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_stopRefreshRemoteData = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_unregisterRefreshRemoteDataMonitor = (IBinder.FIRST_CALL_TRANSACTION + 12);
    
        static final int TRANSACTION_getLocalChangeCount = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_delete = (IBinder.FIRST_CALL_TRANSACTION + 14);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when
            // asInterface runs in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object itself when the binder lives in
         * this process, so calls then run directly without parceling. Otherwise it returns a new
         * proxy wrapper on each call.
         */
        public static ICallLogBackupService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICallLogBackupService) {
                return ((ICallLogBackupService) iin);
            }
            return new ICallLogBackupServiceProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case checks the interface token, then reads the arguments in exactly the order
            // the proxy wrote them.
            switch (code) {
                // Answers the framework's descriptor query, for example from
                // getInterfaceDescriptor on a remote reference.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            
                // The proxy sends this call one-way with no reply parcel, so nothing is written
                // back and the caller is not told of any exception from the method.
                case TRANSACTION_setAutoBackup: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    // The boolean arrives as an int, and any non-zero value counts as true, for
                    // example the 1 the proxy writes.
                    setAutoBackup(user, 0 != data.readInt());
                    return true;
                }
                case TRANSACTION_isAutoBackup: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    boolean auto = isAutoBackup(user);
                    // writeNoException must come before the result because the proxy calls
                    // readException first and only then reads the value.
                    reply.writeNoException();
                    reply.writeInt(auto ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setNetType: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    setNetType(user, data.readInt());
                    return true;
                }
                case TRANSACTION_getNetType: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    int type = getNetType(user);
                    reply.writeNoException();
                    reply.writeInt(type);
                    return true;
                }
                case TRANSACTION_startManualBackup: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    startManualBackup(user);
                    return true;
                }
                case TRANSACTION_stopManualBackup: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    stopManualBackup(user);
                    return true;
                }
                case TRANSACTION_getLatestBackupTime: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    long time = getLatestBackupTime(user);
                    reply.writeNoException();
                    reply.writeLong(time);
                    return true;
                }
                // The monitor arrives as a raw binder and is wrapped back into an IStateMonitor
                // before being handed to the implementation.
                case TRANSACTION_registerBackupStateMonitor: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    IStateMonitor mon = IStateMonitor.Stub.asInterface(data.readStrongBinder());
                    registerBackupStateMonitor(user, mon);
                    return true;
                }
                case TRANSACTION_unregisterBackupStateMonitor: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    IStateMonitor mon = IStateMonitor.Stub.asInterface(data.readStrongBinder());
                    unregisterBackupStateMonitor(user, mon);
                    return true;
                }
            
                case TRANSACTION_getRemoteLatestRefreshTime: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    long time = getRemoteLatestRefreshTime(user);
                    reply.writeNoException();
                    reply.writeLong(time);
                    return true;
                }
                // Unlike the other calls that take a monitor, this one is two-way. The caller
                // blocks until refreshRemoteData returns, and the boolean is sent back as 1 or 0.
                case TRANSACTION_refreshRemoteData: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    IStateMonitor mon = IStateMonitor.Stub.asInterface(data.readStrongBinder());
                    boolean res = refreshRemoteData(user, mon);
                    reply.writeNoException();
                    reply.writeInt(res ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stopRefreshRemoteData: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    stopRefreshRemoteData(user);
                    return true;
                }
                case TRANSACTION_unregisterRefreshRemoteDataMonitor: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    IStateMonitor mon = IStateMonitor.Stub.asInterface(data.readStrongBinder());
                    unregisterRefreshRemoteDataMonitor(user, mon);
                    return true;
                }
            
                case TRANSACTION_getLocalChangeCount: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    int result = getLocalChangeCount(user);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_delete: {
                    data.enforceInterface(DESCRIPTOR);
                    final String user = data.readString();
                    // The ids array is read before the callback binder, matching the proxy's write
                    // order.
                    final String[] ids = data.createStringArray();
                    // A null binder here yields a null callback, because asInterface returns null
                    // for null input.
                    ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
                    delete(user, ids, cb);
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    
    }
}
