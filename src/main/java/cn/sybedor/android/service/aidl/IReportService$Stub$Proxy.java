package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the binder. Code 1 is setEnable and code 2 is isEnabled, and both must match the
 * stub.
 */
class IReportService$Stub$Proxy
  implements IReportService
{
  private IBinder mRemote;

  IReportService$Stub$Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }

  public IBinder asBinder()
  {
    return this.mRemote;
  }

  public String getInterfaceDescriptor()
  {
    return "cn.sybedor.android.service.aidl.IReportService";
  }

  public boolean isEnabled()
    throws RemoteException
  {
    boolean enabled = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IReportService");
      this.mRemote.transact(2, data, reply, 0);
      // Rethrows a service-side exception before the flag is read.
      reply.readException();
      int enabledFlag = reply.readInt();
      if (enabledFlag != 0)
        enabled = true;
      return enabled;
    }
    finally
    {
      // Both parcels are recycled even if transact or readException throws.
      reply.recycle();
      data.recycle();
    }
  }

  public void setEnable(boolean enabled)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IReportService");
      // The boolean crosses the binder as int 1 or 0.
      int enabledFlag = 0;
      if (enabled)
        enabledFlag = 1;
      data.writeInt(enabledFlag);
      // one-way call
      this.mRemote.transact(1, data, null, 1);
      return;
    }
    finally
    {
      data.recycle();
    }
  }
}
