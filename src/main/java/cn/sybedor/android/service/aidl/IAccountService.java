package cn.sybedor.android.service.aidl;

import android.os.Parcelable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Binder;

/**
 * The account service: sign-in, registration, binding of mobile/e-mail, the current account,
 * the user's profile and the listeners on account changes. Answers come through ICallback.
 */
public interface IAccountService extends IInterface {
    void assignNewToken(String account, ICallback cb) throws RemoteException;

    void authExpired(String account) throws RemoteException;

    void authorizedToOther(String account, String key, long expires, ICallback cb) throws RemoteException;

    void changePassword(String account, String oldPW, String newPW, ICallback cb) throws RemoteException;

    void changeBind(String account, String old, String newBind, String code, ICallback cb) throws RemoteException;

    void checkBind(String account, int checkType, ICallback cb) throws RemoteException;

    void requestChangeBind(String account, String old, String newBind, ICallback cb) throws RemoteException;

    void requestVerifyBind(String account, String email, ICallback cb) throws RemoteException;

    void verifyBind(String account, String bind, String code, ICallback cb) throws RemoteException;

    void requestBindMobile(String account, String mobile, ICallback cb) throws RemoteException;

    void requestBindEmail(String account, String email, ICallback cb) throws RemoteException;

    void bindAccount(String account, String email, String password, ICallback cb) throws RemoteException;

    void bindMobile(String account, String mobile, String password, String code, ICallback cb) throws RemoteException;

    void bindWithEmail(String account, String email, String password, String code, ICallback cb) throws RemoteException;

    void bindWithMobile(String account, String mobile, String password, String code, ICallback cb) throws RemoteException;

    void checkin(String account, ICallback cb) throws RemoteException;

    void cleanUserData(String account, boolean cleanDb, boolean cleanDownloaded) throws RemoteException;

    void delete(String account, ICallback cb) throws RemoteException;

    void deleteSessions(String account, boolean self, boolean openToken, boolean api, ICallback cb) throws RemoteException;

    Result getAccountList() throws RemoteException;

    String[] getLoginedAccounts(boolean forApi) throws RemoteException;

    long getUserDataSize(String account) throws RemoteException;

    boolean isLogined(String account) throws RemoteException;

    boolean isLogined(String account, boolean includeExpired) throws RemoteException;

    boolean isAuthExpired(String account) throws RemoteException;

    void loadPortrait(String url, ICallback cb) throws RemoteException;

    void login(String account, String password, boolean isCurrent, ICallback cb) throws RemoteException;

    void logout(String account, ICallback cb) throws RemoteException;

    void logout(String account, ICallback cb, Bundle param) throws RemoteException;

    void register(String account, String password, ICallback cb) throws RemoteException;

    void registAccountListener(IAccountListener listener) throws RemoteException;

    void registAuthExpiredListener(IAuthExpiredListener listener) throws RemoteException;

    void requestRegMobileCode(String account, ICallback cb) throws RemoteException;

    void registerByPhoneNumber(String account, String password, String code, ICallback cb) throws RemoteException;

    void requestMergeAccount(String account, ICallback cb) throws RemoteException;

    void setCurrentAccount(String account) throws RemoteException;

    void unregistAccountListener(IAccountListener listener) throws RemoteException;

    void unregistAuthExpiredListener(IAuthExpiredListener listener) throws RemoteException;

    void updateUserInfo(String account, ICallback cb) throws RemoteException;

    void uploadPortrait(String account, String filePath, ICallback cb) throws RemoteException;

    String getCurrentAccount() throws RemoteException;

    void getWebToken(String account, ICallback cb) throws RemoteException;

    void initOathAccount(String account, String appKey, String appSecret, String token, String tokenSecret, boolean appFolder, boolean isCurrent, ICallback cb) throws RemoteException;

    void initAccount(String account, String appKey, String appSecret, String token, String tokenSecret, boolean appFolder, boolean isCurrent) throws RemoteException;

    String[] getUserSession(String account) throws RemoteException;

    UserInfo getUserInfo(String account) throws RemoteException;

    void getUserPoints(String account, ICallback cb) throws RemoteException;

    void sendWeiboAfterSign(String account, String accessToken, ICallback cb) throws RemoteException;

    void loginByQQ(String account, String key, String secret, String oauthKey, boolean isCurrent, ICallback cb) throws RemoteException;

    void loginBySinaWeibo(String account, String key, String secret, String oauthKey, boolean isCurrent, ICallback cb) throws RemoteException;

    void loginByXiaomi(String xiaomiId, String token, String password, boolean isCurrent, ICallback cb) throws RemoteException;

