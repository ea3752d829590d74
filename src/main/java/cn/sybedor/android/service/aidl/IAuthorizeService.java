/*
 * Declares the binder interface of an authorization service and both of its sides: Stub, which a
 * service subclasses to receive calls, and Proxy, which asInterface hands to a client to send
 * them. Each method has its own transaction code: 1 getLoginedAccount, 2 requestAuthorize, 3
 * authorizeToken and 4 getSyncLogoutPackages. For each code, Proxy and onTransact must write and
 * read the same arguments in the same order. Codes 1, 2 and 4 wait for a reply carrying an
 * exception status, and code 4 also returns the package array. Code 3 is one-way.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 该服务可被绑定以进行授权与页面相关的操作.
 *
 */
public interface IAuthorizeService extends IInterface {
    /**
     * 该请求将从服务器获取一次绑定用户. 调用时需要传入一个必需实现
     * {@link ICallback}接口的回调.该回调必需在调用后有效保存或触发.
     * @param cb 应用服务返回调用结果，若该值为空，则该次调用将无返回。
     * @throws RemoteException
     */
    public void getLoginedAccount(ICallback cb) throws RemoteException;

    /**
     * 该接口提供接入用户一个授权界面，若用户已授权，则可尝试获取
     * {@link #getLoginedAccount(ICallback)}一次；若用户授权失败或取消，则不会返回任何调
     * 用回调。
     * @param cb 应用服务返回调用结果，若该值为空，则该次调用将无返回。
     * @throws RemoteException
     */
    public void requestAuthorize(ICallback cb) throws RemoteException;

    /**
     * 该接口用于通知注册的授权服务有新的授权完成，可传入令牌或用户信息字符串作为参数，
     * 若接收客户端不能理解的参数，该调用将无响应。
     * @param packageName 接收该消息的包名
     * @param token 令牌或用户信息字符串，该字符串会被传入监听上述令牌授权监听的授权服务。
     * @param cb 应用服务返回调用结果，若该值为空，则该次调用将无返回。
     * @throws RemoteException
     */
    public void authorizeToken(String packageName, String token, ICallback cb)
            throws RemoteException;

    /**
     * 该接口用于获取注册了退出登录监听的应用服务
     * @return 注册了退出登录监听的应用包名数组
     * @throws RemoteException
     */
    public String[] getSyncLogoutPackages() throws RemoteException;

    public static abstract class Stub extends Binder implements
            IAuthorizeService {
        private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IAuthorizeService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAuthorizeService interface, generating a
         * proxy if needed.
         */
        public static IAuthorizeService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A caller in the same process gets the local Stub directly; a remote binder is
            // wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAuthorizeService))) {
                return (IAuthorizeService) iin;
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
                // Answers the framework's descriptor query with this interface's name.
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case 1: {
                data.enforceInterface(DESCRIPTOR);
                // A null callback crosses as a null binder, and asInterface turns it back into
                // null, so getLoginedAccount may receive null here.
                ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
                this.getLoginedAccount(cb);
                // Writes the no-exception status that the proxy's readException consumes; nothing
                // else goes into this reply.
                reply.writeNoException();
                return true;
            }

            case 3: {
                data.enforceInterface(DESCRIPTOR);
                String packageName = data.readString();
                String token = data.readString();
                ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
                // No reply is written because the proxy sends code 3 one-way with a null reply
                // parcel.
                this.authorizeToken(packageName, token, cb);
                return true;
            }

            case 4: {
                data.enforceInterface(DESCRIPTOR);
                // The reply holds the status first and the array second, and the proxy reads them
                // in that order; swapping these writes would break its unmarshalling.
                String[] packages = this.getSyncLogoutPackages();
                reply.writeNoException();
                reply.writeStringArray(packages);
                return true;
            }

            case 2: {
                data.enforceInterface(DESCRIPTOR);
                ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
                this.requestAuthorize(cb);
                reply.writeNoException();
                return true;
            }

            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAuthorizeService {
            private IBinder mRemote;

            /* package */Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void authorizeToken(String packageName, String token, ICallback cb)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.sybedor.android.service.aidl.IAuthorizeService");
                    data.writeString(packageName);
                    data.writeString(token);
                    // The callback travels as its binder so the service can call back into this
                    // process; a null callback stays null.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    // transact returns at once, so a failure inside the service's authorizeToken
                    // is never reported to this caller.
                    mRemote.transact(3, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "cn.sybedor.android.service.aidl.IAuthorizeService";
            }

            @Override
            public void getLoginedAccount(ICallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.sybedor.android.service.aidl.IAuthorizeService");
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    // Flag 0 blocks until the service's onTransact returns; readException then
                    // rethrows any failure that the service recorded in the reply.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String[] getSyncLogoutPackages() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.sybedor.android.service.aidl.IAuthorizeService");
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    // The array is read before the finally block recycles reply; a null array
                    // written by the service comes back as null.
                    return reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestAuthorize(ICallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.sybedor.android.service.aidl.IAuthorizeService");
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    // The reply carries only the exception status, so any authorization result has
                    // to come through cb.
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so neither is lost when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
