package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the binder. Each call writes its arguments into a Parcel in the same order the
 * stub reads them, and the transaction codes must match the stub's.
 */
class IPictureService$Stub$Proxy
  implements IPictureService
{
  private IBinder mRemote;

  IPictureService$Stub$Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }

  public IBinder asBinder()
  {
    return this.mRemote;
  }

  public String getInterfaceDescriptor()
  {
    return "cn.sybedor.android.service.aidl.IPictureService";
  }

  public int getNetType(String owner)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IPictureService");
      data.writeString(owner);
      // Code 4 maps to getNetType on the stub. Flag 0 means the call blocks until the reply
      // arrives.
      this.mRemote.transact(4, data, reply, 0);
      // Rethrows any exception the service wrote, so it must run before the result is read.
      reply.readException();
      int netType = reply.readInt();
      return netType;
    }
    finally
    {
      // Both parcels go back to the pool even when transact throws.
      reply.recycle();
      data.recycle();
    }
  }

  public void setFav(String owner, String item, boolean favorite, ICallback callback)
    throws RemoteException
  {
    IBinder callbackBinder = null;
    Parcel data = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IPictureService");
      data.writeString(owner);
      data.writeString(item);
      int favoriteFlag = 0;
      if (favorite)
        favoriteFlag = 1;
      data.writeInt(favoriteFlag);
      if (callback != null)
        callbackBinder = callback.asBinder();
      // A null callback is sent as a null binder, and the stub then passes null to setFav.
      data.writeStrongBinder(callbackBinder);
      // one-way call
      this.mRemote.transact(1, data, null, 1);
      return;
    }
    finally
    {
      data.recycle();
    }
  }

  public void setFavs(String owner, String[] items, boolean favorite, ICallback callback)
    throws RemoteException
  {
    IBinder callbackBinder = null;
    Parcel data = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IPictureService");
      data.writeString(owner);
      data.writeStringArray(items);
      int favoriteFlag = 0;
      if (favorite)
        favoriteFlag = 1;
      data.writeInt(favoriteFlag);
      if (callback != null)
        callbackBinder = callback.asBinder();
      data.writeStrongBinder(callbackBinder);
      // one-way call
      this.mRemote.transact(2, data, null, 1);
      return;
    }
    finally
    {
      data.recycle();
    }
  }

  public void setNetType(String owner, int netType)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IPictureService");
      data.writeString(owner);
      data.writeInt(netType);
      // one-way call
      this.mRemote.transact(3, data, null, 1);
      return;
    }
    finally
    {
      data.recycle();
    }
  }
}
