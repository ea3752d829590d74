/*
 * Fetches a user's profile on a background thread and posts the result as a UserInfoEvent on the
 * default EventBus. When the fetched user is the logged-in user, it also copies the profile into
 * the current user held by the login manager. A lazily created singleton keeps only a weak
 * reference to the application context. Every public method returns without effect once that
 * context has been collected. increaseUploadVideoCount and saveMineUserInfo both read the current
 * user from the login manager, change it and store it back with setmCurrentUser.
 */
package com.cyvolio.shortvideolib.user;

import android.content.Context;

import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideolib.api.user.XunleiGetUserInfoResponse;
import com.cyvolio.shortvideolib.api.user.XunleiUserInfoRequest;
import com.cyvolio.shortvideolib.api.user.XunleiUserInfoResponse;
import com.cyvolio.shortvideolib.api.user.event.UserInfoEvent;
import com.cyvolio.shortvideolib.login.LoginSDKManager;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.JsonParser;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * Description : 获取用户信息管理类
 */
public class UserInfoManager {

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private volatile static UserInfoManager instance;
    /**
     * Holds the application context rather than the caller's context, and only weakly, so no
     * Activity is kept alive by this singleton.
     */
    private WeakReference<Context> mRef;

    private UserInfoManager(Context context) {
        mRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * The context is used only on the very first call; later calls ignore their argument and
     * return the existing instance.
     */
    public static UserInfoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(final long userId, final String from) {
        // With the context gone nothing is fetched and no event is posted, so subscribers receive
        // nothing at all.
        if (null == mRef || null == mRef.get()) {
            return;
        }
        // The request runs on a pool thread, so the event below is also posted from that worker
        // thread, not the caller's.
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                String url = ApiConstant.getBaseMcpApiUrl() + "api/user/getRa2UserInfo";
                XunleiUserInfoRequest request = new XunleiUserInfoRequest(url);
                request.userId = userId;
                // A null or failed response posts no event; only a readable response leads to a
                // post.
                XunleiUserInfoResponse resp = (XunleiUserInfoResponse) request.performConnect();
                if (resp != null && resp.isResponseOk()) {
                    try {
                        XunleiGetUserInfoResponse getUserInfoResponse = JsonParser.parseJson2Object(XunleiGetUserInfoResponse.class, resp.getResult());

                        // The result code is -1 when the body parses to null and 0 otherwise; a -1
                        // event is still posted, with only from and resultCode set.
                        int resultCode = -1;
                        if (getUserInfoResponse != null) {
                            resultCode = 0;
                        }
                        // If the login manager's user id is not a numeric string, Long.valueOf
                        // throws, the catch below swallows it and no event is posted, even when
                        // another user's profile was requested.
                        long loginUserId = Long.valueOf(LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).getUserId());
                        //将我的个人信息进行保存
                        if (resultCode == 0 && getUserInfoResponse != null && userId == loginUserId) {
                            saveMineUserInfo(getUserInfoResponse);
                        }
                        UserInfoEvent event = new UserInfoEvent();
                        // from is copied unchanged from the caller, so it comes back to
                        // subscribers alongside the result.
                        event.from = from;
                        event.resultCode = resultCode;
                        if (getUserInfoResponse != null && resultCode == 0) {
                            event.messageCount = getUserInfoResponse.messageCount;
                            event.newMessageCount = getUserInfoResponse.newMessageCount;
                            event.followedTagCount = getUserInfoResponse.followedTagCount;
                            event.videoCount = getUserInfoResponse.videoCount;
                            event.userName = getUserInfoResponse.userName;
                            event.headIconUrl = getUserInfoResponse.headIconUrl;
                            event.sex = getUserInfoResponse.sex;
                            // The response's description is carried in the event as info.
                            event.info = getUserInfoResponse.description;
                            event.likedVideoCount = getUserInfoResponse.userPrasieCount;//点赞数量 userPrasieCount
                            event.userFollowCount = getUserInfoResponse.userFollowCount;//关注的人数量
                            event.userFollowMeCount = getUserInfoResponse.userFansCount;//关注我的人数量
                            event.isFollowed = getUserInfoResponse.isFollowed;
                            // The id comes from the request argument, not from the response body.
                            event.userId = userId;
                            event.point = getUserInfoResponse.point;
                            event.isSpecial = getUserInfoResponse.isSpecial;
                            event.registTime = getUserInfoResponse.registTime;
                            event.videoPlayCount = getUserInfoResponse.videoPlayCount;
                            event.darenNotify = getUserInfoResponse.darenNotify;

                        }
                        EventBus.getDefault().post(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 上传完视频，将视频数量加一
     */
    public void increaseUploadVideoCount() {
        if (null == mRef || null == mRef.get()) {
            return;
        }
        Context context = mRef.get();
        // The count is raised locally only; nothing is sent to the server. With no current user
        // the call does nothing.
        User user = LoginSDKManager.getInstance(context).getmCurrentUser();
        if (user != null) {
            long videoCount = user.getUploadVideoCount();
            user.setUploadVideoCount(videoCount + 1);
            // Storing the changed user back is what makes the new count visible through the login
            // manager.
            LoginSDKManager.getInstance(context).setmCurrentUser(user);
        }
    }

    /**
     * 将我的个人信息保存起来
     */
    public void saveMineUserInfo(XunleiGetUserInfoResponse info) {
        // Public and also called from the worker thread in getUserInfo. A null profile or a
        // collected context leaves the stored user unchanged.
        Context context = mRef.get();
        if (null == info || null == context) {
            return;
        }
        User user = LoginSDKManager.getInstance(context).getmCurrentUser();
        if (user != null) {
            user.setUserName(info.userName);
            user.setHeadIconUrl(info.headIconUrl);
            user.setSex(info.sex);
            user.setDesc(info.description);
            // The server's point value is stored as the user's gold.
            user.setGold(info.point);
            // This overwrites any upload count raised earlier by increaseUploadVideoCount with the
            // server's value.
            user.setUploadVideoCount(info.videoCount);
            user.setLikedVideoCount(info.userPrasieCount);
            user.setFollowedTagCount(info.followedTagCount);
            user.setUserFollowCount(info.userFollowCount);
            user.setUserFansCount(info.userFansCount);
            user.setMessageCount(info.messageCount);//消息数量
            user.setNewMessageCount(info.newMessageCount);//未读消息数量
            user.setRegistTime(info.registTime);
            user.setVideoPlayCount(info.videoPlayCount);
            user.setDarenNotify(info.darenNotify);
            LoginSDKManager.getInstance(context).setmCurrentUser(user);
        }
    }
}
