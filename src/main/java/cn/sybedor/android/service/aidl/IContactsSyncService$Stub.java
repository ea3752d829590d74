package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base class. Subclasses implement the interface methods, and onTransact unpacks each
 * incoming code into a call on them.
 */
public abstract class IContactsSyncService$Stub extends Binder implements
        IContactsSyncService {
    /**
     * Must be identical to the token the proxy writes, or enforceInterface rejects every call.
     */
    private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IContactsSyncService";
    /**
     * These numbers are the wire protocol shared with the proxy. Renumbering one breaks every
     * client built against the old numbering.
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

    public IContactsSyncService$Stub()
    {
        // Registers this object under DESCRIPTOR, so queryLocalInterface returns it to callers in
        // the same process.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. In the same process it returns the local object directly,
     * with no parceling. Otherwise it wraps the binder in a proxy.
     */
    public static IContactsSyncService asInterface(IBinder obj) {
        if (obj == null)
            return null;
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if ((iin != null) && (iin instanceof IContactsSyncService)) {
            return ((IContactsSyncService) iin);
        }
        return new IContactsSyncService$Stub$Proxy(obj);
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        int _arg1;
        boolean _result;
        switch (code) {
        // System query for the interface name. It answers with DESCRIPTOR without checking a
        // token.
        case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;

        case TRANSACTION_setAutoSync:
            // Throws SecurityException when the caller's token differs from DESCRIPTOR. That stops
            // a foreign interface from being unpacked as this one.
            data.enforceInterface(DESCRIPTOR);
            String _arg0 = data.readString();
            _arg1 = data.readInt();
            this.setAutoSync(_arg0, (_arg1 != 0));
            // One-way call, so nothing is written to reply. The caller is not waiting for it.
            return true;

        case TRANSACTION_isAutoSync:
            data.enforceInterface(DESCRIPTOR);
            boolean _result2 = this.isAutoSync(data.readString());
            // Written before the result so the proxy's readException finds the no-exception header
            // first.
            reply.writeNoException();
            reply.writeInt(_result2 ? 1 : 0);
            return true;
            
        case TRANSACTION_setNetType:
            data.enforceInterface(DESCRIPTOR);
            String accoount = data.readString();
            int syncType = data.readInt();
            int netType = data.readInt();
            this.setNetType(accoount, syncType, netType);
            return true;
            
        case TRANSACTION_getNetType:
        {
            data.enforceInterface(DESCRIPTOR);
            String account1 = data.readString();
            int syncType1 = data.readInt();
            int result = this.getNetType(account1, syncType1);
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
            String account2 = data.readString();
            long _result3 = this.getLatestSyncTime(account2);
            reply.writeNoException();
            reply.writeLong(_result3);
            
            return true;
        }
            
        case TRANSACTION_registerSyncStateMonitor:
        {
            String account3;
            IStateMonitor monotor = null; 
            data.enforceInterface(DESCRIPTOR);
            account3 = data.readString();
            // A null binder from the proxy becomes a null monitor here.
            monotor = IStateMonitor$Stub.asInterface(data.readStrongBinder());
            this.registerSyncStateMonitor(account3, monotor);        
            return true;
        }
            
        case TRANSACTION_unregisterSyncStateMonitor:
        {
            String account3;
            IStateMonitor monotor = null; 
            data.enforceInterface(DESCRIPTOR);
            account3 = data.readString();
            monotor = IStateMonitor$Stub.asInterface(data.readStrongBinder());
            this.unregisterSyncStateMonitor(account3, monotor);     
            return true;
        }
        
        case TRANSACTION_getRemoteLatestRefreshTime:
        {
            String account3;
            data.enforceInterface(DESCRIPTOR);
            account3 = data.readString();
            long time = this.getRemoteLatestRefreshTime(account3);
            reply.writeNoException();
            reply.writeLong(time);      
            return true;
        }
            
        case TRANSACTION_refreshRemoteData:
        {
            String account3;
            boolean result = false; 
            IStateMonitor monitor = null;
            data.enforceInterface(DESCRIPTOR);
            account3 = data.readString();
            monitor = IStateMonitor$Stub.asInterface(data.readStrongBinder());
            result = this.refreshRemoteData(account3, monitor);   
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }
            
        case TRANSACTION_unregisterRefreshRemoteDataMonitor:
        {
            String account3;
            IStateMonitor monotor = null; 
            data.enforceInterface(DESCRIPTOR);
            account3 = data.readString();
            monotor = IStateMonitor$Stub.asInterface(data.readStrongBinder());
            this.unregisterRefreshRemoteDataMonitor(account3, monotor);              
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
            this.restoreSyncAccount(_arg0_arg0, _arg1_arg1, _arg2_arg2, _arg3_arg3);
            return true;
        }
            
        case TRANSACTION_getLocalChangeCount:
        {
            String account4;
            int result = 0;
            data.enforceInterface(DESCRIPTOR);
            account4 = data.readString();
            result = this.getLocalChangeCount(account4);
            reply.writeNoException();
            reply.writeInt(result);  
            return true;
        }
            
        case TRANSACTION_getRemoteChangeCount:
        {
            String account4;
            int result1 = 0;
            data.enforceInterface(DESCRIPTOR);
            account4 = data.readString();
            result1 = this.getRemoteChangeCount(account4);
            reply.writeNoException();
            reply.writeInt(result1);     
            return true;
        }
        
        case TRANSACTION_clearRemote:
        {
            String account4;
            data.enforceInterface(DESCRIPTOR);
            account4 = data.readString();
            this.clearRemote(account4);
            return true;
        }
            
        case TRANSACTION_refreshRecyleData:
        {
            String account5 = null;
            IStateMonitor monitor = null;
            boolean result = false;
            data.enforceInterface(DESCRIPTOR);
            account5 = data.readString();
            monitor = IStateMonitor$Stub.asInterface(data.readStrongBinder());
            result = this.refreshRecyleData(account5, monitor);
            
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }
            
        case TRANSACTION_unregisterRefreshRecyleMonitor:
        {
            String account5 = null;
            IStateMonitor monitor = null;
            data.enforceInterface(DESCRIPTOR);
            account5 = data.readString();
            monitor = IStateMonitor$Stub.asInterface(data.readStrongBinder());
            this.unregisterRefreshRecyleMonitor(account5, monitor);
            
            return true;
        }
        
        case TRANSACTION_recoverRecyleData:
        {
            String account5 = null;
            android.os.Bundle options = null;
            data.enforceInterface(DESCRIPTOR);
            account5 = data.readString();
            // Presence marker from the proxy. Only a nonzero value means a Bundle follows, so
            // options stays null otherwise.
            int _result_ = data.readInt();
            if (0 != _result_) {
                options = android.os.Bundle.CREATOR.createFromParcel(data);
            }
            _result = recoverRecyleData(account5, options);
            reply.writeNoException();
            reply.writeInt(_result ? 1 : 0);
            return true;
        }
            
        case TRANSACTION_registerRecoverRecyleMonitor:
        {
            String account6 = null;
            IStateMonitor callback = null;
            data.enforceInterface(DESCRIPTOR);
            account6 = data.readString();
            callback = IStateMonitor$Stub.asInterface(data.readStrongBinder());
            this.registerRecoverRecyleMonitor(account6, callback);
            return true;
        }
            
        case TRANSACTION_unregisterRecoverRecyleMonitor:
        {
            String account6 = null;
            IStateMonitor callback = null;
            data.enforceInterface(DESCRIPTOR);
            account6 = data.readString();
            callback = IStateMonitor$Stub.asInterface(data.readStrongBinder());
            this.unregisterRecoverRecyleMonitor(account6, callback);
            return true;
        }
        
        // Unknown codes fall through to Binder's default handling, which covers other system codes
        // and returns false for the rest.
        default:
            break;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
