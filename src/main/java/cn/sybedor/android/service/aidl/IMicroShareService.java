package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Every call carries an ICallback and returns an int, and all of them cross Binder. Each one can
 * throw RemoteException if the service process is gone.
 */
public interface IMicroShareService extends IInterface{
	public int createArticle(String title, String content, String category, String user, String ip, ICallback callback)  throws RemoteException;
	public int getImageStub(String storepath, int storetype, String code, ICallback callback) throws RemoteException;
	public int uploadImage(String storpath, String imgpath, String title, String content, String category, ICallback callback) throws RemoteException;
	public int publishArticle(String code, int weibo, ICallback callback) throws RemoteException;
	public int deleteArticle(String code, int deletetype, ICallback callback) throws RemoteException;
	public int getArticles(String ids, int userweight, int siteweight, ICallback callback) throws RemoteException;
	public int getArticle(String code, int urltype, ICallback callback) throws RemoteException;
}
