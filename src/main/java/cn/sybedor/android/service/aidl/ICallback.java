package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICallback extends IInterface {
    /**
     * result may be null; the proxy marks its presence with a flag.
     */
    void done(Result result) throws RemoteException;
}
