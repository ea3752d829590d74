package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side, used when the service's binder lives in another process. Each method's transaction
 * code and the order it writes values must match the case with that code in the stub's onTransact.
 */
class IDocBackupService$Stub$Proxy implements IDocBackupService
{
    private IBinder mRemote;

    IDocBackupService$Stub$Proxy(IBinder remote)
    {
        this.mRemote = remote;
    }

    public IBinder asBinder()
    {
        return this.mRemote;
    }

    /**
     * A BackupState reply is an int marker followed by the state only when the marker is nonzero.
     * A zero marker becomes null.
     */
    public BackupState getAutoBackupState(String driveId)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            // The token must be written first, because the stub's enforceInterface reads it before
            // any argument.
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IDocBackupService");
            BackupState result = null;
            data.writeString(driveId);
            this.mRemote.transact(9, data, reply, 0);
            // readException rethrows an exception the service wrote in place of a result, so it
            // must run before the value is read.
            reply.readException();
            if (reply.readInt() != 0)
            {
                result = (BackupState)BackupState.CREATOR.createFromParcel(reply);
            }

            return result;
        }
        finally
        {
            // Recycling in finally returns both pooled parcels even when transact or readException
            // throws.
            reply.recycle();
            data.recycle();
        }
    }

    public String[] getIgnores(String driveId)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            String[] result;
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IDocBackupService");
            data.writeString(driveId);
            this.mRemote.transact(11, data, reply, 0);
            reply.readException();
            // When the service sends a null array, this yields null, not an empty array.
            result = reply.createStringArray();
            return result;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    public String getInterfaceDescriptor()
    {
        return "cn.sybedor.android.service.aidl.IDocBackupService";
    }

    public long getLatestWorkingTime(String driveId)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            long result;
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IDocBackupService");
            data.writeString(driveId);
            this.mRemote.transact(5, data, reply, 0);
            reply.readException();
            result = reply.readLong();
            return result;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    public BackupState getManualBackupState(String driveId)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IDocBackupService");
            BackupState result = null;
            data.writeString(driveId);
            this.mRemote.transact(8, data, reply, 0);
            reply.readException();
            if (reply.readInt() != 0)
            {
                result = (BackupState)BackupState.CREATOR.createFromParcel(reply);
            }

            return result;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    public int getNetType(String driveId)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            int result;
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IDocBackupService");
            data.writeString(driveId);
            this.mRemote.transact(4, data, reply, 0);
            reply.readException();
            result = reply.readInt();
            return result;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean isBackupAuto(String driveId)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IDocBackupService");
            data.writeString(driveId);
            this.mRemote.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    public void setBackupAuto(String driveId, boolean auto)
            throws RemoteException
    {
        // Booleans travel as an int: 1 for true, 0 for false. The stub treats any nonzero value as
        // true.
        int autoFlag = 0;
        Parcel data = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IDocBackupService");
            data.writeString(driveId);
            if (auto)
            {
                autoFlag = 1;
            }

            data.writeInt(autoFlag);
            // Flag 1 makes the call one-way. No reply parcel is used, the call does not wait for
            // the service, and exceptions the service throws are not delivered here.
            this.mRemote.transact(1, data, null, 1);
        }
        finally
        {
            data.recycle();
        }
    }

    public void setIgnores(String driveId, String[] dirs)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IDocBackupService");
            data.writeString(driveId);
            // A null dirs is written as length -1 and reaches the service as null.
            data.writeStringArray(dirs);
            this.mRemote.transact(10, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    public void setNetType(String driveId, int netType)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IDocBackupService");
            data.writeString(driveId);
            data.writeInt(netType);
            // One-way like setBackupAuto, so a bad netType raises nothing on this side.
            this.mRemote.transact(3, data, null, 1);
        }
        finally
        {
            data.recycle();
        }
    }

    public BackupState startManualBackup(String driveId)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IDocBackupService");
            BackupState result = null;
            data.writeString(driveId);
            this.mRemote.transact(6, data, reply, 0);
            reply.readException();
            if (reply.readInt() != 0)
            {
                result = (BackupState)BackupState.CREATOR.createFromParcel(reply);
            }

            return result;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    public void stopManualBackup(String driveId)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IDocBackupService");
            data.writeString(driveId);
            // One-way, so the backup may still be running when this returns.
            this.mRemote.transact(7, data, null, 1);
        }
        finally
        {
            data.recycle();
        }
    }
}
