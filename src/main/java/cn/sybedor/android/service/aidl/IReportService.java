/*
 * Binder interface for switching a reporting feature on or off and asking whether it is on, with a
 * Stub for the service side and a Proxy for callers. asInterface returns the in-process object
 * when the binder is local and otherwise wraps it in Proxy. setEnable travels as one-way code 1
 * carrying one int, and isEnabled as code 2, which blocks for a reply holding an exception status
 * followed by 1 or 0.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IReportService
  extends IInterface
{
  public abstract boolean isEnabled()
    throws RemoteException;

  public abstract void setEnable(boolean enabled)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IReportService
  {
    private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IReportService";

    public Stub()
    {
      attachInterface(this, "cn.sybedor.android.service.aidl.IReportService");
    }

    public static IReportService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("cn.sybedor.android.service.aidl.IReportService");
      // The type check guards against another object registered under the same name; anything else
      // falls back to a Proxy.
      if ((localInterface != null) && ((localInterface instanceof IReportService)))
        return (IReportService)localInterface;
      return new Proxy(binder);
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
        // Any nonzero int turns the feature on; the Proxy only ever sends 0 or 1.
        setEnable(data.readInt() != 0);
        return handled;
      // Code 2 leaves the switch and runs the isEnabled handling below, which writes the only
      // reply in this stub.
      case 2:
      }
      data.enforceInterface("cn.sybedor.android.service.aidl.IReportService");
      boolean enabled = isEnabled();
      reply.writeNoException();
      // True is sent as 1 and false as 0, and the Proxy reads any nonzero value as true.
      reply.writeInt(enabled ? 1 : 0);
      return handled;
    }

    private static class Proxy
      implements IReportService
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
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
          // Flag 0 waits for the reply; readException then rethrows a remote failure before the
          // flag is read.
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          int enabledFlag = reply.readInt();
          if (enabledFlag != 0)
            enabled = true;
          return enabled;
        }
        finally
        {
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
          // The boolean is sent as an int, matching the readInt check in case 1.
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
          // The parcel is recycled in finally so it returns to the pool even if transact throws.
          data.recycle();
        }
      }
    }
  }
}
