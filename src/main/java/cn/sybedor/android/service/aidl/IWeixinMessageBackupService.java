/*
 * Defines the cross-process contract for a message backup service and the Binder stub that
 * receives its calls on the service side. Each method has a transaction code from 1 to 12.
 * asInterface gives callers either the in-process implementation or an
 * IWeixinMessageBackupServiceProxy, which packs arguments into a Parcel under those codes.
 * onTransact unpacks them in the same order and dispatches to the implementation. Codes 1 to 7
 * write nothing to the reply, while 8 to 12 write a no-exception marker followed by the return
 * value, so proxy and stub must agree on every code and argument order.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IWeixinMessageBackupService extends IInterface
{
  /**
   * Every method declares RemoteException because, through the proxy, the call crosses a Binder
   * boundary where the transaction can fail or the remote process can die.
   */
  public abstract int getBackupMessageRecordsCount(String id)
    throws RemoteException;

  public abstract int getBackupMode()
    throws RemoteException;

  public abstract int getBackupStatus()
    throws RemoteException;

  public abstract long getLastBackupTime(String id)
    throws RemoteException;

  public abstract WeixinResult getServiceStatus()
    throws RemoteException;

  public abstract void loadBackupMessageRecords(String id, ICallback callback)
    throws RemoteException;

  public abstract void registerCallback(IWeixinCallback callback)
    throws RemoteException;

  public abstract void removeBackupMessageRecords(String id, WeixinMessageRecord record, ICallback callback)
    throws RemoteException;

  public abstract void setBackupMode(int mode)
    throws RemoteException;

  public abstract void startBackup(String id, String name, long value)
    throws RemoteException;

  public abstract void startRetrieve(String id, String name, long value)
    throws RemoteException;

  public abstract void unregisterCallback()
    throws RemoteException;

  /**
   * Service implementations extend this class; it is both the Binder and the interface, so a
   * caller in the same process can get the implementation itself.
   */
  public static abstract class Stub extends Binder
    implements IWeixinMessageBackupService
  {
    /**
     * The same token appears as a literal in every method of both files, so changing it means
     * changing every copy, or enforceInterface will reject the calls.
     */
    private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IWeixinMessageBackupService";

    public Stub()
    {
      // Registering this object under the descriptor is what lets queryLocalInterface in
      // asInterface find it within the same process.
      attachInterface(this, "cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
    }

    /**
     * A null binder yields null, so callers must check the result before using it.
     */
    public static IWeixinMessageBackupService asInterface(IBinder binder)
    {
      IWeixinMessageBackupService service;
      if (binder == null)
      {
        service = null;
      }
      else
      {
        // queryLocalInterface returns non-null only when the binder lives in this process under
        // the same descriptor; calls then go straight to the object with no parcelling.
        IInterface localInterface = binder.queryLocalInterface("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
        if ((localInterface != null) && ((localInterface instanceof IWeixinMessageBackupService)))
          service = (IWeixinMessageBackupService)localInterface;
        else
          service = new IWeixinMessageBackupServiceProxy(binder);
      }
      return service;
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Arguments are read in exactly the order the proxy writes them; reading one out of order
     * would misread every value after it.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled;
      switch (code)
      {
      case 1:
        // enforceInterface checks the token the proxy wrote with writeInterfaceToken and throws
        // before any argument is read if it does not match.
        data.enforceInterface("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
        // Nothing is written to reply, because the proxy sends this code one-way with a null reply
        // parcel.
        startBackup(data.readString(), data.readString(), data.readLong());
        handled = true;
        break;
      case 2:
        data.enforceInterface("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
        startRetrieve(data.readString(), data.readString(), data.readLong());
        handled = true;
        break;
      case 3:
        data.enforceInterface("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
        loadBackupMessageRecords(data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
        handled = true;
        break;
      case 4:
        data.enforceInterface("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
        // A presence int comes before the record: non-zero means a record follows in the parcel, 0
        // means null. This mirrors the proxy's write order of string, flag and record, then
        // binder.
        removeBackupMessageRecords(data.readString(),
            data.readInt() != 0 ? WeixinMessageRecord.CREATOR.createFromParcel(data) : null,
            ICallback.Stub.asInterface(data.readStrongBinder()));
        handled = true;
        break;
      case 5:
        data.enforceInterface("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
        setBackupMode(data.readInt());
        handled = true;
        break;
      case 6:
        data.enforceInterface("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
        registerCallback(IWeixinCallback.Stub.asInterface(data.readStrongBinder()));
        handled = true;
        break;
      case 7:
        data.enforceInterface("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
        unregisterCallback();
        handled = true;
        break;
      case 8:
      {
        data.enforceInterface("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
        int backupMode = getBackupMode();
        // writeNoException must come first so the proxy's readException sees success before it
        // reads the value; leaving it out would shift every later read.
        reply.writeNoException();
        reply.writeInt(backupMode);
        handled = true;
        break;
      }
      case 9:
      {
        data.enforceInterface("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
        long lastBackupTime = getLastBackupTime(data.readString());
        reply.writeNoException();
        reply.writeLong(lastBackupTime);
        handled = true;
        break;
      }
      case 10:
      {
        data.enforceInterface("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
        int recordsCount = getBackupMessageRecordsCount(data.readString());
        reply.writeNoException();
        reply.writeInt(recordsCount);
        handled = true;
        break;
      }
      case 11:
      {
        data.enforceInterface("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
        int backupStatus = getBackupStatus();
        reply.writeNoException();
        reply.writeInt(backupStatus);
        handled = true;
        break;
      }
      case 12:
      {
        data.enforceInterface("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
        WeixinResult serviceStatus = getServiceStatus();
        reply.writeNoException();
        // This uses the same null convention as the record in case 4: 1 followed by the payload,
        // or a lone 0 for null. Flag 1 passed to writeToParcel is
        // Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
        if (serviceStatus != null)
        {
          reply.writeInt(1);
          serviceStatus.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        handled = true;
        break;
      }
      // interface descriptor query
      case 1598968902:
        reply.writeString("cn.sybedor.android.service.aidl.IWeixinMessageBackupService");
        handled = true;
        break;
      default:
        // Binder's own onTransact handles the standard system codes and returns false for any code
        // it does not recognise.
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }
  }
}
