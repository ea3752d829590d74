/*
 * Defines a binder interface for a picture service with four calls keyed by an owner string, plus
 * the Stub and Proxy that carry them between processes. A caller gets an IPictureService from
 * asInterface, which returns the in-process object when the binder is local and otherwise wraps
 * the binder in Proxy. Proxy writes the interface token and then the arguments into a Parcel and
 * transacts with a numbered code; Stub.onTransact checks the token, reads the same fields in the
 * same order and calls the matching abstract method. Codes 1 to 3 go one-way with no reply, so any
 * outcome of setFav and setFavs can only return through the ICallback binder, while code 4 waits
 * for a reply.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPictureService
  extends IInterface
{
  public abstract int getNetType(String owner)
    throws RemoteException;

  public abstract void setFav(String owner, String item, boolean favorite, ICallback callback)
    throws RemoteException;

  public abstract void setFavs(String owner, String[] items, boolean favorite, ICallback callback)
    throws RemoteException;

  public abstract void setNetType(String owner, int netType)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IPictureService
  {
    /**
     * The same literal is used in attachInterface, enforceInterface and writeInterfaceToken; if
     * they differ, the token check on the service side rejects the call.
     */
    private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IPictureService";

    public Stub()
    {
      // Registering under the descriptor lets queryLocalInterface in the same process return this
      // object directly, so local calls skip parceling.
      attachInterface(this, "cn.sybedor.android.service.aidl.IPictureService");
    }

    public static IPictureService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("cn.sybedor.android.service.aidl.IPictureService");
      // The instanceof check keeps an object registered under this name but of another type from
      // being cast, falling back to a Proxy instead.
      if ((localInterface != null) && ((localInterface instanceof IPictureService)))
        return (IPictureService)localInterface;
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
        reply.writeString("cn.sybedor.android.service.aidl.IPictureService");
        return handled;
      case 1:
        data.enforceInterface("cn.sybedor.android.service.aidl.IPictureService");
        String owner = data.readString();
        String item = data.readString();
        // Booleans travel as ints, and any nonzero value counts as true, so a sender writing 2
        // still sets favorite.
        int favoriteFlag = data.readInt();
        boolean favorite = false;
        if (favoriteFlag != 0)
          favorite = handled;
        // The Proxy sends a null binder when no callback is given, and the binder is read last
        // because the Proxy writes it after the flag.
        setFav(owner, item, favorite, ICallback.Stub.asInterface(data.readStrongBinder()));
        return handled;
      case 2:
        data.enforceInterface("cn.sybedor.android.service.aidl.IPictureService");
        String listOwner = data.readString();
        // Reads the array written by writeStringArray in setFavs, so the item count comes from the
        // parcel.
        String[] items = data.createStringArray();
        int favoritesFlag = data.readInt();
        boolean favorites = false;
        if (favoritesFlag != 0)
          favorites = handled;
        setFavs(listOwner, items, favorites, ICallback.Stub.asInterface(data.readStrongBinder()));
        return handled;
      case 3:
        data.enforceInterface("cn.sybedor.android.service.aidl.IPictureService");
        setNetType(data.readString(), data.readInt());
        return handled;
      // Code 4 leaves the switch and is handled by the lines after it, the only path here that
      // writes a reply.
      case 4:
      }
      data.enforceInterface("cn.sybedor.android.service.aidl.IPictureService");
      int netType = getNetType(data.readString());
      // The exception status comes before the int because the Proxy calls readException and then
      // readInt in that order.
      reply.writeNoException();
      reply.writeInt(netType);
      return handled;
    }

    private static class Proxy
      implements IPictureService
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
          // Flag 0 makes this call block until the service has filled the reply.
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          int netType = reply.readInt();
          return netType;
        }
        finally
        {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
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
          // Write order is token, owner, item, flag, binder; case 1 reads in exactly this order,
          // so adding a field means changing both sides.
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
          // Owner must precede the int because case 3 passes readString and readInt as arguments,
          // which Java evaluates left to right.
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
  }
}
