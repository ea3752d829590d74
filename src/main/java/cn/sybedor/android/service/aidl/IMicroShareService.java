/*
 * Defines a binder contract of seven calls about articles and images and supplies both ends of the
 * IPC. Each call takes strings or ints plus an ICallback and returns an int. A service subclasses
 * Stub and implements the seven methods, and onTransact unpacks each incoming Parcel in a fixed
 * slot order before calling them. Clients pass the IBinder they receive to Stub.asInterface, which
 * returns the local Stub when both sides share a process and a Proxy otherwise. The Proxy writes
 * the same slots in the same order, sends them under the matching transaction code and reads back
 * the int.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback crosses as a binder object, not a copy, so calls made on it by the service are
 * routed back to the client's object; the meaning of each int result is left to the implementing
 * service.
 */
public interface IMicroShareService extends IInterface{
	public int createArticle(String title, String content, String category, String user, String ip, ICallback callback)  throws RemoteException;
	public int getImageStub(String storepath, int storetype, String code, ICallback callback) throws RemoteException;
	public int uploadImage(String storpath, String imgpath, String title, String content, String category, ICallback callback) throws RemoteException;
	public int publishArticle(String code, int weibo, ICallback callback) throws RemoteException;
	public int deleteArticle(String code, int deletetype, ICallback callback) throws RemoteException;
	public int getArticles(String ids, int userweight, int siteweight, ICallback callback) throws RemoteException;
	public int getArticle(String code, int urltype, ICallback callback) throws RemoteException;

	public static abstract class Stub extends Binder implements IMicroShareService{
		/**
		 * Interface token: attachInterface registers it, enforceInterface checks it on every
		 * incoming call, and the Proxy writes the same literal, so all three must stay identical
		 * or calls are rejected.
		 */
		static private final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IMicroShareService";
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, from createArticle at +0 to getArticle at
		 * +6; renumbering is only safe when client and service are rebuilt together.
		 */
		static final int TRANSACTION_createArticle = FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getImageStub = FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_uploadImage = FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_publishArticle = FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_deleteArticle = FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getArticles = FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getArticle = FIRST_CALL_TRANSACTION + 6;
	
		public Stub() {
			// attachInterface stores this object under DESCRIPTOR so that queryLocalInterface on
			// the same binder returns it, which lets asInterface skip the Proxy within one
			// process.
			this.attachInterface(this, DESCRIPTOR);
		}
	
