package cn.sybedor.android.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Binder;

/**
 * The registry of the service binders, by interface descriptor.
 */
public interface IServiceManager extends IInterface {
    IBinder getService(String name) throws RemoteException;

    void addService(String name, IBinder binder) throws RemoteException;

    /** Binder base of the service implementation, with the proxy for remote binders. */
    public static abstract class Stub extends android.os.Binder implements IServiceManager {
        private static final String DESCRIPTOR = "cn.sybedor.android.service.IServiceManager";
        static final int TRANSACTION_getService = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_addService = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts a binder to IServiceManager, wrapping a remote one in a proxy. */
        public static IServiceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IServiceManager) {
                return (IServiceManager) iin;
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
            case TRANSACTION_getService: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                IBinder _result = this.getService(_arg0);
                reply.writeNoException();
                reply.writeStrongBinder(_result);
                return true;
            }
            case TRANSACTION_addService: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                IBinder _arg1 = data.readStrongBinder();
                this.addService(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IServiceManager {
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
            public IBinder getService(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    mRemote.transact(TRANSACTION_getService, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void addService(String name, IBinder binder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeStrongBinder(binder);
                    mRemote.transact(TRANSACTION_addService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
