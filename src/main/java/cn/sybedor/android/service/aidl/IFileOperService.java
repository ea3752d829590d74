/*
 * Defines a file-operation service that can be called across processes, with the Binder plumbing
 * for its service side. Stub.asInterface hands callers either the local implementation itself or a
 * FileOperServiceProxy wrapped around the binder. For a call coming from another process,
 * Stub.onTransact matches the numeric code, checks the interface token, reads the arguments in the
 * order the proxy wrote them, and calls the abstract method that a subclass implements. It then
 * writes an empty exception header followed by the result int.
 */
package cn.sybedor.android.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote file-operation interface. FileOperServiceProxy packs each call and IFileOperService.Stub
 * unpacks it. Arguments travel in declaration order, so changing a parameter list means changing
 * both classes together.
 */
public interface IFileOperService extends IInterface
{
    /**
     * Each operation returns an int that is passed through unchanged in both directions; the
     * ICallback and IProgressListener arguments cross the process boundary as binders.
     */
    int metadata(String local, String destDir, String args, ICallback cb) throws RemoteException;
    int copy(String local, String destDir, String args, ICallback cb) throws RemoteException;
    int move(String local, String destDir, String args, ICallback cb) throws RemoteException;
    int delete(String local, String destDir, ICallback cb) throws RemoteException;
    int documentView(String local, String destDir, String args, ICallback cb, IProgressListener listener) throws RemoteException;
    int mkdirs(String local, String destDir, ICallback cb) throws RemoteException;
    int shareTo(String local, String destDir, String args, ICallback cb) throws RemoteException;
    int shareLink(String local, String destDir, String args, String args2, ICallback cb) throws RemoteException;
    int syncFile(String local, String destDir, ICallback cb) throws RemoteException;
    int generateDownlondLink(String local, String destDir, ICallback cb) throws RemoteException;
    /**
     * The only method that takes no strings and no callback; its boolean travels as an int, 1 for
     * true and 0 for false.
     */
    boolean cancelAction(int actionId) throws RemoteException;

    /**
     * Base class for the real service: a subclass supplies the eleven operations, and this class
     * turns incoming transactions into calls to them.
     */
    public static abstract class Stub extends Binder implements IFileOperService
    {
        private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IFileOperService";

        public Stub()
        {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // finds it when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. If the binder belongs to a Stub in this process, it is
         * returned directly and calls skip parceling; any other binder gets a proxy.
         */
        public static IFileOperService asInterface(IBinder iBinder){
            if(iBinder == null){
                return null;
            }else{
               IInterface iinterface = iBinder.queryLocalInterface(DESCRIPTOR);
                if((iinterface != null) && iinterface instanceof IFileOperService)
                    return (IFileOperService)iinterface;
                return new FileOperServiceProxy(iBinder);
            }
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Returns true once a known code has been handled. An exception from enforceInterface or
         * from the implementation leaves this method before the reply is written.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code){

                case 11 :
                    // Throws if the caller's interface token differs from DESCRIPTOR, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    boolean cancelled = cancelAction(data.readInt());
                    reply.writeNoException();
                    // The boolean is encoded as 1 or 0 to match the proxy, which treats any
                    // nonzero value as true.
                    int cancelledValue = 0;
                    if(cancelled){
                        cancelledValue = 1;
                    }
                    reply.writeInt(cancelledValue);
                    break;

                // Answers with the bare descriptor string: no token check and no exception header,
                // unlike every other case.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    break;

                case 2 :
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the three readString calls take
                    // local, destDir and args in the order the proxy wrote them.
                    int copyResult = copy(data.readString(), data.readString(),  data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(copyResult);
                    break;

                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    int deleteResult = delete(data.readString(), data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(deleteResult);
                    break;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback binder is read before the listener binder, matching the order
                    // in the proxy's documentView.
                    int documentViewResult = documentView(data.readString(), data.readString(), data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()), IProgressListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(documentViewResult);
                    break;

                case 10 :
                    data.enforceInterface(DESCRIPTOR);
                    int downloadLinkResult = generateDownlondLink(data.readString(), data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(downloadLinkResult);
                    break;

                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    int metadataResult = metadata(data.readString(), data.readString(), data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(metadataResult);
                    break;


                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    int mkdirsResult = mkdirs(data.readString(), data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(mkdirsResult);
                    break;

                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    int moveResult = move(data.readString(), data.readString(), data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(moveResult);
                    break;


                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    // Four strings are read in sequence here, so args2 is the fourth string
                    // written by the proxy's shareLink.
                    int shareLinkResult = shareLink(data.readString(), data.readString(), data.readString(), data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(shareLinkResult);
                    break;

                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    int shareToResult = shareTo(data.readString(), data.readString(), data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(shareToResult);
                    break;

                case 9 :
                    data.enforceInterface(DESCRIPTOR);
                    int syncFileResult = syncFile(data.readString(), data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(syncFileResult);
                    break;

                default:
                    // Codes not listed above are passed to Binder's own onTransact, which decides
                    // the return value.
                    return  super.onTransact(code, data, reply, flags);
            }

            return true;
        }
    }
}
