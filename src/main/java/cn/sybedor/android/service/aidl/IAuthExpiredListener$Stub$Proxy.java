package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/* package */class IAuthExpiredListener$Stub$Proxy implements IAuthExpiredListener {
    private IBinder mRemote;

    /* package */ IAuthExpiredListener$Stub$Proxy(IBinder remote) {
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
            // A one-way call with no reply parcel returns without waiting. Codes 1 and 2 must
            // match the cases in the stub's onTransact.
            mRemote.transact(1, data, null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            // Recycled in finally so the pooled parcel goes back even when transact throws.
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
            data.recycle();
        }
    }

}
