/*
 * Client side of a Binder interface for remote file operations: each method writes the interface
 * token and its arguments into a Parcel, sends them with a numbered transaction through the
 * wrapped IBinder, and decodes the reply. All calls pass flag 0, so each blocks until the other
 * side answers; readException then rethrows any exception the service wrote before the single int
 * result is read. Stub.asInterface creates this class when a binder has no local implementation,
 * and every transaction code and argument order here must match IFileOperService.Stub.onTransact
 * exactly.
 */
package cn.sybedor.android.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class FileOperServiceProxy implements IFileOperService
{
    /**
     * Binder of the remote service that every transact call goes through; it is set once in the
     * constructor and never replaced.
     */
    private IBinder mRemote;

    /**
     * Package-private, so callers get an instance through IFileOperService.Stub.asInterface rather
     * than building one themselves.
     */
    FileOperServiceProxy(IBinder remote)
    {
        this.mRemote = remote;
    }

    /**
     * Returns the wrapped remote binder, not this proxy, so the caller can hand it on or compare
     * it with other binders.
     */
    public IBinder asBinder()
    {
        return this.mRemote;
    }

    /**
     * Transaction code 11. The service writes the boolean as 1 or 0, and this method turns any
     * nonzero int back into true.
     */
    public boolean cancelAction(int actionId)
            throws RemoteException
    {
        // Both parcels come from Parcel's shared pool and must go back to it in the finally block,
        // even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            // The service side checks this token with enforceInterface before reading any
            // argument, so a mismatch stops the call there.
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IFileOperService");
            data.writeInt(actionId);
            // Flag 0 makes this a normal two-way call: the thread waits here for the service's
            // reply.
            this.mRemote.transact(11, data, reply, 0);
            // Reads the status header the service writes first; if it holds an exception, that
            // exception is thrown here and the result int is never read.
            reply.readException();
            boolean result = false;
            if (reply.readInt() != 0)
                result = true;
            return  result;
        }
        finally
        {
            // The parcels are recycled after the return value has been read, so no data from them
            // is used after this point.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction code 2. The three strings go out in parameter order, then the callback binder,
     * and the service reads them back in that same order.
     */
    public int copy(String local, String destDir, String args, ICallback callback)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try{
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IFileOperService");
            data.writeString(local);
            data.writeString(destDir);
            data.writeString(args);
            // A null callback is sent as a null binder, so the service receives a null binder in
            // that slot rather than a failed call.
            IBinder callbackBinder = null;
            if (callback != null){
                callbackBinder = callback.asBinder();
            }
            data.writeStrongBinder(callbackBinder);
            this.mRemote.transact(2, data, reply, 0);
            reply.readException();

            // The int comes straight from the service's implementation; this proxy does not
            // interpret it.
            int result = reply.readInt();
            return result;
        }finally{
            reply.recycle();
            data.recycle();

        }
    }

    /**
     * Transaction code 1; same layout as mkdirs, syncFile and generateDownlondLink: two strings
     * then the callback binder.
     */
    public int delete(String local, String destDir, ICallback callback)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IFileOperService");
            data.writeString(local);
            data.writeString(destDir);
            IBinder callbackBinder = null;
            if (callback != null)
                callbackBinder = callback.asBinder();
            data.writeStrongBinder(callbackBinder);
            this.mRemote.transact(1, data, reply, 0);
            reply.readException();
            int result = reply.readInt();
            return result;
        }finally{
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction code 5, the only call that sends two binders. The callback binder is written
     * before the listener binder, and the service reads them in that order, so swapping the two
     * writes would hand each object to the wrong slot.
     */
    public int documentView(String local, String destDir, String args, ICallback callback, IProgressListener listener)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IFileOperService");
            data.writeString(local);
            data.writeString(destDir);
            data.writeString(args);
            IBinder callbackBinder = null;
            if (callback != null)
                callbackBinder = callback.asBinder();
            data.writeStrongBinder(callbackBinder);
            IBinder listenerBinder = null;
            if (listener != null)
                listenerBinder = listener.asBinder();
            data.writeStrongBinder(listenerBinder);
            this.mRemote.transact(5, data, reply, 0);
            reply.readException();
            int result = reply.readInt();
            return result;
        }finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction code 10.
     */
    public int generateDownlondLink(String local, String destDir, ICallback callback)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IFileOperService");
            data.writeString(local);
            data.writeString(destDir);
            IBinder callbackBinder = null;
            if (callback != null)
                callbackBinder = callback.asBinder();
            data.writeStrongBinder(callbackBinder);
            this.mRemote.transact(10, data, reply, 0);
            reply.readException();
            int result = reply.readInt();
            return result;
        }finally{
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns the same descriptor string that each call writes as its interface token.
     */
    public String getInterfaceDescriptor()
    {
        return "cn.sybedor.android.service.aidl.IFileOperService";
    }

    /**
     * Transaction code 4; same layout as copy, move and shareTo: three strings then the callback
     * binder.
     */
    public int metadata(String local, String destDir, String args, ICallback callback)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IFileOperService");
            data.writeString(local);
            data.writeString(destDir);
            data.writeString(args);
            IBinder callbackBinder = null;
            if (callback != null)
                callbackBinder = callback.asBinder();
            data.writeStrongBinder(callbackBinder);
            this.mRemote.transact(4, data, reply, 0);
            reply.readException();
            int result = reply.readInt();
            return result;
        }finally{
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction code 6.
     */
    public int mkdirs(String local, String destDir, ICallback callback)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IFileOperService");
            data.writeString(local);
            data.writeString(destDir);
            IBinder callbackBinder = null;
            if (callback != null)
                callbackBinder = callback.asBinder();
            data.writeStrongBinder(callbackBinder);
            this.mRemote.transact(6, data, reply, 0);
            reply.readException();
            int result = reply.readInt();
            return result;
        }finally{
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction code 3.
     */
    public int move(String local, String destDir, String args, ICallback callback)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IFileOperService");
            data.writeString(local);
            data.writeString(destDir);
            data.writeString(args);
            IBinder callbackBinder = null;
            if (callback != null)
                callbackBinder = callback.asBinder();
            data.writeStrongBinder(callbackBinder);
            this.mRemote.transact(3, data, reply, 0);
            reply.readException();
            int result = reply.readInt();
            return result;
        }finally{
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction code 8, the only call that sends four strings. args2 is written after args, and
     * the service reads them back in that order.
     */
    public int shareLink(String local, String destDir, String args, String args2, ICallback callback)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IFileOperService");
            data.writeString(local);
            data.writeString(destDir);
            data.writeString(args);
            data.writeString(args2);
            IBinder callbackBinder = null;
            if (callback != null)
                callbackBinder = callback.asBinder();
            data.writeStrongBinder(callbackBinder);
            this.mRemote.transact(8, data, reply, 0);
            reply.readException();
            int result = reply.readInt();
            return result;
        }finally{
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction code 7.
     */
    public int shareTo(String local, String destDir, String args, ICallback callback)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IFileOperService");
            data.writeString(local);
            data.writeString(destDir);
            data.writeString(args);
            IBinder callbackBinder = null;
            if (callback != null)
                callbackBinder = callback.asBinder();
            data.writeStrongBinder(callbackBinder);
            this.mRemote.transact(7, data, reply, 0);
            reply.readException();
            int result = reply.readInt();
            return result;
        }finally{
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction code 9.
     */
    public int syncFile(String local, String destDir, ICallback callback)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("cn.sybedor.android.service.aidl.IFileOperService");
            data.writeString(local);
            data.writeString(destDir);
            IBinder callbackBinder = null;
            if (callback != null)
                callbackBinder = callback.asBinder();
            data.writeStrongBinder(callbackBinder);
            this.mRemote.transact(9, data, reply, 0);
            reply.readException();
            int result = reply.readInt();
            return result;
        }finally{
            reply.recycle();
            data.recycle();
        }
    }
}
