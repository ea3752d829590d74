package com.cyvolio.shortvideo.api.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.activity.BaseLoginActivity;
import com.cyvolio.shortvideo.activity.PhoneNumLoginActivity;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.user.BindPhoneRequest;
import com.cyvolio.shortvideo.api.user.BindPhoneResponse;
import com.cyvolio.shortvideo.api.user.BindThirdPartyRequest;
import com.cyvolio.shortvideo.api.user.BindThirdPartyResponse;
import com.cyvolio.shortvideo.api.user.GetOAuthAccountListRequest;
import com.cyvolio.shortvideo.api.user.GetPhoneCodeRequest;
import com.cyvolio.shortvideo.api.user.LoginResponse;
import com.cyvolio.shortvideo.api.user.PhoneLoginRequest;
import com.cyvolio.shortvideo.api.user.UnBindRequest;
import com.cyvolio.shortvideo.api.user.UnBindResponse;
import com.cyvolio.shortvideo.api.user.UserApiImpl;
import com.cyvolio.shortvideo.common.account.UserInfo;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.user.event.BindResultEvent;
import com.cyvolio.shortvideo.user.event.LoginState;
import com.cyvolio.shortvideo.user.event.SessionInfo;
import com.cyvolio.shortvideo.user.event.SmsCode;
import com.michael.corelib.internet.core.NetWorkException;
import com.michael.corelib.internet.core.util.JsonUtils;

/**
 * Sign-in and account binding of the short-video user. Channel numbers: 1 Xiaomi, 2 WeChat,
 * 3 mobile phone, 4 Weibo, 5 QQ; mode is "login" or "bind". The phone channel runs against the
 * app's server (PhoneNumLoginActivity collects number and code); the other channels need their
 * vendors' sign-in SDKs, which this build does not hold, so they answer "not available".
 * Results go out on the RxBus: LoginState (status 0 logged in, 1 failed), the user.event.UserInfo
 * bind result (code 0 bound, 1 failed), BaseLoginActivity.AccountBindEvent on a bind or unbind,
 * SmsCode / SessionInfo / BindResultEvent for the WeChat steps of the web pages.
 * The request methods block: callers run them off the main thread.
 */
public class LoginApi {

    public static final int TYPE_XIAOMI = 1;
    public static final int TYPE_WECHAT = 2;
    public static final int TYPE_MOBILE = 3;
    public static final int TYPE_WEIBO = 4;
    public static final int TYPE_QQ = 5;

    public static final String MODE_LOGIN = "login";
    public static final String MODE_BIND = "bind";

    /** The WeChat app id the app registers with (as LoginActivity does). */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private static final int RESULT_OK = 0;
    private static final int RESULT_FAILED = 1;
    /** SmsCode.expireSeconds for "WeChat is not installed", as WebPageActivity reads it. */
    private static final int WX_NOT_INSTALLED = -6;

    private static volatile LoginApi instance;

    private String pageName;

    public static LoginApi getInstance() {
        if (instance == null) {
            synchronized (LoginApi.class) {
                if (instance == null) {
                    instance = new LoginApi();
                }
            }
        }
        return instance;
    }

    private LoginApi() {
    }

    /** The page the sign-in was started from; sent along when the profile is refreshed. */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void login(Activity activity, int type, String mode) {
        if (type == TYPE_MOBILE) {
            Intent intent = new Intent(activity, PhoneNumLoginActivity.class);
            if (MODE_BIND.equals(mode)) {
                intent.putExtra("key_type", MODE_BIND);
            }
            activity.startActivity(intent);
            return;
        }
        // The vendor sign-in SDK of this channel is not part of the build.
        Toast.makeText(activity, R.string.login_channel_not_available, Toast.LENGTH_SHORT).show();
        if (MODE_BIND.equals(mode)) {
            postBindResult(RESULT_FAILED, activity.getString(R.string.login_channel_not_available));
        } else {
            postLoginState(false, RESULT_FAILED, null);
        }
    }

    /** WeChat authorization for a web page; WeChat is not available here, which the page is told. */
    public void startWxAuth(Activity activity, int type, String mode) {
        SmsCode code = new SmsCode();
        code.expireSeconds = WX_NOT_INSTALLED;
        RxBus.getInstance().post(code);
    }

    /**
     * Turns a WeChat authorization code into the open id and token; that exchange needs WeChat's
     * sign-in SDK and app secret, which the app does not hold, so the page gets the failure (-1).
     */
    public void requestWxToken(String code) {
        SessionInfo info = new SessionInfo();
        info.code = -1;
        RxBus.getInstance().post(info);
    }

