package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Binder;

/**
 * The sync of the cloud's file list: on which networks it runs and how deep it syncs.
 */
public interface IFileInfoService extends IInterface {
    void configNetwork(int pad, boolean other, boolean mobile, boolean roaming) throws RemoteException;

    void setPartSyncDepth(int targetFile, int targetShare) throws RemoteException;

    /** Binder base of the service implementation, with the proxy for remote binders. */
    public static abstract class Stub extends android.os.Binder implements IFileInfoService {
        private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IFileInfoService";
        static final int TRANSACTION_configNetwork = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setPartSyncDepth = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts a binder to IFileInfoService, wrapping a remote one in a proxy. */
        public static IFileInfoService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IFileInfoService) {
                return (IFileInfoService) iin;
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
            case TRANSACTION_configNetwork: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                boolean _arg1 = (0 != data.readInt());
                boolean _arg2 = (0 != data.readInt());
                boolean _arg3 = (0 != data.readInt());
                this.configNetwork(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setPartSyncDepth: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                this.setPartSyncDepth(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFileInfoService {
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
            public void configNetwork(int pad, boolean other, boolean mobile, boolean roaming) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pad);
                    _data.writeInt(other ? 1 : 0);
                    _data.writeInt(mobile ? 1 : 0);
                    _data.writeInt(roaming ? 1 : 0);
                    mRemote.transact(TRANSACTION_configNetwork, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPartSyncDepth(int targetFile, int targetShare) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(targetFile);
                    _data.writeInt(targetShare);
                    mRemote.transact(TRANSACTION_setPartSyncDepth, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
