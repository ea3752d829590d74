package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side. An implementation extends this class, and Binder delivers the proxy's Parcels to
 * onTransact.
 */
public abstract class IMusicBackupService$Stub extends Binder implements IMusicBackupService{
	
	private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IMusicBackupService";
	
	/**
	 * The codes are offsets from FIRST_CALL_TRANSACTION and are shared with the proxy. Changing or
	 * reordering them breaks clients built against the old values.
	 */
	static protected final int TRANSACTION_setBackupAuto = FIRST_CALL_TRANSACTION;
	static protected final int TRANSACTION_isBackupAuto = FIRST_CALL_TRANSACTION + 1;
	static protected final int TRANSACTION_setNetType = FIRST_CALL_TRANSACTION + 2;
	static protected final int TRANSACTION_getNetType = FIRST_CALL_TRANSACTION + 3;
	static protected final int TRANSACTION_getLatestWorkingTime = FIRST_CALL_TRANSACTION + 4;
	static protected final int TRANSACTION_startManualBackup = FIRST_CALL_TRANSACTION + 5;
	static protected final int TRANSACTION_stopManualBackup = FIRST_CALL_TRANSACTION + 6;
	static protected final int TRANSACTION_getManualBackupState = FIRST_CALL_TRANSACTION + 7;
	static protected final int TRANSACTION_getAutoBackupState = FIRST_CALL_TRANSACTION + 8;
	static protected final int TRANSACTION_setIgnores = FIRST_CALL_TRANSACTION + 9;
	static protected final int TRANSACTION_getIgnores = FIRST_CALL_TRANSACTION + 10;
	
	public IMusicBackupService$Stub() {
        // Registers this object under DESCRIPTOR so that asInterface can return it directly when
        // the caller is in the same process.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an IMusicBackupService interface, generating a
     * proxy if needed.
     */
    static public IMusicBackupService asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // In the same process the local object is used and nothing is parceled. Any other binder
        // gets a proxy.
        if (((iin != null) && (iin instanceof IMusicBackupService))) {
            return ((IMusicBackupService)iin);
        }
        return new IMusicBackupService$Stub$Proxy(obj);
    }

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		
	    switch (code) {
    	case INTERFACE_TRANSACTION: {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        case TRANSACTION_setBackupAuto: {
        	// Throws SecurityException if the proxy's interface token does not match DESCRIPTOR.
        	data.enforceInterface(DESCRIPTOR);
        	
        	String user = data.readString();
        	// Any non-zero value counts as true, mirroring the 1 or 0 the proxy writes.
        	boolean backupAuto = data.readInt() != 0;
        	setBackupAuto(user, backupAuto);
        	// No writeNoException here, because the proxy sent this as one-way and reads no reply.
        	return true;
        }
        case TRANSACTION_isBackupAuto: {
        	data.enforceInterface(DESCRIPTOR);
        	
        	String user = data.readString();
        	boolean result = isBackupAuto(user);
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }
        case TRANSACTION_setNetType: {
        	data.enforceInterface(DESCRIPTOR);
        	
        	String user = data.readString();
        	int netType = data.readInt();
        	// One-way like setBackupAuto, so nothing is written to reply.
        	setNetType(user, netType);
        	return true;
        }
        case TRANSACTION_getNetType: {
        	data.enforceInterface(DESCRIPTOR);
        	
        	String user = data.readString();
        	int result = getNetType(user);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_getLatestWorkingTime: {
        	data.enforceInterface(DESCRIPTOR);
        	
        	String user = data.readString();
        	long result = getLatestWorkingTime(user);
            reply.writeNoException();
            reply.writeLong(result);
            return true;
        }
        case TRANSACTION_startManualBackup: {
        	data.enforceInterface(DESCRIPTOR);
        	
        	String user = data.readString();
        	BackupState result = startManualBackup(user);
            reply.writeNoException();
            if (result != null) {
                reply.writeInt(1);
                // The int 1 before this tells the proxy a BackupState follows. Flag 1 is
                // PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return value.
                result.writeToParcel(reply, 1);
            }else {
                reply.writeInt(0);
            }
            return true;
        }
        case TRANSACTION_stopManualBackup: {
        	data.enforceInterface(DESCRIPTOR);
        	
        	String user = data.readString();
        	// One-way, so the proxy neither waits for this nor sees its exceptions.
        	stopManualBackup(user);
        	return true;
        }
        case TRANSACTION_getManualBackupState: {
        	data.enforceInterface(DESCRIPTOR);
        	
        	String user = data.readString();
        	BackupState result = getManualBackupState(user);
            reply.writeNoException();
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, 1);
            }else {
                reply.writeInt(0);
            }
            return true;
        }
        case TRANSACTION_getAutoBackupState: {
        	data.enforceInterface(DESCRIPTOR);
        	
        	String user = data.readString();
        	BackupState result = getAutoBackupState(user);
            reply.writeNoException();
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, 1);
            }else {
                reply.writeInt(0);
            }
            return true;
        }
        case TRANSACTION_setIgnores: {
        	data.enforceInterface(DESCRIPTOR);
        	
        	String user = data.readString();
        	String[] ignores = data.createStringArray();
        	setIgnores(user, ignores);
        	// Needed because the proxy makes setIgnores a two-way call and calls readException on
        	// the reply.
        	reply.writeNoException();
            return true;
        }
        case TRANSACTION_getIgnores: {
        	data.enforceInterface(DESCRIPTOR);
        	
        	String user = data.readString();
        	String[] result = getIgnores(user);
            reply.writeNoException();
            // writeStringArray(null) writes length -1, which the proxy turns back into null.
            reply.writeStringArray(result);
            return true;
        }
        default: {
        	// Codes not listed here go to Binder, which handles its own system transactions.
        	return super.onTransact(code, data, reply, flags);
        }
        }
	}

}
