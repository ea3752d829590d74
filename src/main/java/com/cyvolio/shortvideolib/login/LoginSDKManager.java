/*
 * Process-wide holder of the login state: session id, user id, and a User carrying the T value and
 * secret key that request signing reads. getInstance builds a single instance lazily, with
 * double-checked locking on a volatile field, and keeps the application context of the first
 * caller. Either setLoginInfo overload records the session and user id and then calls setTInfo to
 * build the User. logout clears the ids and the User. isLogined depends only on the user id being
 * non-empty.
 */
package com.cyvolio.shortvideolib.login;

import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.XlpsLoginInfo;
import com.cyvolio.shortvideolib.user.User;

public class LoginSDKManager {

    private static volatile LoginSDKManager instance;


    public static final int RESULT_OK = 0;
    private String mSession;
    private User mCurrentUser;
    private boolean mIsVip;
    private String mLastKey;
    private String mCurrentSetedUserId;
    private String mCurrentSetedSessionId;
    private Context context;

    private LoginSDKManager(Context context) {
        this.context = context;
    }

    /**
     * The context is used only on the first call, and later calls ignore it. A null context on
     * that first call throws NullPointerException.
     */
    public static LoginSDKManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginSDKManager.class) {
                if (instance == null) {
                    instance = new LoginSDKManager(
                            context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    public boolean isLogined() {
        return !TextUtils.isEmpty(mCurrentSetedUserId);
    }

    /**
     * logout, clear related logic data.
     */
    public void logout() {
        mCurrentSetedSessionId = "";
        mCurrentSetedUserId = "";
        mCurrentUser = null;
    }

    public void setLoginInfo(XlpsLoginInfo loginInfo) {
        mSession = loginInfo.session;
        mCurrentSetedUserId = loginInfo.userId;
        mCurrentSetedSessionId = loginInfo.session;
        setTInfo(loginInfo.userId, loginInfo.T, loginInfo.userSecretKey);
        // Only VIP logins raise the global maximum video duration to the recorder duration.
        // Non-VIP logins leave it as it is.
        if (loginInfo.isVip) {
            SdkConfig.VIDEO_MAX_DURATION = SdkConfig.VIDEO_RECORDER_DURATON;
        }
    }

    public void setLoginInfo(String session, String selfId, String tText,
            String secretkey) {
        mSession = session;
        mCurrentSetedUserId = selfId;
        mCurrentSetedSessionId = session;
        setTInfo(mCurrentSetedUserId, tText, secretkey);

    }

    /**
     * userId must be a decimal long string, because Long.valueOf throws NumberFormatException on
     * null, empty or non-numeric input. In that case mCurrentUser keeps its previous value, while
     * the ids that setLoginInfo already set stay updated.
     */
    public void setTInfo(String userId, String text, String secretKey) {
        User user = new User();
        user.setUserId(Long.valueOf(userId));
        user.setT(text);
        user.setUserSecretKey(secretKey);
        mCurrentUser = user;
    }

    private static final String TAG = LoginSDKManager.class.getName();

    /**
     * Returns the session id that logout clears. mSession is not read here.
     */
    public String getSession() {
        return mCurrentSetedSessionId;
    }

    public String getUserId() {
        return mCurrentSetedUserId;
    }



    public User getmCurrentUser() {
        return mCurrentUser;
    }

    public void setmCurrentUser(User user) {
        mCurrentUser = user;
    }
}
