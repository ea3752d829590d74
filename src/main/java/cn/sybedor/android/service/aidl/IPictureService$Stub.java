package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side. Implementations extend this class and receive calls that onTransact decodes. Codes
 * 1 to 4 and their read order must stay in step with the proxy.
 */
public abstract class IPictureService$Stub extends Binder
  implements IPictureService
{
  private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IPictureService";

  public IPictureService$Stub()
  {
    attachInterface(this, "cn.sybedor.android.service.aidl.IPictureService");
  }

  public static IPictureService asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface("cn.sybedor.android.service.aidl.IPictureService");
    // A caller in the same process gets the local object, so its calls skip marshalling.
    if ((localInterface != null) && ((localInterface instanceof IPictureService)))
      return (IPictureService)localInterface;
    return new IPictureService$Stub$Proxy(binder);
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
      // Throws if the caller's token names a different interface.
      data.enforceInterface("cn.sybedor.android.service.aidl.IPictureService");
      String owner = data.readString();
      String item = data.readString();
      int favoriteFlag = data.readInt();
      boolean favorite = false;
      // Any nonzero int counts as true, not just the 1 the proxy writes.
      if (favoriteFlag != 0)
        favorite = handled;
      setFav(owner, item, favorite, ICallback.Stub.asInterface(data.readStrongBinder()));
      return handled;
    case 2:
      data.enforceInterface("cn.sybedor.android.service.aidl.IPictureService");
      String listOwner = data.readString();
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
    // Case 4 has no body and falls out of the switch to the getNetType handling below.
    case 4:
    }
    data.enforceInterface("cn.sybedor.android.service.aidl.IPictureService");
    int netType = getNetType(data.readString());
    reply.writeNoException();
    reply.writeInt(netType);
    return handled;
  }
}