    /** Binds the WeChat account (open id, access token, union id) to the logged-in user. */
    public void bindWxAccount(final String openId, final String accessToken, final String unionId) {
        ThreadUtils.execute2(new Runnable() {
            @Override
            public void run() {
                BindThirdPartyRequest request = new BindThirdPartyRequest();
                request.type = "weichat";
                request.appId = WECHAT_APP_ID;
                request.openId = openId;
                request.accessToken = accessToken;
                request.unionId = unionId;
                BindResultEvent event = new BindResultEvent();
                event.openId = unionId;
                event.token = openId;
                try {
                    BindThirdPartyResponse response = InternetUtil.request(getContext(), request);
                    event.code = response != null && response.bindResult ? RESULT_OK : -1;
                    if (event.code == RESULT_OK) {
                        RxBus.getInstance().post(new BaseLoginActivity.AccountBindEvent("weichat", response.userName, true));
                    }
                } catch (NetWorkException e) {
                    e.printStackTrace();
                    event.code = e.getCode() > 0 ? e.getCode() : -1;
                }
                RxBus.getInstance().post(event);
            }
        });
    }

    /** The sign-in accounts bound to the logged-in user, or null when they could not be read. */
    public GetOAuthAccountListResponse getOAuthAccountList() {
        try {
            return InternetUtil.request(getContext(), new GetOAuthAccountListRequest());
        } catch (NetWorkException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reads the logged-in user's profile again, which updates the session. */
    public void refreshLogin() {
        if (UserSession.getInstance().isLoggedIn()) {
            UserApiImpl.getInstance().getCurrentUserInfo(pageName);
        }
    }

    /** Asks the server to text a code to the number; type is "loginByMobile" or "bindMobile". */
    public CommonResultResponse sendVerificationCode(String mobile, String type) {
        GetPhoneCodeRequest request = new GetPhoneCodeRequest();
        request.mobile = mobile;
        request.type = type;
        try {
            return InternetUtil.request(getContext(), request);
        } catch (NetWorkException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Logs in with the number and its texted code; the result goes out as LoginState. */
    public void loginByMobile(String mobile, String code) {
        PhoneLoginRequest request = new PhoneLoginRequest();
        request.mobile = mobile;
        request.mobileCode = code;
        LoginResponse response = null;
        try {
            response = JsonUtils.parse(InternetUtil.request(getContext(), request), LoginResponse.class);
        } catch (NetWorkException e) {
            e.printStackTrace();
        }
        if (response == null || response.userId <= 0 || TextUtils.isEmpty(response.t)) {
            postLoginState(false, RESULT_FAILED, mobile);
            return;
        }
        response.loginType = "mobile";
        UserInfo user = new UserInfo();
        user.setUid(response.userId);
        user.setUserName(response.userName);
        user.setSex(response.sex);
        user.setHeadIconUrl(response.headIconUrl);
        user.setToken(response.t);
        user.setUserSecretKey(response.userSecretKey);
        user.setPhoneNum(TextUtils.isEmpty(response.bindMobile) ? mobile : response.bindMobile);
        user.setExistAccountExceptMobile(String.valueOf(response.existAccountExceptMobile));
        UserSession.getInstance().login(user);
        postLoginState(true, RESULT_OK, mobile);
    }

    /** Binds the number (with its texted code) to the logged-in user. */
    public void bindMobile(String mobile, String code) {
        BindPhoneRequest request = new BindPhoneRequest();
        request.mobile = mobile;
        request.mobileCode = code;
        BindPhoneResponse response = null;
        try {
            response = InternetUtil.request(getContext(), request);
        } catch (NetWorkException e) {
            e.printStackTrace();
        }
        if (response == null || response.result != 0) {
            postBindResult(RESULT_FAILED, null);
            return;
        }
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            user.setPhoneNum(mobile);
            UserSession.getInstance().updateUser(user);
        }
        postBindResult(RESULT_OK, null);
        RxBus.getInstance().post(new BaseLoginActivity.AccountBindEvent("mobile", mobile, true));
    }

    /** Unbinds the account of the type ("mobile", "weichat", "xiaomi", "qq", "weibo"). */
    public void unbindAccount(String type) {
        UnBindRequest request = new UnBindRequest();
        request.userAccountType = type;
        try {
            UnBindResponse response = InternetUtil.request(getContext(), request);
            if (response != null && response.result == 0) {
                RxBus.getInstance().post(new BaseLoginActivity.AccountBindEvent(type, null, false));
            }
        } catch (NetWorkException e) {
            e.printStackTrace();
        }
    }

    private void postLoginState(boolean loggedIn, int status, String phone) {
        LoginState state = new LoginState();
        state.loggedIn = loggedIn;
        state.status = status;
        state.phone = phone;
        RxBus.getInstance().post(state);
    }

    private void postBindResult(int code, String message) {
        com.cyvolio.shortvideo.user.event.UserInfo info = new com.cyvolio.shortvideo.user.event.UserInfo();
        info.code = code;
        info.message = message;
        RxBus.getInstance().post(info);
    }

    private static Context getContext() {
        return ShortVideoApplication.getInstance().getApplicationContext();
    }
}
