/*
 * Defines a binder interface through which a client reads and changes per-drive backup settings
 * (ignored directories, an automatic-backup flag and a network type), reads the latest working
 * time, and starts, stops or queries manual and automatic backups. The service extends Stub and
 * implements the abstract methods. Incoming calls reach onTransact, which unpacks the arguments,
 * calls the implementation and writes the reply. A client gets an object from asInterface: the
 * Stub itself when it lives in the same process, otherwise a Proxy that packs the same arguments
 * into a Parcel and sends them by transaction code. Stub.onTransact and Proxy must agree on each
 * code and on the order of the fields written and read, so any change to a method has to be made
 * in both places.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * All eleven operations take a drive id as their first argument. Each maps to a fixed transaction
 * code, from setBackupAuto at 1 to getIgnores at 11.
 */
public interface IDocBackupService extends IInterface
{
    public String[] getIgnores(String driveId) throws RemoteException;

    public void setIgnores(String driveId, String[] dirs)
            throws RemoteException;

    public boolean isBackupAuto(String driveId) throws RemoteException;

    public void setBackupAuto(String driveId, boolean autoState)
            throws RemoteException;

    public int getNetType(String driveId) throws RemoteException;

    public void setNetType(String driveId, int netType) throws RemoteException;

    public long getLatestWorkingTime(String driveId) throws RemoteException;

    public BackupState startManualBackup(String driveId) throws RemoteException;

    public void stopManualBackup(String driveId) throws RemoteException;

    public BackupState getManualBackupState(String driveId)
            throws RemoteException;

    public BackupState getAutoBackupState(String driveId)
            throws RemoteException;

    /**
     * Being a Binder, a subclass receives remote calls in onTransact, which dispatches them to the
     * abstract interface methods.
     */
    public static abstract class Stub extends Binder implements IDocBackupService
    {
        /**
         * Every Proxy call sends this as its interface token, and each numbered case checks it
         * with enforceInterface. Proxy repeats it as a literal, so the two strings must stay
         * identical.
         */
        private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IDocBackupService";

