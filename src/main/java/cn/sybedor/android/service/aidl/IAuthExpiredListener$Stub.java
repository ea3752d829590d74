package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for listener implementations. Code 1 runs onAuthExpired and code 2 runs onAuthFailed.
 */
public abstract class IAuthExpiredListener$Stub extends Binder implements
        IAuthExpiredListener {
    private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IAuthExpiredListener";

    /** Construct the stub at attach it to the interface. */
    public IAuthExpiredListener$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an IAuthExpiredListener interface,
     * generating a proxy if needed.
     */
    public static IAuthExpiredListener asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        // In the same process this returns the stub itself, so calls skip marshalling and no proxy
        // is made.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IAuthExpiredListener))) {
            return (IAuthExpiredListener) iin;
        }
        return new IAuthExpiredListener$Stub$Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
        case INTERFACE_TRANSACTION: {
            reply.writeString(DESCRIPTOR);
            return true;
        }

        case 1: {
            // Throws SecurityException when the caller's interface token differs from DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            String account = data.readString();
            // The string read here is the token the proxy wrote for onAuthExpired. No reply is
            // written because the call is one-way.
            this.onAuthExpired(account);
            return true;
        }

        case 2: {
            data.enforceInterface(DESCRIPTOR);
            String account = data.readString();
            this.onAuthFailed(account);
            return true;
        }

        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
