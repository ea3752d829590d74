package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * setEnable is sent one-way, while isEnabled blocks for the service's reply.
 */
public interface IReportService
  extends IInterface
{
  public abstract boolean isEnabled()
    throws RemoteException;

  public abstract void setEnable(boolean enabled)
    throws RemoteException;
}
