/*
 * Defines a binder contract of eleven calls and supplies both its service side and its client
 * side. Each call is keyed by a user string and sets or reads a flag, an int, a long, a
 * BackupState or a string array. A service subclasses Stub and implements the methods; onTransact
 * reads each call's arguments in fixed order, calls the method and writes any result into reply.
 * Clients wrap the IBinder with asInterface and receive the local Stub in-process or a Proxy that
 * writes the same slots, sends the matching code and reads the reply. setBackupAuto, setNetType
 * and stopManualBackup are sent one-way and return without waiting, while every other call blocks
 * for a reply.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The three BackupState getters may return null; the Stub sends a presence flag ahead of the
 * object and the Proxy rebuilds null from it.
 */
public interface IMusicBackupService extends IInterface {
	
	public void setBackupAuto(String user, boolean auto) throws RemoteException;
	
	public boolean isBackupAuto(String user) throws RemoteException;
	
	public void setNetType(String user, int type) throws RemoteException;
	
	public int getNetType(String user) throws RemoteException;
	
	public long getLatestWorkingTime(String user) throws RemoteException;
	
	public BackupState startManualBackup(String user) throws RemoteException;
	
	public void stopManualBackup(String user) throws RemoteException;
	
	public BackupState getManualBackupState(String user) throws RemoteException;
	
	public BackupState getAutoBackupState(String user) throws RemoteException;
	
	public void setIgnores(String user, String[] ignores) throws RemoteException;
	