        public Stub()
        {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when the caller shares the process.
            this.attachInterface((IInterface)this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is an IDocBackupService is
         * returned as is, so calls run directly without any parceling. Any other binder is wrapped
         * in a new Proxy.
         */
        public static IDocBackupService asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn != null && iIn instanceof IDocBackupService)
            {
                return (IDocBackupService)iIn;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return (IBinder)this;
        }

        /**
         * Each numbered case checks the token, reads arguments in the order Proxy wrote them,
         * calls the implementation and, for two-way calls, writes an exception header and then the
         * result. None of the cases catches what the implementation throws. Handled codes return
         * true, and unknown codes fall through to Binder.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                case 1:
                {
                    // enforceInterface throws when the token does not match DESCRIPTOR, so a
                    // client built for another interface never reaches setBackupAuto.
                    data.enforceInterface(DESCRIPTOR);
                    String driveId = data.readString();
                    // Booleans travel as ints. Proxy writes 1 for true and 0 for false, and any
                    // nonzero value here counts as true.
                    int autoFlag = data.readInt();
                    this.setBackupAuto(driveId, autoFlag != 0);
                    // Nothing is written to reply, because Proxy sends codes 1, 3 and 7 as one-way
                    // calls with a null reply parcel.
                    return true;
                }
                case 2:
                {
                    int autoFlag;
                    data.enforceInterface(DESCRIPTOR);
                    String driveId = data.readString();
                    boolean auto = this.isBackupAuto(driveId);
                    // The exception header must come before the value, since the Proxy reads it
                    // with readException before it reads the int.
                    reply.writeNoException();
                    // The result is encoded the same way Proxy encodes its argument for code 1:
                    // true becomes 1 and false becomes 0.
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
                    // A nullable BackupState is sent as a marker, either 1 followed by the state's
                    // fields or 0 alone. Proxy reads the marker before it calls createFromParcel.
                    // The 1 passed to writeToParcel is the platform's return-value write flag.
                    if (state != null)
                    {
                        reply.writeInt(1);
                        state.writeToParcel(reply, 1);
                        return true;
                    }

                    // A null state from the implementation reaches the client as null rather than
                    // as an empty object.
                    reply.writeInt(0);
                    return true;
                }
                case 7:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String driveId = data.readString();
                    this.stopManualBackup(driveId);
                    // Nothing is written to reply here because code 7 arrives as a one-way call.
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
                    // createStringArray mirrors writeStringArray in Proxy, so a null array sent by
                    // the client arrives as null.
                    String[] dirs = data.createStringArray();
                    this.setIgnores(driveId, dirs);
                    // Unlike codes 1, 3 and 7, code 10 is two-way. This empty success reply is
                    // what the Proxy's readException waits for.
                    reply.writeNoException();
                    return true;
                }
                case 11:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String driveId = data.readString();
                    String[] ignores = this.getIgnores(driveId);
                    reply.writeNoException();
                    // The array follows the exception header. Proxy reads it back with
                    // createStringArray, which keeps null as null.
                    reply.writeStringArray(ignores);
                    return true;
                }
                // Answers a request for the descriptor by writing DESCRIPTOR, without checking any
                // interface token.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes outside this table get Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Every method obtains its parcels and then writes the token, the drive id and any further
         * arguments in a fixed order. It then transacts with its code and reads the reply. The
         * finally blocks recycle the parcels even when transact or readException throws.
         */
        private static class Proxy implements IDocBackupService
        {
            /**
             * Set once in the constructor. Every call is sent through it, and asBinder returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public BackupState getAutoBackupState(String driveId)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("cn.sybedor.android.service.aidl.IDocBackupService");
                    BackupState result = null;
                    data.writeString(driveId);
                    // Code 9 matches the getAutoBackupState case in onTransact. Flag 0 makes this
                    // a two-way call that blocks until the reply is filled.
                    this.mRemote.transact(9, data, reply, 0);
                    // If the service reported an exception in the reply, readException rethrows it
                    // here, before any result is read.
                    reply.readException();
                    // A marker of 0 leaves result null, which mirrors the service returning null.
                    if (reply.readInt() != 0)
                    {
                        result = BackupState.CREATOR.createFromParcel(reply);
                    }

                    return result;
                }
                finally
                {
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
                    // Code 11 reply: an exception header followed by a string array.
                    this.mRemote.transact(11, data, reply, 0);
                    reply.readException();
                    result = reply.createStringArray();
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Must return the same text as DESCRIPTOR.
             */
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
                    // Code 5 reply: an exception header followed by a single long.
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
                    // Code 8 uses the same marker-plus-fields layout as codes 6 and 9.
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                    {
                        result = BackupState.CREATOR.createFromParcel(reply);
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
                    // Code 4 reply: an exception header followed by one int.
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
                    // Any nonzero int counts as true. Case 2 writes exactly 1 or 0.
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
                // autoFlag starts at 0 and only becomes 1 when auto is true, so false is sent as
                // 0.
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
                    // Flag 1 makes the call one-way. transact returns without waiting for the
                    // service, no reply parcel is used, and an exception thrown by the service's
                    // setBackupAuto never reaches this caller.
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
                    // A null dirs array is carried as null, and case 10 passes it to setIgnores
                    // unchanged.
                    data.writeStringArray(dirs);
                    // Code 10 is two-way, unlike the other setters. The caller blocks until the
                    // service has run setIgnores, and readException surfaces any error it
                    // reported.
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
                    // One-way like code 1: the caller does not learn whether setNetType succeeded.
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
                    // Code 6 returns the state produced by starting the backup. That state is null
                    // when the marker read below is 0.
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                    {
                        result = BackupState.CREATOR.createFromParcel(reply);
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
                    // Code 7 is one-way. stopManualBackup returns without waiting for the service
                    // to act on it, and no error comes back.
                    this.mRemote.transact(7, data, null, 1);
                }
                finally
                {
                    data.recycle();
                }
            }
        }
    }
}
