/*
 * Client-side IWebService that forwards each call to a remote Binder. Every method obtains a
 * request and a reply Parcel, writes the interface token and any arguments, and calls transact
 * with that method's code. It then lets readException rethrow a failure reported by the service
 * and reads the result. Both parcels are recycled in a finally block on success and on failure
 * alike. Calls pass flags 0, so each one waits for the service's reply.
 */
package cn.sybedor.android.service.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class IWebServiceProxy implements IWebService {

	/**
	 * The remote binder that every call is sent through; asBinder returns it unchanged.
	 */
	private IBinder mRemote;
	
	IWebServiceProxy(IBinder remote) {
		mRemote = remote;
	}
	@Override
	public void accept(long confirmID) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token must equal Stub's DESCRIPTOR, or enforceInterface on the receiving side
			// rejects the call.
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWebService");
			data.writeLong(confirmID);
			// Codes run 1 to 14 across the methods and must match the cases in
			// IWebService.Stub.onTransact.
			mRemote.transact(6, data, reply, 0);
			// readException must run before any result is read; it throws if the service side
			// recorded an exception instead of a normal reply.
			reply.readException();
		} 
		finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public String getAddress() {
		// Because any failure escapes as an exception, null is returned only when the service
		// itself wrote a null string.
		String ret = null;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWebService");
			mRemote.transact(7, data, reply, 0);
			reply.readException();
			ret = reply.readString();
		} 
		catch (RemoteException e) {
			// getAddress declares no RemoteException, so a transport failure is rethrown
			// unchecked; the throw keyword satisfies the compiler, though sneakyThrow never
			// returns.
			throw sneakyThrow(e);
		}
		finally {
			reply.recycle();
			data.recycle();
		}
		return ret;
	}

	@Override
	public int getConCount() {
		int ret = 0;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWebService");
			mRemote.transact(9, data, reply, 0);
			reply.readException();
			ret = reply.readInt();
		} 
		catch (RemoteException e) {
			throw sneakyThrow(e);
		}
		finally {
			reply.recycle();
			data.recycle();
		}
		return ret;
	}

	@Override
	public String getDownloadDir() throws RemoteException {
		String ret = null;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWebService");
			mRemote.transact(14, data, reply, 0);
			reply.readException();
			ret = reply.readString();
		} 
		finally {
			reply.recycle();
			data.recycle();
		}
		return ret;
	}

	@Override
	public Bundle getDownloadInfo() throws RemoteException {
		Bundle ret = null;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWebService");
			mRemote.transact(10, data, reply, 0);
			reply.readException();
			// A 0 flag means the service returned null and no Bundle follows; otherwise CREATOR
			// rebuilds the Bundle from the rest of the reply.
			if (0 != reply.readInt()) {
				ret = Bundle.CREATOR.createFromParcel(reply);
			}
		} 
		finally {
			reply.recycle();
			data.recycle();
		}
		return ret;
	}

	/**
	 * Returns the same descriptor string that every method writes as its interface token.
	 */
	public String getInterfaceDescriptor() {
		return "cn.sybedor.android.service.aidl.IWebService";
	}

	@Override
	public Bundle getUploadInfo() throws RemoteException {
		Bundle ret = null;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWebService");
			mRemote.transact(11, data, reply, 0);
			reply.readException();
			if (0 != reply.readInt()) {
				ret = Bundle.CREATOR.createFromParcel(reply);
			}
		} 
		finally {
			reply.recycle();
			data.recycle();
		}
		return ret;
	}

	@Override
	public boolean isRunning() {
		boolean ret = false;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWebService");
			mRemote.transact(8, data, reply, 0);
			reply.readException();
			// Any non-zero int counts as true, matching the 1 or 0 the stub writes.
			ret = (0 != reply.readInt());
		} 
		catch (RemoteException e) {
			throw sneakyThrow(e);
		}
		finally {
			reply.recycle();
			data.recycle();
		}
		return ret;
	}

	@Override
	public void registerCallBack(ITransCallBack callBack) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWebService");
			// A null callback is written as a null binder rather than dereferenced.
			data.writeStrongBinder((null != callBack)
					? callBack.asBinder()
					: null);
			mRemote.transact(1, data, reply, 0);
			reply.readException();
		} 
		finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void send(List message) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWebService");
			// Each element is written as a String and read back in the same order by
			// createStringArrayList on the stub side.
			data.writeStringList(message);
			mRemote.transact(12, data, reply, 0);
			reply.readException();
		} 
		finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setDownloadDir(String downloadDir) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWebService");
			// A null directory is written as a null string and arrives at the stub as null.
			data.writeString(downloadDir);
			mRemote.transact(13, data, reply, 0);
			reply.readException();
		} 
		finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setTimeOut(long timeout) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWebService");
			data.writeLong(timeout);
			mRemote.transact(5, data, reply, 0);
			reply.readException();
		} 
		finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean startService() throws RemoteException {
		boolean ret = false;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWebService");
			mRemote.transact(3, data, reply, 0);
			reply.readException();
			ret = (0 != reply.readInt());
		} 
		finally {
			reply.recycle();
			data.recycle();
		}
		return ret;
	}

	@Override
	public void stopService() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWebService");
			mRemote.transact(4, data, reply, 0);
			reply.readException();
		} 
		finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void unregisterCallBack(ITransCallBack callBack) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWebService");
			data.writeStrongBinder((null != callBack)
					? callBack.asBinder()
					: null);
			mRemote.transact(2, data, reply, 0);
			reply.readException();
		} 
		finally {
			reply.recycle();
			data.recycle();
		}
	}

	// Rethrows a checked exception unchecked, for methods that don't declare RemoteException.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at runtime, so the original exception object is
		// thrown as is, whether it is checked or not.
		throw (T) thrown;
	}
}