	public String[] getIgnores(String user) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IMusicBackupService{
	
		/**
		 * Interface token registered by attachInterface, checked by enforceInterface and written
		 * as a literal by every Proxy method; all copies must match or calls are rejected.
		 */
		private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IMusicBackupService";
	
		/**
		 * Codes run from FIRST_CALL_TRANSACTION + 0 for setBackupAuto to + 10 for getIgnores;
		 * inserting a method in the middle shifts every later code, so both sides must be rebuilt
		 * together.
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
	
		public Stub() {
	        // Registering this object under DESCRIPTOR is what makes queryLocalInterface find it,
	        // so in-process callers get the Stub directly.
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
	        // Non-null only when obj was created in this process; a remote binder gives null here
	        // and is wrapped in a Proxy.
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        if (((iin != null) && (iin instanceof IMusicBackupService))) {
	            return ((IMusicBackupService)iin);
	        }
	        return new Proxy(obj);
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
	        	data.enforceInterface(DESCRIPTOR);
        	
	        	String user = data.readString();
	        	// Booleans cross as ints: the Proxy writes 1 or 0, and any non-zero value is read
	        	// as true.
	        	boolean backupAuto = data.readInt() != 0;
	        	setBackupAuto(user, backupAuto);
	        	// No reply is written because the Proxy sends this call with FLAG_ONEWAY and no
	        	// reply parcel, so the client has already returned and never reads one.
	        	return true;
	        }
	        case TRANSACTION_isBackupAuto: {
	        	data.enforceInterface(DESCRIPTOR);
        	
	        	String user = data.readString();
	        	boolean result = isBackupAuto(user);
	            reply.writeNoException();
	            // Same int encoding as the request side: true becomes 1 and the Proxy maps
	            // non-zero back to true.
	            reply.writeInt(result ? 1 : 0);
	            return true;
	        }
	        case TRANSACTION_setNetType: {
	        	data.enforceInterface(DESCRIPTOR);
        	
	        	String user = data.readString();
	        	int netType = data.readInt();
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
	            // A long is written with writeLong and must be read with readLong; reading it as
	            // an int would leave the reply misaligned.
	            reply.writeLong(result);
	            return true;
	        }
	        case TRANSACTION_startManualBackup: {
	        	data.enforceInterface(DESCRIPTOR);
        	
	        	String user = data.readString();
	        	BackupState result = startManualBackup(user);
	            reply.writeNoException();
	            // The leading 1 or 0 tells the Proxy whether a BackupState follows, which is how
	            // null crosses the boundary; flag 1 passed to writeToParcel is
	            // PARCELABLE_WRITE_RETURN_VALUE.
	            if (result != null) {
	                reply.writeInt(1);
	                result.writeToParcel(reply, 1);
	            }else {
	                reply.writeInt(0);
	            }
	            return true;
	        }
	        case TRANSACTION_stopManualBackup: {
	        	data.enforceInterface(DESCRIPTOR);
        	
	        	String user = data.readString();
	        	stopManualBackup(user);
	        	// Also one-way, like setBackupAuto, so nothing is written to reply.
	        	return true;
	        }
	        case TRANSACTION_getManualBackupState: {
	        	data.enforceInterface(DESCRIPTOR);
        	
	        	String user = data.readString();
	        	BackupState result = getManualBackupState(user);
	            reply.writeNoException();
	            if (result != null) {
	                reply.writeInt(1);
	                // Same presence flag as in startManualBackup; the Proxy reads it before
	                // calling BackupState.CREATOR.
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
	                // Same presence flag encoding as the other two BackupState results.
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
	        	// createStringArray returns null when the Proxy wrote a null array, so setIgnores
	        	// can receive null as well as an empty array.
	        	String[] ignores = data.createStringArray();
	        	setIgnores(user, ignores);
	        	// Unlike the other setters this call is two-way, so the header is written and the
	        	// Proxy's readException can surface a failure from setIgnores.
	        	reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_getIgnores: {
	        	data.enforceInterface(DESCRIPTOR);
        	
	        	String user = data.readString();
	        	String[] result = getIgnores(user);
	            reply.writeNoException();
	            // A null result is written as a null array, which the Proxy's createStringArray
	            // turns back into null.
	            reply.writeStringArray(result);
	            return true;
	        }
	        default: {
	        	// Codes this Stub does not know go to Binder.onTransact, which answers the
	        	// platform's built-in codes and returns false otherwise.
	        	return super.onTransact(code, data, reply, flags);
	        }
	        }
		}

		/**
		 * Client side of the binder. Argument order and transaction codes must match
		 * IMusicBackupService.Stub exactly.
		 */
		private static class Proxy implements IMusicBackupService {

			/**
			 * The remote binder from asInterface; asBinder returns it so the Proxy can be handed
			 * on or wrapped again.
			 */
			private IBinder mRemote;
	
			Proxy(IBinder remote) {
				mRemote = remote;
			}
	
			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				// Repeats DESCRIPTOR as a literal, so it must change together with DESCRIPTOR and
				// every writeInterfaceToken below.
				return "cn.sybedor.android.service.aidl.IMusicBackupService";
			}

			@Override
			public void setBackupAuto(String user, boolean backupAuto)
					throws RemoteException {
				// One-way calls obtain only a data parcel: transact gets a null reply and
				// FLAG_ONEWAY, returning once the call is dispatched, so this method cannot report
				// whether setBackupAuto succeeded on the service side.
				Parcel data = Parcel.obtain();
		        try {
		            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
		            data.writeString(user);
		            data.writeInt(backupAuto ? 1 : 0);
		            mRemote.transact(Stub.TRANSACTION_setBackupAuto, data, null, IBinder.FLAG_ONEWAY);
		        } finally {
		            data.recycle();
		        }
			}

			@Override
			public boolean isBackupAuto(String user) throws RemoteException {
				Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        // The false default is never returned after a failed call, because any exception
		        // from transact or readException propagates past the return.
		        boolean result = false;
		        try {
		            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
		            data.writeString(user);
		            mRemote.transact(Stub.TRANSACTION_isBackupAuto, data, reply, 0);
		            reply.readException();
		            // Non-zero means true, matching the Stub writing 1 for true and 0 for false.
		            result = reply.readInt() != 0;
		        } finally {
		        	reply.recycle();
		            data.recycle();
		        }
		        return result;
			}

			@Override
			public void setNetType(String user, int netType) throws RemoteException {
				Parcel data = Parcel.obtain();
		        try {
		            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
		            data.writeString(user);
		            data.writeInt(netType);
		            // Sent one-way with a null reply, like setBackupAuto; any failure inside
		            // setNetType on the service side is not reported back here.
		            mRemote.transact(Stub.TRANSACTION_setNetType, data, null, IBinder.FLAG_ONEWAY);
		        } finally {
		            data.recycle();
		        }
			}

			@Override
			public int getNetType(String user) throws RemoteException {
				Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        int result;
		        try {
		            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
		            data.writeString(user);
		            mRemote.transact(Stub.TRANSACTION_getNetType, data, reply, 0);
		            reply.readException();
		            // Read after readException so that a reported service failure is thrown
		            // instead of being taken as the net type.
		            result = reply.readInt();
		        } finally {
		        	reply.recycle();
		            data.recycle();
		        }
		        return result;
			}

			@Override
			public long getLatestWorkingTime(String user) throws RemoteException {
				Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        long result;
		        try {
		            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
		            data.writeString(user);
		            mRemote.transact(Stub.TRANSACTION_getLatestWorkingTime, data, reply, 0);
		            reply.readException();
		            // readLong pairs with the Stub's writeLong; a readInt here would return only
		            // part of the value.
		            result = reply.readLong();
		        } finally {
		        	reply.recycle();
		            data.recycle();
		        }
		        return result;
			}

			@Override
			public BackupState startManualBackup(String user) throws RemoteException {
				Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        BackupState result;
		        try {
		            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
		            data.writeString(user);
		            mRemote.transact(Stub.TRANSACTION_startManualBackup, data, reply, 0);
		            reply.readException();
		            // Zero means the service returned null; otherwise BackupState.CREATOR rebuilds
		            // the object from the bytes that writeToParcel produced.
		            if (0 != reply.readInt()) {
		                result = BackupState.CREATOR.createFromParcel(reply);
		            } else {
		                result = null;
		            }
		        } finally {
		        	reply.recycle();
		            data.recycle();
		        }
		        return result;
			}

			@Override
			public void stopManualBackup(String user) throws RemoteException {
				Parcel data = Parcel.obtain();
		        try {
		            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
		            data.writeString(user);
		            // One-way again: the method returns without waiting for stopManualBackup to
		            // run on the service side.
		            mRemote.transact(Stub.TRANSACTION_stopManualBackup, data, null, IBinder.FLAG_ONEWAY);
		        } finally {
		            data.recycle();
		        }
			}

			@Override
			public BackupState getManualBackupState(String user) throws RemoteException {
				Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        BackupState result;
		        try {
		            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
		            data.writeString(user);
		            mRemote.transact(Stub.TRANSACTION_getManualBackupState, data, reply, 0);
		            reply.readException();
		            // Same presence-flag decoding as startManualBackup.
		            if (0 != reply.readInt()) {
		                result = BackupState.CREATOR.createFromParcel(reply);
		            } else {
		                result = null;
		            }
		        } finally {
		        	reply.recycle();
		            data.recycle();
		        }
		        return result;
			}

			@Override
			public BackupState getAutoBackupState(String user) throws RemoteException {
				Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        BackupState result;
		        try {
		            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
		            data.writeString(user);
		            mRemote.transact(Stub.TRANSACTION_getAutoBackupState, data, reply, 0);
		            reply.readException();
		            // Same presence-flag decoding as startManualBackup.
		            if (0 != reply.readInt()) {
		                result = BackupState.CREATOR.createFromParcel(reply);
		            } else {
		                result = null;
		            }
		        } finally {
		        	reply.recycle();
		            data.recycle();
		        }
		        return result;
			}

			@Override
			public void setIgnores(String user, String[] ignores)
					throws RemoteException {
				Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        try {
		            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
		            data.writeString(user);
		            // writeStringArray accepts null and marks it so the Stub's createStringArray
		            // yields null.
		            data.writeStringArray(ignores);
		            // Flags 0 make this blocking, unlike the other setters, so readException can
		            // rethrow a failure from setIgnores.
		            mRemote.transact(Stub.TRANSACTION_setIgnores, data, reply, 0);
		            reply.readException();
		        } finally {
		        	reply.recycle();
		            data.recycle();
		        }
			}

			@Override
			public String[] getIgnores(String user) throws RemoteException {
				Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        String[] result;
		        try {
		            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMusicBackupService");
		            data.writeString(user);
		            mRemote.transact(Stub.TRANSACTION_getIgnores, data, reply, 0);
		            reply.readException();
		            // Returns null when the service returned null, and an empty array when it
		            // returned one.
		            result = reply.createStringArray();
		        } finally {
		        	reply.recycle();
		            data.recycle();
		        }
		        return result;
			}

		}
	}
}
