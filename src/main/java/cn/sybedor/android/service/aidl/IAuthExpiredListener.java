package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The proxy sends both callbacks one-way, so the caller never waits for the listener or sees its
 * exceptions.
 */
public interface IAuthExpiredListener extends IInterface {

    /**
     * 授权过期回调.
     * 该回调可能在非主线程被调用
     * @param oauthToken 发生授权过期时的oauth 令牌.
     * @throws RemoteException
     */
    public void onAuthExpired(String oauthToken) throws RemoteException;

    /**
     * 授权失败回调.
     * 该回调可能在非主线程被调用
     * @param account 发生授权失败时的用户账号.
     * @throws RemoteException
     */
    public void onAuthFailed(String account) throws RemoteException;

}
