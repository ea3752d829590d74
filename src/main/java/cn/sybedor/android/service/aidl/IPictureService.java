package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * setFav, setFavs and setNetType go out one-way through the proxy, so the client returns before
 * the service acts.
 */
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
}