    void loginByXiaomiNative(String account, String xiaomiId, String token, String key, String macKey, boolean isCurrent, ICallback cb) throws RemoteException;

    void tryRegisterbySms(String addresss, ICallback cb) throws RemoteException;

    void requestRegisterSms(ICallback cb) throws RemoteException;

    /** Binder base of the service implementation, with the proxy for remote binders. */
    public static abstract class Stub extends android.os.Binder implements IAccountService {
        private static final String DESCRIPTOR = "cn.sybedor.android.service.aidl.IAccountService";
        static final int TRANSACTION_assignNewToken = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_authExpired = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_authorizedToOther = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_changePassword = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_changeBind = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_checkBind = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_requestChangeBind = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_requestVerifyBind = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_verifyBind = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_requestBindMobile = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_requestBindEmail = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_bindAccount = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_bindMobile = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_bindWithEmail = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_bindWithMobile = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_checkin = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_cleanUserData = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_delete = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_deleteSessions = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getAccountList = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getLoginedAccounts = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getUserDataSize = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_isLogined_1 = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_isLogined_2 = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_isAuthExpired = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_loadPortrait = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_logout_2 = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_logout_3 = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_registAccountListener = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_registAuthExpiredListener = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_requestRegMobileCode = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_registerByPhoneNumber = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_requestMergeAccount = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_setCurrentAccount = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_unregistAccountListener = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_unregistAuthExpiredListener = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_updateUserInfo = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_uploadPortrait = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_getCurrentAccount = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_getWebToken = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_initOathAccount = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_initAccount = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_getUserSession = IBinder.FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_getUserInfo = IBinder.FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_getUserPoints = IBinder.FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_sendWeiboAfterSign = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_loginByQQ = IBinder.FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_loginBySinaWeibo = IBinder.FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_loginByXiaomi = IBinder.FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_loginByXiaomiNative = IBinder.FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_tryRegisterbySms = IBinder.FIRST_CALL_TRANSACTION + 52;
        static final int TRANSACTION_requestRegisterSms = IBinder.FIRST_CALL_TRANSACTION + 53;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Casts a binder to IAccountService, wrapping a remote one in a proxy. */
        public static IAccountService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAccountService) {
                return (IAccountService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_assignNewToken: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.assignNewToken(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_authExpired: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                this.authExpired(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_authorizedToOther: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                long _arg2 = data.readLong();
                ICallback _arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.authorizedToOther(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_changePassword: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                ICallback _arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.changePassword(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_changeBind: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                ICallback _arg4 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.changeBind(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_checkBind: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.checkBind(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_requestChangeBind: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                ICallback _arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.requestChangeBind(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_requestVerifyBind: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.requestVerifyBind(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_verifyBind: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                ICallback _arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.verifyBind(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_requestBindMobile: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.requestBindMobile(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_requestBindEmail: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.requestBindEmail(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_bindAccount: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                ICallback _arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.bindAccount(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_bindMobile: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                ICallback _arg4 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.bindMobile(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_bindWithEmail: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                ICallback _arg4 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.bindWithEmail(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_bindWithMobile: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                ICallback _arg4 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.bindWithMobile(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_checkin: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.checkin(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_cleanUserData: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _arg1 = (0 != data.readInt());
                boolean _arg2 = (0 != data.readInt());
                this.cleanUserData(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_delete: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.delete(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_deleteSessions: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _arg1 = (0 != data.readInt());
                boolean _arg2 = (0 != data.readInt());
                boolean _arg3 = (0 != data.readInt());
                ICallback _arg4 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.deleteSessions(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getAccountList: {
                data.enforceInterface(DESCRIPTOR);
                Result _result = this.getAccountList();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getLoginedAccounts: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = (0 != data.readInt());
                String[] _result = this.getLoginedAccounts(_arg0);
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getUserDataSize: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                long _result = this.getUserDataSize(_arg0);
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_isLogined_1: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _result = this.isLogined(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isLogined_2: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _arg1 = (0 != data.readInt());
                boolean _result = this.isLogined(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isAuthExpired: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _result = this.isAuthExpired(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_loadPortrait: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.loadPortrait(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_login: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                boolean _arg2 = (0 != data.readInt());
                ICallback _arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.login(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_logout_2: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.logout(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_logout_3: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                Bundle _arg2 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                this.logout(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_register: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.register(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_registAccountListener: {
                data.enforceInterface(DESCRIPTOR);
                IAccountListener _arg0 = IAccountListener.Stub.asInterface(data.readStrongBinder());
                this.registAccountListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_registAuthExpiredListener: {
                data.enforceInterface(DESCRIPTOR);
                IAuthExpiredListener _arg0 = IAuthExpiredListener.Stub.asInterface(data.readStrongBinder());
                this.registAuthExpiredListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_requestRegMobileCode: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.requestRegMobileCode(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_registerByPhoneNumber: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                ICallback _arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.registerByPhoneNumber(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_requestMergeAccount: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.requestMergeAccount(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setCurrentAccount: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                this.setCurrentAccount(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregistAccountListener: {
                data.enforceInterface(DESCRIPTOR);
                IAccountListener _arg0 = IAccountListener.Stub.asInterface(data.readStrongBinder());
                this.unregistAccountListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregistAuthExpiredListener: {
                data.enforceInterface(DESCRIPTOR);
                IAuthExpiredListener _arg0 = IAuthExpiredListener.Stub.asInterface(data.readStrongBinder());
                this.unregistAuthExpiredListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_updateUserInfo: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.updateUserInfo(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_uploadPortrait: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.uploadPortrait(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getCurrentAccount: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getCurrentAccount();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getWebToken: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.getWebToken(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_initOathAccount: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                String _arg4 = data.readString();
                boolean _arg5 = (0 != data.readInt());
                boolean _arg6 = (0 != data.readInt());
                ICallback _arg7 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.initOathAccount(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_initAccount: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                String _arg4 = data.readString();
                boolean _arg5 = (0 != data.readInt());
                boolean _arg6 = (0 != data.readInt());
                this.initAccount(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getUserSession: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String[] _result = this.getUserSession(_arg0);
                reply.writeNoException();
                reply.writeStringArray(_result);
                return true;
            }
            case TRANSACTION_getUserInfo: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                UserInfo _result = this.getUserInfo(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getUserPoints: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.getUserPoints(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_sendWeiboAfterSign: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.sendWeiboAfterSign(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_loginByQQ: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                boolean _arg4 = (0 != data.readInt());
                ICallback _arg5 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.loginByQQ(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_loginBySinaWeibo: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                boolean _arg4 = (0 != data.readInt());
                ICallback _arg5 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.loginBySinaWeibo(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_loginByXiaomi: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                boolean _arg3 = (0 != data.readInt());
                ICallback _arg4 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.loginByXiaomi(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_loginByXiaomiNative: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                String _arg4 = data.readString();
                boolean _arg5 = (0 != data.readInt());
                ICallback _arg6 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.loginByXiaomiNative(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_tryRegisterbySms: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.tryRegisterbySms(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_requestRegisterSms: {
                data.enforceInterface(DESCRIPTOR);
                ICallback _arg0 = ICallback.Stub.asInterface(data.readStrongBinder());
                this.requestRegisterSms(_arg0);
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAccountService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void assignNewToken(String account, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_assignNewToken, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void authExpired(String account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    mRemote.transact(TRANSACTION_authExpired, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void authorizedToOther(String account, String key, long expires, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(key);
                    _data.writeLong(expires);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_authorizedToOther, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void changePassword(String account, String oldPW, String newPW, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(oldPW);
                    _data.writeString(newPW);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_changePassword, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void changeBind(String account, String old, String newBind, String code, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(old);
                    _data.writeString(newBind);
                    _data.writeString(code);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_changeBind, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkBind(String account, int checkType, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeInt(checkType);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_checkBind, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestChangeBind(String account, String old, String newBind, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(old);
                    _data.writeString(newBind);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_requestChangeBind, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestVerifyBind(String account, String email, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(email);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_requestVerifyBind, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void verifyBind(String account, String bind, String code, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(bind);
                    _data.writeString(code);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_verifyBind, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestBindMobile(String account, String mobile, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(mobile);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_requestBindMobile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestBindEmail(String account, String email, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(email);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_requestBindEmail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void bindAccount(String account, String email, String password, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(email);
                    _data.writeString(password);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_bindAccount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void bindMobile(String account, String mobile, String password, String code, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(mobile);
                    _data.writeString(password);
                    _data.writeString(code);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_bindMobile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void bindWithEmail(String account, String email, String password, String code, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(email);
                    _data.writeString(password);
                    _data.writeString(code);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_bindWithEmail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void bindWithMobile(String account, String mobile, String password, String code, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(mobile);
                    _data.writeString(password);
                    _data.writeString(code);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_bindWithMobile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkin(String account, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_checkin, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cleanUserData(String account, boolean cleanDb, boolean cleanDownloaded) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeInt(cleanDb ? 1 : 0);
                    _data.writeInt(cleanDownloaded ? 1 : 0);
                    mRemote.transact(TRANSACTION_cleanUserData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void delete(String account, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_delete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteSessions(String account, boolean self, boolean openToken, boolean api, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeInt(self ? 1 : 0);
                    _data.writeInt(openToken ? 1 : 0);
                    _data.writeInt(api ? 1 : 0);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_deleteSessions, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Result getAccountList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Result _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAccountList, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? (Result) Result.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String[] getLoginedAccounts(boolean forApi) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(forApi ? 1 : 0);
                    mRemote.transact(TRANSACTION_getLoginedAccounts, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getUserDataSize(String account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    mRemote.transact(TRANSACTION_getUserDataSize, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isLogined(String account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    mRemote.transact(TRANSACTION_isLogined_1, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isLogined(String account, boolean includeExpired) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeInt(includeExpired ? 1 : 0);
                    mRemote.transact(TRANSACTION_isLogined_2, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isAuthExpired(String account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    mRemote.transact(TRANSACTION_isAuthExpired, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void loadPortrait(String url, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_loadPortrait, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void login(String account, String password, boolean isCurrent, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(password);
                    _data.writeInt(isCurrent ? 1 : 0);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_login, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void logout(String account, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_logout_2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void logout(String account, ICallback cb, Bundle param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_logout_3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void register(String account, String password, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(password);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_register, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registAccountListener(IAccountListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_registAccountListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registAuthExpiredListener(IAuthExpiredListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_registAuthExpiredListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestRegMobileCode(String account, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_requestRegMobileCode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerByPhoneNumber(String account, String password, String code, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(password);
                    _data.writeString(code);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerByPhoneNumber, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestMergeAccount(String account, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_requestMergeAccount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setCurrentAccount(String account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    mRemote.transact(TRANSACTION_setCurrentAccount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregistAccountListener(IAccountListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregistAccountListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregistAuthExpiredListener(IAuthExpiredListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregistAuthExpiredListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateUserInfo(String account, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_updateUserInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uploadPortrait(String account, String filePath, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(filePath);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_uploadPortrait, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCurrentAccount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentAccount, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void getWebToken(String account, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_getWebToken, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void initOathAccount(String account, String appKey, String appSecret, String token, String tokenSecret, boolean appFolder, boolean isCurrent, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(appKey);
                    _data.writeString(appSecret);
                    _data.writeString(token);
                    _data.writeString(tokenSecret);
                    _data.writeInt(appFolder ? 1 : 0);
                    _data.writeInt(isCurrent ? 1 : 0);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_initOathAccount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void initAccount(String account, String appKey, String appSecret, String token, String tokenSecret, boolean appFolder, boolean isCurrent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(appKey);
                    _data.writeString(appSecret);
                    _data.writeString(token);
                    _data.writeString(tokenSecret);
                    _data.writeInt(appFolder ? 1 : 0);
                    _data.writeInt(isCurrent ? 1 : 0);
                    mRemote.transact(TRANSACTION_initAccount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String[] getUserSession(String account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    mRemote.transact(TRANSACTION_getUserSession, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public UserInfo getUserInfo(String account) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                UserInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    mRemote.transact(TRANSACTION_getUserInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt()) ? UserInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void getUserPoints(String account, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_getUserPoints, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendWeiboAfterSign(String account, String accessToken, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(accessToken);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_sendWeiboAfterSign, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loginByQQ(String account, String key, String secret, String oauthKey, boolean isCurrent, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(key);
                    _data.writeString(secret);
                    _data.writeString(oauthKey);
                    _data.writeInt(isCurrent ? 1 : 0);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_loginByQQ, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loginBySinaWeibo(String account, String key, String secret, String oauthKey, boolean isCurrent, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(key);
                    _data.writeString(secret);
                    _data.writeString(oauthKey);
                    _data.writeInt(isCurrent ? 1 : 0);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_loginBySinaWeibo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loginByXiaomi(String xiaomiId, String token, String password, boolean isCurrent, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(xiaomiId);
                    _data.writeString(token);
                    _data.writeString(password);
                    _data.writeInt(isCurrent ? 1 : 0);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_loginByXiaomi, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void loginByXiaomiNative(String account, String xiaomiId, String token, String key, String macKey, boolean isCurrent, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(account);
                    _data.writeString(xiaomiId);
                    _data.writeString(token);
                    _data.writeString(key);
                    _data.writeString(macKey);
                    _data.writeInt(isCurrent ? 1 : 0);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_loginByXiaomiNative, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void tryRegisterbySms(String addresss, ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(addresss);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_tryRegisterbySms, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestRegisterSms(ICallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(TRANSACTION_requestRegisterSms, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
