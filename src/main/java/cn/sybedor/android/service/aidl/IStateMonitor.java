package cn.sybedor.android.service.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told each state a backup, sync or refresh job goes through: the state's id and its extras.
 */
public interface IStateMonitor extends IInterface {
    void onStateChanged(String id, Bundle bundle) throws RemoteException;

}
