/*
 * Defines a callback that reports an expired token or a failed authorization, and the Binder
 * plumbing for both sides. A receiver subclasses Stub and implements the two methods; a sender
 * wraps the receiver's IBinder with asInterface and calls through Proxy. Proxy and onTransact must
 * agree on the descriptor and on codes 1 and 2. Both calls are one-way, so the sender never waits
 * and no reply or exception comes back.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthExpiredListener extends IInterface {

    /**
     * 授权过期回调.
     * 该回调可能在非主线程被调用
     * @param oauthToken 发生授权过期时的oauth 令牌.
     * @throws RemoteException
     */
    public void onAuthExpired(String oauthToken) throws RemoteException;

    /**
     * 授权失败回调.
     * 该回调可能在非主线程被调用
     * @param account 发生授权失败时的用户账号.
     * @throws RemoteException
     */
    public void onAuthFailed(String account) throws RemoteException;

    public static abstract class Stub extends Binder implements
            IAuthExpiredListener {
        private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IAuthExpiredListener";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAuthExpiredListener interface,
         * generating a proxy if needed.
         */
        public static IAuthExpiredListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the binder yields the local Stub, which is returned directly;
            // otherwise a Proxy marshals each call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAuthExpiredListener))) {
                return (IAuthExpiredListener) iin;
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
            // Answers the framework's descriptor query with this interface's name.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case 1: {
                // Rejects a parcel whose interface token does not match DESCRIPTOR before any
                // argument is read.
                data.enforceInterface(DESCRIPTOR);
                String account = data.readString();
                // The string read here is the one Proxy wrote as oauthToken; nothing goes into
                // reply because the call is one-way.
                this.onAuthExpired(account);
                return true;
            }

            case 2: {
                data.enforceInterface(DESCRIPTOR);
                String account = data.readString();
                this.onAuthFailed(account);
                return true;
            }

            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAuthExpiredListener {
            private IBinder mRemote;

            /* package */ Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return "cn.sybedor.android.service.aidl.IAuthExpiredListener";
            }

            @Override
            public void onAuthExpired(String oauthToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.sybedor.android.service.aidl.IAuthExpiredListener");
                    data.writeString(oauthToken);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting, so an
                    // exception thrown in the receiver's onAuthExpired never reaches this caller.
                    mRemote.transact(1, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onAuthFailed(String account) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("cn.sybedor.android.service.aidl.IAuthExpiredListener");
                    data.writeString(account);
                    mRemote.transact(2, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the pooled parcel even when transact throws.
                    data.recycle();
                }
            }

        }
    }
}
