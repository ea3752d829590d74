package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/* package */class IAuthorizeService$Stub$Proxy implements IAuthorizeService {
    private IBinder mRemote;

    /* package */IAuthorizeService$Stub$Proxy(IBinder remote) {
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
            // A null callback goes over as a null binder.
            data.writeStrongBinder(cb != null ? cb.asBinder() : null);
            // The only one-way call here, with no reply parcel, so exceptions in the service never
            // reach the caller.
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
            // Blocks until the service has handled code 1. readException rethrows any exception
            // the service wrote.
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
            // Gives null when the service wrote a null array.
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
            mRemote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

}
