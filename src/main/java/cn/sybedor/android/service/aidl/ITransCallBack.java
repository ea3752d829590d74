package cn.sybedor.android.service.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told each transfer event of the web server (its id, name and data in the bundle).
 */
public interface ITransCallBack extends IInterface {
    void onEvent(Bundle data) throws RemoteException;

    /** Binder base of ITransCallBack services, with the proxy for remote binders. */
    public static abstract class Stub extends android.os.Binder implements ITransCallBack {
        private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.ITransCallBack";
        static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts a binder to ITransCallBack, wrapping a remote one in a proxy. */
        public static ITransCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITransCallBack) {
                return (ITransCallBack) iin;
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
            case TRANSACTION_onEvent: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                this.onEvent(_arg0);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITransCallBack {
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
            public void onEvent(Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
