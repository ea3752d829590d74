package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side. Implementations extend this class, and onTransact decodes codes 1 and 2 sent by
 * the proxy.
 */
public abstract class IReportService$Stub extends Binder
  implements IReportService
{
  private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IReportService";

  public IReportService$Stub()
  {
    attachInterface(this, "cn.sybedor.android.service.aidl.IReportService");
  }

  public static IReportService asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface("cn.sybedor.android.service.aidl.IReportService");
    // Same-process callers get the local object, not a proxy.
    if ((localInterface != null) && ((localInterface instanceof IReportService)))
      return (IReportService)localInterface;
    return new IReportService$Stub$Proxy(binder);
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean handled = true;
    switch (code)
    {
    default:
      return super.onTransact(code, data, reply, flags);
    // interface descriptor query
    case 1598968902:
      reply.writeString("cn.sybedor.android.service.aidl.IReportService");
      return handled;
    case 1:
      data.enforceInterface("cn.sybedor.android.service.aidl.IReportService");
      setEnable(data.readInt() != 0);
      return handled;
    // Case 2 falls out of the switch to the isEnabled handling below.
    case 2:
    }
    data.enforceInterface("cn.sybedor.android.service.aidl.IReportService");
    boolean enabled = isEnabled();
    // This must come before the int, matching the proxy's readException followed by readInt.
    reply.writeNoException();
    reply.writeInt(enabled ? 1 : 0);
    return handled;
  }
}
