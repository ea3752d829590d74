/*
 * Defines the Binder contract for a thumbnail service and both of its sides: Stub, which the
 * service extends to receive calls, and Proxy, which a client gets from asInterface to send them.
 * Each Proxy method writes the interface token and then its arguments into a Parcel and calls
 * transact with a fixed code. Stub.onTransact reads the same fields in the same order and
 * dispatches to the abstract method. Codes 1, 2, 3 and 5 are sent one-way with no reply, so the
 * caller learns nothing of their outcome; only fetchThumb, code 4, waits for a result and reads it
 * back.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IThumbService extends IInterface {
	void configCacheSize(boolean enable, long maxCacheSize, int maxFileCount) throws RemoteException;

	void configDefaultThumbSize(int width, int height) throws RemoteException;

	void configNetwork(int type, int maxInDB) throws RemoteException;

	/**
	 * isWeb works as an output array: only its length is sent, and the values the service sets are
	 * copied back into the caller's array.
	 */
	String fetchThumb(String id, String fullPath, String spacePath, int width, int height,
			boolean[] isWeb) throws RemoteException;

	void loadThumb(String id, String fullPath, String spacePath, int width, int height,
			Bundle fetchOp, ICallback cb) throws RemoteException;

	public static abstract class Stub extends Binder implements
			IThumbService {
		/**
		 * The Proxy writes this same text as a literal interface token, so changing one without
		 * the other makes enforceInterface reject every call.
		 */
		private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IThumbService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * In the service's own process, queryLocalInterface returns the Stub itself, so calls
		 * become direct Java calls with no parceling; otherwise the binder is wrapped in a Proxy.
		 * A null binder yields null.
		 */
		public static IThumbService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin == null || !(iin instanceof IThumbService)) {
				return new Proxy(obj);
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
				// The boolean travels as an int: any nonzero value is true, which matches the
				// proxy writing 1 or 0.
				if (data.readInt() != 0) {
					enable = true;
				} else {
					enable = false;
				}
				// Java evaluates arguments left to right, so readLong runs before readInt and
				// matches the proxy's order of cache size, then file count.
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
				// Only the array length crosses; -1 stands for a null array.
				isWebLength = data.readInt();
				// The service gets a fresh array of that length, for example length 2 gives
				// {false, false], and whatever it sets there is written back after the result.
				isWeb = isWebLength >= 0 ? new boolean[isWebLength] : null;
				result = fetchThumb(id, fullPath, spacePath, width, height, isWeb);
				// The status has to come before the result because the proxy calls readException
				// before it reads the string.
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
				// A 0 or 1 flag says whether a Bundle follows, so a null fetchOp arrives as null.
				if (data.readInt() != 0) {
					fetchOp = Bundle.CREATOR
							.createFromParcel(data);
				} else {
					fetchOp = null;
				}
				loadThumb(id, fullPath, spacePath, width, height, fetchOp, ICallback.Stub
						.asInterface(data.readStrongBinder()));
				return true;
			// Answers a descriptor query with the name alone, without enforceInterface.
			case 1598968902:
				reply.writeString(DESCRIPTOR);
				return true;
			default:
				// Codes not handled here fall through to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IThumbService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public void configCacheSize(boolean enable, long maxCacheSize,
					int maxFileCount) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IThumbService");
					_data.writeInt(enable ? 1 : 0);
					_data.writeLong(maxCacheSize);
					_data.writeInt(maxFileCount);
					// Flag 1 is IBinder.FLAG_ONEWAY, so transact returns without waiting, no reply
					// parcel is used, and exceptions thrown by the service never reach this
					// caller.
					this.mRemote.transact(1, _data, null, 1);
				} finally {
					_data.recycle();
				}
			}

			public void configDefaultThumbSize(int width, int height)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IThumbService");
					_data.writeInt(width);
					_data.writeInt(height);
					this.mRemote.transact(2, _data, null, 1);
				} finally {
					_data.recycle();
				}
			}

			public void configNetwork(int type, int maxInDB) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IThumbService");
					_data.writeInt(type);
					_data.writeInt(maxInDB);
					this.mRemote.transact(3, _data, null, 1);
				} finally {
					_data.recycle();
				}
			}

			public String fetchThumb(String id, String fullPath, String spacePath,
					int width, int height, boolean[] isWeb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IThumbService");
					_data.writeString(id);
					_data.writeString(fullPath);
					_data.writeString(spacePath);
					_data.writeInt(width);
					_data.writeInt(height);
					if (isWeb == null) {
						// -1 marks a null array, and the stub turns it back into null through its
						// >= 0 check.
						_data.writeInt(-1);
					} else {
						_data.writeInt(isWeb.length);
					}
					this.mRemote.transact(4, _data, _reply, 0);
					_reply.readException();
					String _result = _reply.readString();
					// The returned values are copied in place into the caller's isWeb array, which
					// is how the out values reach the client.
					_reply.readBooleanArray(isWeb);
					return _result;
				} finally {
					// Both parcels go back to the pool in finally, even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			public String getInterfaceDescriptor() {
				return "cn.sybedor.android.service.aidl.IThumbService";
			}

			public void loadThumb(String id, String fullPath, String spacePath,
					int width, int height, Bundle fetchOp, ICallback cb)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.sybedor.android.service.aidl.IThumbService");
					_data.writeString(id);
					_data.writeString(fullPath);
					_data.writeString(spacePath);
					_data.writeInt(width);
					_data.writeInt(height);
					if (fetchOp != null) {
						_data.writeInt(1);
						fetchOp.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					this.mRemote.transact(5, _data, null, 1);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
