package com.cyvolio.shortvideo.api.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.activity.BaseLoginActivity;
import com.cyvolio.shortvideo.activity.InterestRecommendActivity;
import com.cyvolio.shortvideo.activity.PhoneNumLoginActivity;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.user.BindPhoneRequest;
import com.cyvolio.shortvideo.api.user.BindPhoneResponse;
import com.cyvolio.shortvideo.api.user.BindThirdPartyRequest;
import com.cyvolio.shortvideo.api.user.BindThirdPartyResponse;
import com.cyvolio.shortvideo.api.user.GetOAuthAccountListRequest;
import com.cyvolio.shortvideo.api.user.GetPhoneCodeRequest;
import com.cyvolio.shortvideo.api.user.InterestRecommendRequest;
import com.cyvolio.shortvideo.api.user.LoginResponse;
import com.cyvolio.shortvideo.api.user.PhoneLoginRequest;
import com.cyvolio.shortvideo.api.user.RecommendFollowResponse;
import com.cyvolio.shortvideo.api.user.ThirdPartyLoginRequest;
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
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sign-in and account binding of the short-video user. Channel numbers: 1 Xiaomi, 2 WeChat,
 * 3 mobile phone, 4 Weibo, 5 QQ; mode is "login" or "bind". The phone channel runs against the
 * app's server (PhoneNumLoginActivity collects number and code); QQ and Weibo sign in through
 * their vendors' SDKs, whose account is then signed in (user.loginByOAuth) or bound at the app's
 * server; WeChat is asked whether it is installed; Xiaomi's sign-in SDK is not in the build.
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

    /** The app ids the app registers with at WeChat, QQ and Weibo (as LoginActivity and ShareHelper do). */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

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

    public void login(final Activity activity, int type, final String mode) {
        if (type == TYPE_MOBILE) {
            Intent intent = new Intent(activity, PhoneNumLoginActivity.class);
            if (MODE_BIND.equals(mode)) {
                intent.putExtra("key_type", MODE_BIND);
            }
            activity.startActivity(intent);
        } else if (type == TYPE_QQ) {
            QQAuth.createInstance(QQ_APP_ID, activity).login(activity, "get_user_info", new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    JSONObject values = (JSONObject) response;
                    signInWith("qq", QQ_APP_ID, values.optString("openid"), values.optString("access_token"), mode);
                }

                @Override
                public void onError(UiError error) {
                    failed(activity, mode, 0);
                }

                @Override
                public void onCancel() {
                    failed(activity, mode, 0);
                }
            });
        } else if (type == TYPE_WEIBO) {
            WeiboAuth auth = new WeiboAuth(activity, WEIBO_APP_KEY, "https://api.weibo.com/oauth2/default.html", "all");
            new SsoHandler(activity, auth).authorize(new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle values) {
                    Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                    signInWith("weibo", WEIBO_APP_KEY, token.getUid(), token.getToken(), mode);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    failed(activity, mode, 0);
                }

                @Override
                public void onCancel() {
                    failed(activity, mode, 0);
                }
            });
        } else if (type == TYPE_WECHAT && !WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID, false).isWXAppInstalled()) {
            failed(activity, mode, R.string.weixin_not_installed);
        } else {
            // The vendor sign-in SDK of this channel is not part of the build.
            failed(activity, mode, R.string.login_channel_not_available);
        }
    }

    /** The sign-in or bind failed: the person is told MESSAGE (0: that it failed), its screens too. */
    private void failed(Activity activity, String mode, int message) {
        if (message == 0) {
            message = MODE_BIND.equals(mode) ? R.string.bind_failed : R.string.login_failed;
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        if (MODE_BIND.equals(mode)) {
            postBindResult(RESULT_FAILED, activity.getString(message));
        } else {
            postLoginState(false, RESULT_FAILED, null);
        }
    }

    /** Signs in with (or binds) the account a vendor's SDK handed over ("qq", "weibo"). */
    private void signInWith(final String type, final String appId, final String openId, final String token, final String mode) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (MODE_BIND.equals(mode)) {
                    postBindResult(bindAccount(type, appId, openId, token, null) == RESULT_OK ? RESULT_OK : RESULT_FAILED, null);
                    return;
                }
                ThirdPartyLoginRequest request = new ThirdPartyLoginRequest();
                request.type = "weibo".equals(type) ? "wb" : type;
                request.appId = appId;
                request.openId = openId;
                request.accessToken = token;
                LoginResponse response = null;
                try {
                    response = JsonUtils.parse(InternetUtil.request(getContext(), request), LoginResponse.class);
                } catch (NetWorkException e) {
                    e.printStackTrace();
                }
                startSession(response, type, null);
            }
        });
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
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                BindResultEvent event = new BindResultEvent();
                event.openId = unionId;
                event.token = openId;
                event.code = bindAccount("weichat", WECHAT_APP_ID, openId, accessToken, unionId);
                RxBus.getInstance().post(event);
            }
        });
    }

    /** Binds the account to the logged-in user: 0 when bound, else the error code (-1 without one). Blocks. */
    private int bindAccount(String type, String appId, String openId, String accessToken, String unionId) {
        BindThirdPartyRequest request = new BindThirdPartyRequest();
        request.type = type;
        request.appId = appId;
        request.openId = openId;
        request.accessToken = accessToken;
        request.unionId = unionId;
        try {
            BindThirdPartyResponse response = InternetUtil.request(getContext(), request);
            if (response != null && response.bindResult) {
                RxBus.getInstance().post(new BaseLoginActivity.AccountBindEvent(type, response.userName, true));
                return RESULT_OK;
            }
            return -1;
        } catch (NetWorkException e) {
            e.printStackTrace();
            return e.getCode() > 0 ? e.getCode() : -1;
        }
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
        startSession(response, "mobile", mobile);
    }

    /** The session of a sign-in's reply (of the login type), told as LoginState. */
    private void startSession(LoginResponse response, String loginType, String mobile) {
        if (response == null || response.userId <= 0 || TextUtils.isEmpty(response.t)) {
            postLoginState(false, RESULT_FAILED, mobile);
            return;
        }
        response.loginType = loginType;
        UserInfo user = new UserInfo();
        user.setUid(response.userId);
        user.setUserName(response.userName);
        user.setSex(response.sex);
        user.setHeadIconUrl(response.headIconUrl);
        user.setToken(response.t);
        user.setUserSecretKey(response.userSecretKey);
        user.setPhoneNum(TextUtils.isEmpty(response.bindMobile) ? mobile : response.bindMobile);
        user.setExistAccountExceptMobile(response.existAccountExceptMobile ? "1" : "0");
        UserSession.getInstance().login(user);
        if (response.isNewUser) {
            offerInterests(user.getUid());
        }
        postLoginState(true, RESULT_OK, mobile);
    }

    /** A new user is offered groups of users to follow by interest, when the server has some. */
    private void offerInterests(long uid) {
        try {
            RecommendFollowResponse recommend = InternetUtil.request(getContext(), new InterestRecommendRequest(String.valueOf(uid)));
            if (recommend != null && recommend.list != null && !recommend.list.isEmpty()) {
                getContext().startActivity(new Intent(getContext(), InterestRecommendActivity.class)
                        .putExtra("interest_recommend_data", new ArrayList<>(recommend.list))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (NetWorkException e) {
            e.printStackTrace();
        }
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
