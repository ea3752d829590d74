package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told the progress of a long file operation.
 */
public interface IProgressListener extends IInterface {
    void onProgress(long current, long total) throws RemoteException;

    /** Binder base of IProgressListener services, with the proxy for remote binders. */
    public static abstract class Stub extends android.os.Binder implements IProgressListener {
        private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IProgressListener";
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts a binder to IProgressListener, wrapping a remote one in a proxy. */
        public static IProgressListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IProgressListener) {
                return (IProgressListener) iin;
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
            case TRANSACTION_onProgress: {
                data.enforceInterface(DESCRIPTOR);
                long _arg0 = data.readLong();
                long _arg1 = data.readLong();
                this.onProgress(_arg0, _arg1);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IProgressListener {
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
            public void onProgress(long current, long total) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(current);
                    _data.writeLong(total);
                    mRemote.transact(TRANSACTION_onProgress, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
