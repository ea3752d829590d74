package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told the progress of a long file operation.
 */
public interface IProgressListener extends IInterface {
    void onProgress(long current, long total) throws RemoteException;

}
