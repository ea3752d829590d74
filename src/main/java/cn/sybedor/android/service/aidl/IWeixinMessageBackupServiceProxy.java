/*
 * Client side of the service contract. Each call writes the interface token and its arguments into
 * a Parcel and sends it to the remote Binder under the code the stub's onTransact dispatches on.
 * The seven void methods go one-way with flag 1 and no reply parcel, so they return without
 * waiting and any failure inside the service is not reported back. The five getters block for a
 * reply, rethrow any remote exception through readException, then read the return value. Every
 * parcel obtained is recycled in a finally block.
 */
package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Instances come from Stub.asInterface when the binder belongs to another process.
 */
class IWeixinMessageBackupServiceProxy
  implements IWeixinMessageBackupService
{
  /**
   * This is the remote service's Binder, set once in the constructor. asBinder returns it, so
   * passing this proxy through a Parcel hands over the real remote binder.
   */
  private IBinder mRemote;

  IWeixinMessageBackupServiceProxy(IBinder remote)
  {
    this.mRemote = remote;
  }

  public IBinder asBinder()
  {
    return this.mRemote;
  }

  public int getBackupMessageRecordsCount(String id)
    throws RemoteException
  {
    // Parcels come from a shared pool; the finally block returns both even when transact or
    // readException throws.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
      data.writeString(id);
      // Code 10 matches case 10 in the stub. Flag 0 makes the call synchronous, so the thread
      // blocks until the reply is filled.
      this.mRemote.transact(10, data, reply, 0);
      // readException consumes the status the stub wrote with writeNoException, or throws the
      // exception the service reported. It must come before readInt.
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int getBackupMode()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
      this.mRemote.transact(8, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int getBackupStatus()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
      this.mRemote.transact(11, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  /**
   * This is not declared in the interface; it returns the same token that every call writes with
   * writeInterfaceToken.
   */
  public String getInterfaceDescriptor()
  {
    return "cn.sybedor.android.service.aidl.IWeixinMessageBackupService";
  }

  public long getLastBackupTime(String id)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
      data.writeString(id);
      this.mRemote.transact(9, data, reply, 0);
      reply.readException();
      long result = reply.readLong();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public WeixinResult getServiceStatus()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
      this.mRemote.transact(12, data, reply, 0);
      reply.readException();
      WeixinResult result;
      // This mirrors case 12 of the stub: a non-zero flag means a WeixinResult follows, and 0
      // yields null.
      if (reply.readInt() != 0)
        result = (WeixinResult)WeixinResult.CREATOR.createFromParcel(reply);
      else
        result = null;
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public void loadBackupMessageRecords(String id, ICallback callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
      data.writeString(id);
      // A null callback is written as a null binder; otherwise its binder is sent so the service
      // can call back into this process.
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      // Flag 1 is IBinder.FLAG_ONEWAY and the reply is null, so transact returns once the call is
      // queued and no result comes back through this call.
      this.mRemote.transact(3, data, null, 1);
      return;
    }
    finally
    {
      data.recycle();
    }
  }

  public void registerCallback(IWeixinCallback callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(6, data, null, 1);
      return;
    }
    finally
    {
      data.recycle();
    }
  }

  public void removeBackupMessageRecords(String id, WeixinMessageRecord record, ICallback callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
      data.writeString(id);
      // The record is written as 1 followed by its own writeToParcel output, or as a lone 0 for
      // null. The stub reads the flag to decide whether to call the creator.
      if (record != null)
      {
        data.writeInt(1);
        record.writeToParcel(data, 0);
      }
      else
      {
        data.writeInt(0);
      }
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.mRemote.transact(4, data, null, 1);
      return;
    }
    finally
    {
      data.recycle();
    }
  }

  public void setBackupMode(int mode)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
      data.writeInt(mode);
      // Like the other void calls this is one-way, so the caller gets no confirmation that the
      // mode was applied.
      this.mRemote.transact(5, data, null, 1);
      return;
    }
    finally
    {
      data.recycle();
    }
  }

  public void startBackup(String id, String name, long value)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
      data.writeString(id);
      data.writeString(name);
      // The write order of id, name, then value must match the stub's readString, readString,
      // readLong for code 1. The same holds for code 2 in startRetrieve.
      data.writeLong(value);
      this.mRemote.transact(1, data, null, 1);
      return;
    }
    finally
    {
      data.recycle();
    }
  }

  public void startRetrieve(String id, String name, long value)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
      data.writeString(id);
      data.writeString(name);
      data.writeLong(value);
      this.mRemote.transact(2, data, null, 1);
      return;
    }
    finally
    {
      data.recycle();
    }
  }

  public void unregisterCallback()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
      // No arguments follow the token; case 7 in the stub reads nothing after enforceInterface.
      this.mRemote.transact(7, data, null, 1);
      return;
    }
    finally
    {
      data.recycle();
    }
  }
}
