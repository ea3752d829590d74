package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side. Subclasses implement the interface methods, which remote callers reach through
 * onTransact on a binder thread.
 */
public abstract class IDocBackupService$Stub extends Binder implements IDocBackupService
{
    private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IDocBackupService";

    public IDocBackupService$Stub()
    {
        // Registering the descriptor lets queryLocalInterface find this object, so asInterface in
        // the same process skips parcels.
        this.attachInterface((IInterface)this, DESCRIPTOR);
    }

    public static IDocBackupService asInterface(IBinder obj)
    {
        if (obj == null)
        {
            return null;
        }
        // A same-process binder yields the local object itself, so calls go straight to it without
        // marshalling.
        IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
        if (iIn != null && iIn instanceof IDocBackupService)
        {
            return (IDocBackupService)iIn;
        }
        return new IDocBackupService$Stub$Proxy(obj);
    }

    public IBinder asBinder()
    {
        return (IBinder)this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
    {
        switch (code)
        {
            case 1:
            {
                // enforceInterface throws if the caller's token names another descriptor, before
                // any argument is read.
                data.enforceInterface(DESCRIPTOR);
                String driveId = data.readString();
                int autoFlag = data.readInt();
                // One-way code: the proxy sends no reply parcel, so nothing is written back, not
                // even writeNoException.
                this.setBackupAuto(driveId, autoFlag != 0);
                return true;
            }
            case 2:
            {
                int autoFlag;
                data.enforceInterface(DESCRIPTOR);
                String driveId = data.readString();
                boolean auto = this.isBackupAuto(driveId);
                // writeNoException must come before the result so the proxy's readException finds
                // no error.
                reply.writeNoException();
                if (auto)
                {
                    autoFlag = 1;
                }
                else
                {
                    autoFlag = 0;
                }

                reply.writeInt(autoFlag);
                return true;
            }
            case 3:
            {
                data.enforceInterface(DESCRIPTOR);
                String driveId = data.readString();
                int netType = data.readInt();
                this.setNetType(driveId, netType);
                return true;
            }
            case 4:
            {
                data.enforceInterface(DESCRIPTOR);
                String driveId = data.readString();
                int netType = this.getNetType(driveId);
                reply.writeNoException();
                reply.writeInt(netType);
                return true;
            }
            case 5:
            {
                data.enforceInterface(DESCRIPTOR);
                String driveId = data.readString();
                long latestWorkingTime = this.getLatestWorkingTime(driveId);
                reply.writeNoException();
                reply.writeLong(latestWorkingTime);
                return true;
            }
            case 6:
            {
                data.enforceInterface(DESCRIPTOR);
                String driveId = data.readString();
                BackupState state = this.startManualBackup(driveId);
                reply.writeNoException();
                if (state != null)
                {
                    reply.writeInt(1);
                    // The leading 1 tells the proxy a state follows. Flag 1 marks it as a return
                    // value.
                    state.writeToParcel(reply, 1);
                    return true;
                }

                // Zero is the proxy's signal for a null state.
                reply.writeInt(0);
                return true;
            }
            case 7:
            {
                data.enforceInterface(DESCRIPTOR);
                String driveId = data.readString();
                this.stopManualBackup(driveId);
                return true;
            }
            case 8:
            {
                data.enforceInterface(DESCRIPTOR);
                String driveId = data.readString();
                BackupState state = this.getManualBackupState(driveId);
                reply.writeNoException();
                if (state != null)
                {
                    reply.writeInt(1);
                    state.writeToParcel(reply, 1);
                    return true;
                }

                reply.writeInt(0);
                return true;
            }
            case 9:
            {
                data.enforceInterface(DESCRIPTOR);
                String driveId = data.readString();
                BackupState state = this.getAutoBackupState(driveId);
                reply.writeNoException();
                if (state != null)
                {
                    reply.writeInt(1);
                    state.writeToParcel(reply, 1);
                    return true;
                }

                reply.writeInt(0);
                return true;
            }
            case 10:
            {
                data.enforceInterface(DESCRIPTOR);
                String driveId = data.readString();
                // A length of -1 from the proxy becomes a null dirs here.
                String[] dirs = data.createStringArray();
                this.setIgnores(driveId, dirs);
                reply.writeNoException();
                return true;
            }
            case 11:
            {
                data.enforceInterface(DESCRIPTOR);
                String driveId = data.readString();
                String[] ignores = this.getIgnores(driveId);
                reply.writeNoException();
                reply.writeStringArray(ignores);
                return true;
            }
            // This is IBinder.INTERFACE_TRANSACTION. It answers descriptor queries without
            // enforceInterface, since the caller may not know the descriptor yet.
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Codes not listed here go to Binder, which handles its own system codes and
                // rejects the rest.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
