package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the binder. Each method writes its arguments into a Parcel in a fixed order,
 * sends them under the matching transaction code, and reads back one int.
 */
class IMicroShareService$Stub$Proxy implements IMicroShareService {
	private IBinder mRemote;
	
	IMicroShareService$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}
	
	@Override
	public IBinder asBinder() {
		return mRemote;
	}
	
	public String getInterfaceDescriptor() {
		return "cn.sybedor.android.service.aidl.IMicroShareService";
	}
	
	@Override
	public int createArticle(String title, String content, String category, String user, String ip, ICallback callback) throws RemoteException {
		// The write order (title, content, category, user, ip, callback) must match the read order
		// in IMicroShareService$Stub. Parcels carry no field names, so swapping two writes
		// silently shifts the values.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.sybedor.android.service.aidl.IMicroShareService");
			data.writeString(title);
			data.writeString(content);
			data.writeString(category);
			data.writeString(user);
			data.writeString(ip);
			// A null callback is still written, as a null binder, so the receiver reads the same
			// number of fields either way.
			data.writeStrongBinder(callback!=null?callback.asBinder():null);
			
			mRemote.transact(IMicroShareService$Stub.TRANSACTION_createArticle, data, reply, 0);
			// Rethrows any exception raised in the service. Without this, readInt would return the
			// status header that precedes the result instead of the result.
			reply.readException();
			
			return reply.readInt();
		}finally{
			// Both Parcels go back to the pool even when transact or readException throws.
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
			data.writeInt(urltype);
			data.writeStrongBinder(callback!=null?callback.asBinder():null);
			
			mRemote.transact(IMicroShareService$Stub.TRANSACTION_getArticle, data, reply, 0);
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
			// One string, then two ints, then the binder. The stub reads these slots as code1,
			// userweight and siteweight, so only position links the two sides, not name.
			data.writeString(name);
			data.writeInt(skip);
			data.writeInt(count);
			data.writeStrongBinder(callback!=null?callback.asBinder():null);
			
			mRemote.transact(IMicroShareService$Stub.TRANSACTION_getArticles, data, reply, 0);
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
			// Here the int sits between the two strings, matching the stub's read order:
			// storepath, storetype, code.
			data.writeInt(storetype);
			data.writeString(code);
			data.writeStrongBinder(callback!=null?callback.asBinder():null);
			
			mRemote.transact(IMicroShareService$Stub.TRANSACTION_getImageStub, data, reply, 0);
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
			
			mRemote.transact(IMicroShareService$Stub.TRANSACTION_publishArticle, data, reply, 0);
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
			data.writeString(storpath);
			data.writeString(imgpath);
			data.writeString(title);
			data.writeString(content);
			data.writeString(category);
			data.writeStrongBinder(callback!=null?callback.asBinder():null);
			
			mRemote.transact(IMicroShareService$Stub.TRANSACTION_uploadImage, data, reply, 0);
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
			data.writeInt(deletetype);
			data.writeStrongBinder(callback!=null?callback.asBinder():null);
			
			mRemote.transact(IMicroShareService$Stub.TRANSACTION_deleteArticle, data, reply, 0);
			reply.readException();
			
			return reply.readInt();
		}finally{
			reply.recycle();
			data.recycle();
		}
	}
}
