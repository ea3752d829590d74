/*
 * Declares the remote calls of a service that takes string lists, registers callbacks, holds a
 * timeout and a download directory, reports transfer info bundles and can be started or stopped,
 * along with the Stub that receives those calls through Binder. A client turns an IBinder into an
 * IWebService with Stub.asInterface. In another process it gets an IWebServiceProxy, which writes
 * the interface token and arguments into a Parcel and sends a numbered transaction.
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the service-side
 * method and writes any result back, so each case must keep the code and parcel layout the proxy
 * uses.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * getAddress, isRunning and getConCount declare no RemoteException, so a remote implementation has
 * to rethrow transport failures from them unchecked.
 */
public interface IWebService extends IInterface {
	void send(List message) throws RemoteException;
	
	void registerCallBack(ITransCallBack callBack) throws RemoteException;
	void unregisterCallBack(ITransCallBack callBack) throws RemoteException;
	
	void setTimeOut(long timeout) throws RemoteException;
	void accept(long confirmID) throws RemoteException;
	
	void setDownloadDir(String dir) throws RemoteException;
	String getDownloadDir() throws RemoteException;
	
	Bundle getDownloadInfo() throws RemoteException;
	Bundle getUploadInfo() throws RemoteException;
	
	String getAddress();
	
	boolean startService() throws RemoteException;
	void stopService() throws RemoteException;
	
	boolean isRunning();
	int getConCount();

	/**
	 * Subclassed on the service side; attachInterface in the constructor registers this object
	 * under DESCRIPTOR so that queryLocalInterface can find it within the same process.
	 */
	public static abstract class Stub extends Binder implements IWebService {
		private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IWebService";
	
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
	
		/**
		 * Returns null for a null binder, the object itself when the binder is local to this
		 * process, and otherwise a proxy that marshals every call through transact.
		 */
		public static IWebService asInterface(IBinder obj) {
			if(null == obj) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((null != iin) && (iin instanceof IWebService)) {
				return (IWebService) iin;
			}
			return new IWebServiceProxy(obj);
		}
		@Override
		public IBinder asBinder() {
			return this;
		}
	
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case 1: {
					data.enforceInterface(DESCRIPTOR);
					ITransCallBack _arg0;
					_arg0 = ITransCallBack.Stub.asInterface(data.readStrongBinder());
					this.registerCallBack(_arg0);
					reply.writeNoException();
					return true;
				}
			
				case 2: {
					data.enforceInterface(DESCRIPTOR);
					ITransCallBack _arg0;
					_arg0 = ITransCallBack.Stub.asInterface(data.readStrongBinder());
					this.unregisterCallBack(_arg0);
					reply.writeNoException();
					return true;
				}
			
				case 3: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.startService();
					reply.writeNoException();
					// Booleans travel as ints, 1 for true and 0 for false, and the proxy treats
					// any non-zero value as true.
					reply.writeInt(_result ? 1 : 0);
					return true;
				}
			
				case 4: {
					data.enforceInterface(DESCRIPTOR);
					this.stopService();
					reply.writeNoException();
					return true;
				}
			
				case 5: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0;
					_arg0 = data.readLong();
					this.setTimeOut(_arg0);
					reply.writeNoException();
					return true;
				}
			
				case 6: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0;
					_arg0 = data.readLong();
					this.accept(_arg0);
					reply.writeNoException();
					return true;
				}
			
				case 7: {
					data.enforceInterface(DESCRIPTOR);
					String _result = this.getAddress();
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
			
				case 8: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.isRunning();
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}
			
				case 9: {
					data.enforceInterface(DESCRIPTOR);
					int _result = this.getConCount();
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
			
				case 10: {
					data.enforceInterface(DESCRIPTOR);
					Bundle _result = this.getDownloadInfo();
					reply.writeNoException();
					// A leading int marks presence: 0 means the service returned null and nothing
					// follows, while 1 is followed by the flattened Bundle for the proxy to
					// rebuild.
					if ((null != _result)) {
						reply.writeInt(1);
						_result.writeToParcel(reply,
								Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					}
					else {
						reply.writeInt(0);
					}
					return true;
				}
			
				case 11: {
					data.enforceInterface(DESCRIPTOR);
					Bundle _result = this.getUploadInfo();
					reply.writeNoException();
					if ((null != _result)) {
						reply.writeInt(1);
						_result.writeToParcel(reply,
								Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					}
					else {
						reply.writeInt(0);
					}
					return true;
				}
				case 12: {
					data.enforceInterface(DESCRIPTOR);
					ArrayList<String> _arg0;
					// createStringArrayList rebuilds the list written by writeStringList, so the
					// service receives an ArrayList of strings even though send takes a raw List.
					_arg0 = data.createStringArrayList();
					this.send(_arg0);
					reply.writeNoException();
					return true;
				}
				case 13: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0;
					_arg0 = data.readString();
					this.setDownloadDir(_arg0);
					reply.writeNoException();
					return true;
				}
				case 14: {
					data.enforceInterface(DESCRIPTOR);
					String _result = this.getDownloadDir();
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
				// Replies with the descriptor alone, without calling enforceInterface first.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}
			// Codes not listed above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
