package cn.sybedor.android.service.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told each transfer event of the web server (its id, name and data in the bundle).
 */
public interface ITransCallBack extends IInterface {
    void onEvent(Bundle data) throws RemoteException;

}
