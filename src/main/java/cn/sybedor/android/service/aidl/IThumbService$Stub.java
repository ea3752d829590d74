package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of IThumbService, which subclasses implement. Each case must read fields in the same
 * order the Proxy writes them.
 */
public abstract class IThumbService$Stub extends Binder implements
		IThumbService {
	private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IThumbService";

	public IThumbService$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IThumbService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		// A caller in the same process gets the local object directly. Any other binder is wrapped
		// in a Proxy that marshals each call.
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin == null || !(iin instanceof IThumbService)) {
			return new IThumbService$Stub$Proxy(obj);
		}
		return (IThumbService) iin;
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean enable;
		String id;
		String fullPath;
		String spacePath;
		int width;
		int height;
		int isWebLength;
		boolean[] isWeb;
		String result;
		Bundle fetchOp;
		switch (code) {
		case 1:
			data.enforceInterface(DESCRIPTOR);
			if (data.readInt() != 0) {
				enable = true;
			} else {
				enable = false;
			}
			// Java evaluates arguments left to right, so the long is read before the int, matching
			// the Proxy's write order.
			configCacheSize(enable, data.readLong(), data.readInt());
			return true;
		case 2:
			data.enforceInterface(DESCRIPTOR);
			configDefaultThumbSize(data.readInt(), data.readInt());
			return true;
		case 3:
			data.enforceInterface(DESCRIPTOR);
			configNetwork(data.readInt(), data.readInt());
			return true;
		case 4:
			data.enforceInterface(DESCRIPTOR);
			id = data.readString();
			fullPath = data.readString();
			spacePath = data.readString();
			width = data.readInt();
			height = data.readInt();
			isWebLength = data.readInt();
			// A fresh array of the sent length is handed to the implementation to fill. Its
			// contents then travel back in the reply.
			isWeb = isWebLength >= 0 ? new boolean[isWebLength] : null;
			result = fetchThumb(id, fullPath, spacePath, width, height, isWeb);
			reply.writeNoException();
			reply.writeString(result);
			reply.writeBooleanArray(isWeb);
			return true;
		case 5:
			data.enforceInterface(DESCRIPTOR);
			id = data.readString();
			fullPath = data.readString();
			spacePath = data.readString();
			width = data.readInt();
			height = data.readInt();
			if (data.readInt() != 0) {
				fetchOp = (Bundle) Bundle.CREATOR
						.createFromParcel(data);
			} else {
				fetchOp = null;
			}
			loadThumb(id, fullPath, spacePath, width, height, fetchOp, ICallback.Stub
					.asInterface(data.readStrongBinder()));
			return true;
		// Answers a descriptor query by writing the descriptor. This case skips enforceInterface
		// because no token is sent.
		case 1598968902:
			reply.writeString(DESCRIPTOR);
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}
}
