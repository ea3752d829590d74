/*
 * Delivers done to a callback in another process as a one-way transaction, so the sender does not
 * wait for the Result to be handled. The Result is written as a presence flag followed by its own
 * fields, which is the layout ICallback.Stub decodes.
 */
package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ICallbackProxy implements ICallback {
    private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.ICallback";

    /**
     * Duplicates ICallback.Stub.TRANSACTION_done and must keep the same value.
     */
    private static final int TRANSACTION_done = IBinder.FIRST_CALL_TRANSACTION;

    private IBinder mRemote;

    ICallbackProxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }

    public void done(Result result) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Writes flag 1 followed by the Result's fields, or flag 0 alone for null.
            if (result != null) {
                _data.writeInt(1);
                result.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(TRANSACTION_done, _data, null,
                    IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }
}
