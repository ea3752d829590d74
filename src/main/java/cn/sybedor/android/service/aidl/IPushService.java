package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Binder;

/**
 * A push channel of the service: whether it may use only Wi-Fi.
 */
public interface IPushService extends IInterface {
    void setOnlyUseWifi(boolean onlyWifi) throws RemoteException;

    boolean isOnlyUseWifi() throws RemoteException;

    /** Binder base of the service implementation, with the proxy for remote binders. */
    public static abstract class Stub extends android.os.Binder implements IPushService {
        private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IPushService";
        static final int TRANSACTION_setOnlyUseWifi = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_isOnlyUseWifi = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts a binder to IPushService, wrapping a remote one in a proxy. */
        public static IPushService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPushService) {
                return (IPushService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_setOnlyUseWifi: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = (0 != data.readInt());
                this.setOnlyUseWifi(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isOnlyUseWifi: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.isOnlyUseWifi();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPushService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setOnlyUseWifi(boolean onlyWifi) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(onlyWifi ? 1 : 0);
                    mRemote.transact(TRANSACTION_setOnlyUseWifi, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isOnlyUseWifi() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isOnlyUseWifi, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
