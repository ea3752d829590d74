package cn.sybedor.android.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 该服务可被绑定以进行授权与页面相关的操作.
 *
 */
public interface IAuthorizeService extends IInterface {
    /**
     * 该请求将从服务器获取一次绑定用户. 调用时需要传入一个必需实现
     * {@link ICallback}接口的回调.该回调必需在调用后有效保存或触发.
     * @param cb 应用服务返回调用结果，若该值为空，则该次调用将无返回。
     * @throws RemoteException
     */
    public void getLoginedAccount(ICallback cb) throws RemoteException;

    /**
     * 该接口提供接入用户一个授权界面，若用户已授权，则可尝试获取
     * {@link #getLoginedAccount(ICallback)}一次；若用户授权失败或取消，则不会返回任何调
     * 用回调。
     * @param cb 应用服务返回调用结果，若该值为空，则该次调用将无返回。
     * @throws RemoteException
     */
    public void requestAuthorize(ICallback cb) throws RemoteException;

    /**
     * 该接口用于通知注册的授权服务有新的授权完成，可传入令牌或用户信息字符串作为参数，
     * 若接收客户端不能理解的参数，该调用将无响应。
     * @param packageName 接收该消息的包名
     * @param token 令牌或用户信息字符串，该字符串会被传入监听上述令牌授权监听的授权服务。
     * @param cb 应用服务返回调用结果，若该值为空，则该次调用将无返回。
     * @throws RemoteException
     */
    public void authorizeToken(String packageName, String token, ICallback cb)
            throws RemoteException;

    /**
     * 该接口用于获取注册了退出登录监听的应用服务
     * @return 注册了退出登录监听的应用包名数组
     * @throws RemoteException
     */
    public String[] getSyncLogoutPackages() throws RemoteException;
}
