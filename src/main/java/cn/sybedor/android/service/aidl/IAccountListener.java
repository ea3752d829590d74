package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Binder;

/**
 * Told by the account service when the current account changes or an account signs in, signs
 * out or is deleted.
 */
public interface IAccountListener extends IInterface {
    void onCurrentAccountChanged(String oldAccount, String newAccount) throws RemoteException;

    void onLogined(String account) throws RemoteException;

    void onLogout(String account) throws RemoteException;

    void onDeleteAccount(String account) throws RemoteException;

    /** Binder base of the service implementation, with the proxy for remote binders. */
    public static abstract class Stub extends android.os.Binder implements IAccountListener {
        private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IAccountListener";
        static final int TRANSACTION_onCurrentAccountChanged = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onLogined = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onLogout = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onDeleteAccount = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts a binder to IAccountListener, wrapping a remote one in a proxy. */
        public static IAccountListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAccountListener) {
                return (IAccountListener) iin;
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
            case TRANSACTION_onCurrentAccountChanged: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                this.onCurrentAccountChanged(_arg0, _arg1);
                return true;
            }
            case TRANSACTION_onLogined: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                this.onLogined(_arg0);
                return true;
            }
            case TRANSACTION_onLogout: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                this.onLogout(_arg0);
                return true;
            }
            case TRANSACTION_onDeleteAccount: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                this.onDeleteAccount(_arg0);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAccountListener {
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
            public void onCurrentAccountChanged(String oldAccount, String newAccount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(oldAccount);
                    _data.writeString(newAccount);
                    mRemote.transact(TRANSACTION_onCurrentAccountChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onLogined(String account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    mRemote.transact(TRANSACTION_onLogined, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onLogout(String account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    mRemote.transact(TRANSACTION_onLogout, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onDeleteAccount(String account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    mRemote.transact(TRANSACTION_onDeleteAccount, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
