package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for service implementations. Codes: 1 getLoginedAccount, 2 requestAuthorize, 3
 * authorizeToken, 4 getSyncLogoutPackages. These must match the proxy.
 */
public abstract class IAuthorizeService$Stub extends Binder implements
        IAuthorizeService {
    private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IAuthorizeService";

    /** Construct the stub at attach it to the interface. */
    public IAuthorizeService$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an IAuthorizeService interface, generating a
     * proxy if needed.
     */
    public static IAuthorizeService asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IAuthorizeService))) {
            return (IAuthorizeService) iin;
        }
        return new IAuthorizeService$Stub$Proxy(obj);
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
            data.enforceInterface(DESCRIPTOR);
            ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
            this.getLoginedAccount(cb);
            // The proxy's readException expects this header in the reply before anything else.
            reply.writeNoException();
            return true;
        }

        case 3: {
            data.enforceInterface(DESCRIPTOR);
            String packageName = data.readString();
            String token = data.readString();
            ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
            this.authorizeToken(packageName, token, cb);
            // No reply is written because the proxy sends authorizeToken one-way.
            return true;
        }

        case 4: {
            data.enforceInterface(DESCRIPTOR);
            String[] packages = this.getSyncLogoutPackages();
            // The exception header goes before the array, the order in which the proxy reads them.
            reply.writeNoException();
            reply.writeStringArray(packages);
            return true;
        }

        case 2: {
            data.enforceInterface(DESCRIPTOR);
            ICallback cb = ICallback.Stub.asInterface(data.readStrongBinder());
            this.requestAuthorize(cb);
            reply.writeNoException();
            return true;
        }

        }
        return super.onTransact(code, data, reply, flags);
    }
}