		static public IMicroShareService asInterface(IBinder obj) {
			if (obj == null) {
				// A null binder yields null rather than a Proxy wrapped around null.
				return null;
			}
		
			// Non-null only when obj is a Stub living in this process; for a remote binder the
			// query returns null and a Proxy is built instead.
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if (iface!=null && iface instanceof IMicroShareService) {
				return (IMicroShareService)iface;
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
			// INTERFACE_TRANSACTION is the platform's descriptor query; answering with DESCRIPTOR
			// lets a caller check what this binder implements.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_createArticle: {
				// enforceInterface reads the token the Proxy wrote first and throws if it differs;
				// consuming it also positions the following reads at the first argument.
				data.enforceInterface(DESCRIPTOR);
			
				String title = data.readString();
				String content = data.readString();
				String category = data.readString();
				String user = data.readString();
				String ip = data.readString();
			
				// The callback is read last because the Proxy writes it last; a null binder
				// becomes a null ICallback, so createArticle receives null when the client passed
				// none.
				int ret = createArticle(title, content, category, user, ip, ICallback.Stub.asInterface(data.readStrongBinder()));
				// The header must precede the result: the Proxy calls readException before
				// readInt, so without it the Proxy would read the result as the exception header.
				reply.writeNoException();
				reply.writeInt(ret);
				return true;
			}
			case TRANSACTION_getImageStub: {
				data.enforceInterface(DESCRIPTOR);
			
				String storepath = data.readString();
				int storetype = data.readInt();
				// The slots are string, int, string, matching the Proxy's writeString, writeInt,
				// writeString sequence; reading them with other types would misalign every later
				// slot.
				String articleCode = data.readString();
				int ret = getImageStub(storepath, storetype, articleCode, ICallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(ret);
				return true;
			}
			case TRANSACTION_uploadImage: {
				data.enforceInterface(DESCRIPTOR);
			
				String storepath = data.readString();
				String imgpath = data.readString();
				String title = data.readString();
				String content = data.readString();
				String category = data.readString();				
				int ret = uploadImage(storepath, imgpath, title, content, category, ICallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(ret);
				return true;
			}
			case TRANSACTION_publishArticle: {
				data.enforceInterface(DESCRIPTOR);
			
				String articleCode = data.readString();
				int weibo = data.readInt();
				int ret = publishArticle(articleCode, weibo, ICallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(ret);
				return true;
			}
			case TRANSACTION_deleteArticle: {
				data.enforceInterface(DESCRIPTOR);
			
				String articleCode = data.readString();
				int deletetype = data.readInt();
				int ret = deleteArticle(articleCode, deletetype, ICallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(ret);
				return true;
			}
			case TRANSACTION_getArticles: {
				data.enforceInterface(DESCRIPTOR);

				String ids = data.readString();
				int userweight = data.readInt();
				int siteweight = data.readInt();
				int ret = getArticles(ids, userweight, siteweight, ICallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(ret);
				return true;
			}
			case TRANSACTION_getArticle: {
				data.enforceInterface(DESCRIPTOR);

				String articleCode = data.readString();
				int urlType = data.readInt();
				int ret = getArticle(articleCode, urlType, ICallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(ret);
				return true;
			}
			}
			// Unknown codes go to Binder.onTransact, which handles the platform's built-in codes
			// and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMicroShareService {
			/**
			 * The binder handed to asInterface; asBinder returns it so the Proxy can be passed on
			 * or wrapped again.
			 */
			private IBinder mRemote;
	
			Proxy(IBinder remote) {
				mRemote = remote;
			}
	
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
	
			/**
			 * Repeats DESCRIPTOR as a literal, so a descriptor change must be made here, in
			 * DESCRIPTOR and in every writeInterfaceToken call.
			 */
			public String getInterfaceDescriptor() {
				return "cn.sybedor.android.service.aidl.IMicroShareService";
			}
	
			@Override
			public int createArticle(String title, String content, String category, String user, String ip, ICallback callback) throws RemoteException {
				// The write order (title, content, category, user, ip, callback) must match the read order
				// in IMicroShareService.Stub. Parcels carry no field names, so swapping two writes
				// silently shifts the values.
				Parcel data = Parcel.obtain();
				// Both parcels come from the platform pool; the finally block returns them even
				// when transact or readException throws.
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMicroShareService");
					data.writeString(title);
					data.writeString(content);
					data.writeString(category);
					data.writeString(user);
					data.writeString(ip);
					// A null callback is sent as a null binder, which the Stub turns back into a
					// null ICallback.
					data.writeStrongBinder(callback!=null?callback.asBinder():null);
			
					// Flags 0 make this a blocking two-way call: the thread waits until onTransact
					// has run the service method and filled reply.
					mRemote.transact(Stub.TRANSACTION_createArticle, data, reply, 0);
					// Rethrows a failure reported by the service before the int is read, consuming
					// the header that writeNoException wrote.
					reply.readException();
			
					// The int is read before finally recycles reply, so the returned value is
					// unaffected by the recycle.
					return reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getArticle(String code, int urltype, ICallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMicroShareService");
					data.writeString(code);
					// Order code, urltype, callback matches the getArticle case in onTransact.
					data.writeInt(urltype);
					data.writeStrongBinder(callback!=null?callback.asBinder():null);
			
					mRemote.transact(Stub.TRANSACTION_getArticle, data, reply, 0);
					reply.readException();
			
					return reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getArticles(String name, int skip, int count, ICallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMicroShareService");
					// One string, then two ints, then the binder. The stub reads these slots as ids,
					// userweight and siteweight, so only position links the two sides, not name.
					data.writeString(name);
					data.writeInt(skip);
					data.writeInt(count);
					data.writeStrongBinder(callback!=null?callback.asBinder():null);
			
					mRemote.transact(Stub.TRANSACTION_getArticles, data, reply, 0);
					reply.readException();
			
					return reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getImageStub(String storepath, int storetype, String code, ICallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMicroShareService");
					data.writeString(storepath);
					// Mixed slot types here: storetype is the int between the two strings,
					// mirroring the getImageStub case in onTransact.
					data.writeInt(storetype);
					data.writeString(code);
					data.writeStrongBinder(callback!=null?callback.asBinder():null);
			
					mRemote.transact(Stub.TRANSACTION_getImageStub, data, reply, 0);
					reply.readException();
			
					return reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int publishArticle(String code, int weibo, ICallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMicroShareService");
					data.writeString(code);
					data.writeInt(weibo);
					data.writeStrongBinder(callback!=null?callback.asBinder():null);
			
					mRemote.transact(Stub.TRANSACTION_publishArticle, data, reply, 0);
					reply.readException();
			
					return reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int uploadImage(String storpath, String imgpath, String title, String content, String category, ICallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMicroShareService");
					// Five strings in a row, so swapping two of them would go unnoticed at
					// runtime; keep storpath, imgpath, title, content, category in the order
					// onTransact reads them.
					data.writeString(storpath);
					data.writeString(imgpath);
					data.writeString(title);
					data.writeString(content);
					data.writeString(category);
					data.writeStrongBinder(callback!=null?callback.asBinder():null);
			
					mRemote.transact(Stub.TRANSACTION_uploadImage, data, reply, 0);
					reply.readException();
			
					return reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int deleteArticle(String code, int deletetype, ICallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMicroShareService");
					data.writeString(code);
					// deletetype travels as an int after the code string, as the deleteArticle
					// case reads them.
					data.writeInt(deletetype);
					data.writeStrongBinder(callback!=null?callback.asBinder():null);
			
					mRemote.transact(Stub.TRANSACTION_deleteArticle, data, reply, 0);
					reply.readException();
			
					return reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
