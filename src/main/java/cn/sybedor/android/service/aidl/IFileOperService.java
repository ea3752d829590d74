package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote file-operation interface. FileOperServiceProxy packs each call and IFileOperService$Stub
 * unpacks it. Arguments travel in declaration order, so changing a parameter list means changing
 * both classes together.
 */
public interface IFileOperService extends IInterface
{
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
    boolean cancelAction(int actionId) throws RemoteException;
}
