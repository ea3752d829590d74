/*
 * Declares three notifications that each carry a WeixinResult, along with the Stub that receives
 * them through Binder. A sender gets an IWeixinCallback from an IBinder with Stub.asInterface,
 * which yields the local object within the same process and an IWeixinCallbackProxy otherwise.
 * Stub.onTransact reads an optional WeixinResult and dispatches on codes 1 to 3, which must match
 * the codes the proxy sends.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWeixinCallback extends IInterface {
	void onTransport(WeixinResult data) throws RemoteException;
	void onComplete(WeixinResult data) throws RemoteException;
	void onError(WeixinResult data) throws RemoteException;

	public static abstract class Stub extends Binder implements IWeixinCallback {
		private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IWeixinCallback";
	
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
	
		public static IWeixinCallback asInterface(IBinder obj) {
			if(null == obj) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((null != iin) && (iin instanceof IWeixinCallback)) {
				return (IWeixinCallback) iin;
			}
			return new IWeixinCallbackProxy(obj);
		}
	
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case 2: {
					data.enforceInterface(DESCRIPTOR);
					WeixinResult _arg0;
					// A leading int of 0 stands for a null result; any other value means a
					// flattened WeixinResult follows for CREATOR to rebuild.
					if ((0 != data.readInt())) {
						_arg0 = (WeixinResult) WeixinResult.CREATOR.createFromParcel(data);
					}
					else {
						_arg0 = null;
					}
					// No reply is written, because the proxy sends these calls one-way with no
					// reply parcel.
					this.onComplete(_arg0);
					return true;
				}
			
				case 3: {
					data.enforceInterface(DESCRIPTOR);
					WeixinResult _arg0;
					if ((0 != data.readInt())) {
						_arg0 = (WeixinResult) WeixinResult.CREATOR.createFromParcel(data);
					}
					else {
						_arg0 = null;
					}
					this.onError(_arg0);
					return true;
				}
			
				case 1: {
					data.enforceInterface(DESCRIPTOR);
					WeixinResult _arg0;
					if ((0 != data.readInt())) {
						_arg0 = (WeixinResult) WeixinResult.CREATOR.createFromParcel(data);
					}
					else {
						_arg0 = null;
					}
					this.onTransport(_arg0);
					return true;
				}
			
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

	}
}
