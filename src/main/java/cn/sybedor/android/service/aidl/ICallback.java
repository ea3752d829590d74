/*
 * Callback through which a service reports a single Result, plus the Binder Stub that a caller
 * subclasses and passes to calls such as delete. The Stub decodes the Result from an incoming
 * transaction and calls done on itself. Stub.asInterface returns the local object within the same
 * process, or an ICallbackProxy otherwise.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface {
    void done(Result result) throws RemoteException;

    /** Binder base of callbacks handed to the services; remote binders get an ICallbackProxy. */
    public static abstract class Stub extends Binder implements ICallback {
        private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.ICallback";
        /**
         * Must keep the same value as ICallbackProxy's own TRANSACTION_done constant, since the
         * proxy does not refer to this field.
         */
        static final int TRANSACTION_done = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICallback) {
                return (ICallback) iin;
            }
            return new ICallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_done: {
                data.enforceInterface(DESCRIPTOR);
                // A leading int flags whether a Result follows. A 0 gives null; a non-zero value
                // means Result.CREATOR reads the Result's fields from the rest of the parcel.
                Result result = (0 != data.readInt())
                        ? (Result) Result.CREATOR.createFromParcel(data) : null;
                // No reply is written, because the proxy sends this call one-way.
                this.done(result);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
