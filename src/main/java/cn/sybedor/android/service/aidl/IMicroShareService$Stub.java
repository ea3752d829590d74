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
public abstract class IMicroShareService$Stub extends Binder implements IMicroShareService{
	static private final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IMicroShareService";
	/**
	 * The codes are offsets from FIRST_CALL_TRANSACTION and are shared with the proxy. Renumbering
	 * them breaks any client built against the old values.
	 */
	static final int TRANSACTION_createArticle = FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_getImageStub = FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_uploadImage = FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_publishArticle = FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_deleteArticle = FIRST_CALL_TRANSACTION + 4;
	static final int TRANSACTION_getArticles = FIRST_CALL_TRANSACTION + 5;
	static final int TRANSACTION_getArticle = FIRST_CALL_TRANSACTION + 6;
	
	public IMicroShareService$Stub() {
		// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface can
		// hand it back directly in the same process.
		this.attachInterface(this, DESCRIPTOR);
	}
	
	static public IMicroShareService asInterface(IBinder obj) {
		// A null binder gives null, not a proxy.
		if (obj == null) {
			return null;
		}
		
		IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
		// In the same process the local object is returned and nothing is parceled. Any other
		// binder is wrapped in a proxy.
		if (iface!=null && iface instanceof IMicroShareService) {
			return (IMicroShareService)iface;
		}
		
		return new IMicroShareService$Stub$Proxy(obj);
	}
	
	@Override
	public IBinder asBinder() {
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			// Answers a descriptor query without enforceInterface, because the caller is asking
			// which interface this is.
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_createArticle: {
			// Throws SecurityException if the token written by the proxy is not this descriptor.
			data.enforceInterface(DESCRIPTOR);
			
			String title = data.readString();
			String content = data.readString();
			String category = data.readString();
			String user = data.readString();
			String ip = data.readString();
			
			int ret = createArticle(title, content, category, user, ip, ICallback.Stub.asInterface(data.readStrongBinder()));
			// The zero status header must come before the result, because the proxy's
			// readException consumes it first.
			reply.writeNoException();
			reply.writeInt(ret);
			return true;
		}
		case TRANSACTION_getImageStub: {
			data.enforceInterface(DESCRIPTOR);
			
			String storepath = data.readString();
			int storetype = data.readInt();
			String code1 = data.readString();
			int ret = getImageStub(storepath, storetype, code1, ICallback.Stub.asInterface(data.readStrongBinder()));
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
			
			String code1 = data.readString();
			int weibo = data.readInt();
			int ret = publishArticle(code1, weibo, ICallback.Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			reply.writeInt(ret);
			return true;
		}
		case TRANSACTION_deleteArticle: {
			data.enforceInterface(DESCRIPTOR);
			
			String code1 = data.readString();
			int deletetype = data.readInt();
			int ret = deleteArticle(code1, deletetype, ICallback.Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			reply.writeInt(ret);
			return true;
		}
		case TRANSACTION_getArticles: {
			data.enforceInterface(DESCRIPTOR);

			String code1 = data.readString();
			int userweight = data.readInt();
			int siteweight = data.readInt();
			int ret = getArticles(code1, userweight, siteweight, ICallback.Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			reply.writeInt(ret);
			return true;
		}
		case TRANSACTION_getArticle: {
			data.enforceInterface(DESCRIPTOR);

			String code1 = data.readString();
			int urlTyper = data.readInt();
			int ret = getArticle(code1, urlTyper, ICallback.Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			reply.writeInt(ret);
			return true;
		}
		}
		// Codes not listed here go to Binder, which handles its own system transactions.
		return super.onTransact(code, data, reply, flags);
	}
}
