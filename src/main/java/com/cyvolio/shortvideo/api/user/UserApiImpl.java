/*
 * Implements the user API as one lazily created singleton that turns Retrofit calls on
 * UserApiService into app models and session updates. The typical request method runs its call in
 * place through executeBody and returns the response only when it arrived with code 0, giving null
 * for a missing body, a non-zero code or an IOException. updateUserInfo, the ranking builders and
 * getBlacklist differ from that pattern, and the differences are noted where they occur. Follow
 * and unfollow instead hand their work to ThreadUtils.execute and report the outcome by posting a
 * UserProfile on RxBus. Results about the logged-in user also flow back into the shared
 * UserSession: the profile through updateAccountInfo, plus the follow count, gold and sex.
 */
package com.cyvolio.shortvideo.api.user;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.sybedor.android.R;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.analytics.event.AttentionClickEvent;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.video.VideoResponse;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.http.YLCallImpl;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.DeviceIdUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.common.utils.ToastUtils;
import com.cyvolio.shortvideo.user.UserInfo;
import com.cyvolio.shortvideo.user.event.UserProfile;
import com.cyvolio.shortvideo.user.event.UserVideoList;
import com.cyvolio.shortvideo.user.event.UserVideoListWithLiked;
import com.cyvolio.shortvideo.user.event.UserVideoPage;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * Only reachable through getInstance, since the constructor is private, so all callers share the
 * same context and service proxy.
 */
public class UserApiImpl implements UserApi {

    /**
     * Volatile so that the double-checked locking in getInstance does not publish a reference to
     * another thread before construction has finished.
     */
    private static volatile UserApiImpl instance;

    /**
     * Taken from the application singleton when the instance is built, so getInstance must not be
     * called before ShortVideoApplication has an instance; the blacklist toast in
     * followUserWithCallback uses it.
     */
    private Context context = ShortVideoApplication.getInstance().getApplicationContext();
    /**
     * Retrofit proxy built once from the default Retrofit of HttpClientManager; every request in
     * this class goes through it.
     */
    private UserApiService service = HttpClientManager.getInstance(context).getDefaultRetrofit().create(UserApiService.class);

    private UserApiImpl() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null outside it from
     * each building an instance; after the first creation no locking happens.
     */
    public static UserApiImpl getInstance() {
        if (instance == null) {
            synchronized (UserApiImpl.class) {
                if (instance == null) {
                    instance = new UserApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the id, name, icon, fan count and video count of one ranking entry into a UserInfo
     * and stamps it with the caller's userType (10, 9, 8 or 0 in the ranking methods below). A
     * null entry yields null, which lets callers pass the head of an empty list and simply skip
     * it.
     */
    private UserInfo toUserInfo(UserRankResponse.UserRankResp resp, int userType) {
        if (resp == null) {
            return null;
        }
        UserInfo user = new UserInfo();
        user.userId = resp.userId;
        user.userName = resp.userName;
        user.headIconUrl = resp.headIconUrl;
        user.userFansCount = resp.userFansCount;
        user.videoCount = resp.videoCount;
        user.userType = userType;
        return user;
    }

    /**
     * Maps one video record from the server onto a ShortVideo field by field, renaming where the
     * models differ: praiseNum becomes likeNum, praised becomes isLiked and vframeUrl becomes
     * thumbUrl. A null record gives null.
     */
    private static ShortVideo toShortVideo(VideoResponse response) {
        if (response == null) {
            return null;
        }
        ShortVideo video = new ShortVideo();
        video.rowKey = response.rowkey;
        video.videoId = response.videoId;
        // Falls back to the row key for the id when the server sent no positive videoId. Rowkey
        // "12345" with videoId 0 gives 12345, while a non-numeric rowkey leaves videoId at the
        // value the server sent.
        if (video.videoId <= 0 && !TextUtils.isEmpty(video.rowKey)) {
            try {
                video.videoId = Long.parseLong(video.rowKey);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
        video.gcid = response.gcid;
        video.realGcid = response.realGcid;
        video.status = response.status;
        video.path = response.path;
        video.title = response.title;
        video.titleTags = response.titleTags;
        video.adminTags = response.adminTags;
        video.size = response.size;
        video.length = response.length;
        video.width = response.width;
        video.height = response.height;
        video.createTime = response.createTime;
        video.issueTime = response.issueTime;
        video.downloadNum = response.downloadNum;
        video.totalCount = response.totalCount;
        video.likeNum = response.praiseNum;
        video.isLiked = response.praised;
        video.isFollowed = response.followed;
        video.shareNum = response.shareNum;
        video.playNum = response.playNum;
        video.thumbUrl = response.vframeUrl;             //视频帧图
        // When no logo-free frame URL is given, the ordinary frame URL is reused, so
        // thumbUrlWithoutLogo is empty only when both are.
        video.thumbUrlWithoutLogo = TextUtils.isEmpty(response.vframeNoLogoUrl) ?
                response.vframeUrl : response.vframeNoLogoUrl;
        video.thumb300Url = response.vframe300Url;
        video.thumb98Url = response.vframe98Url;
        video.animatedUrl = response.animatedUrl;
        video.userName = response.userName;
        // Without commentData the comment count keeps whatever default ShortVideo gives it.
        if (response.commentData != null) {
            video.commentCount = response.commentData.rcount;       //视频评论的数量
        }
        // The rotated play URL wins whenever it is non-empty; playUrl is only the fallback.
        if (TextUtils.isEmpty(response.rotatedPlayUrl)) {
            video.videoUrl = response.playUrl;
        } else {
            video.videoUrl = response.rotatedPlayUrl;
        }
        video.videoLogoUrl = response.playLogoUrl;
        video.userId = response.userId;
        video.headIconUrl = response.headIconUrl;

        video.userTypes = response.userTypes;
        // The single userType is derived from the full userTypes value through maxTypeKey, and the
        // raw value is kept alongside it.
        video.userType = com.cyvolio.shortvideo.common.account.UserInfo.maxTypeKey(response.userTypes);

        video.sex = response.sex;
        video.hotNum = response.hotNum;        //视频热度
        video.introduction = response.introduction;
        video.original = response.original;                         //是否原创
        video.encryptType = response.encryptType;     //加密的方式
        video.youliaoValue = response.youliaoValue;
        video.logo = response.logo;                   //视频水印

        video.audioId = response.audioId;    //视频音乐的 id
        video.audioTitle = response.audioTitle;    //视频音乐的名字
        video.audioSinger = response.audioSinger;   //视频音乐的歌手
        video.audioPosterUrl = response.audioPosterUrl; //视频音乐的封面

        video.locationCode = response.locationCode;
        video.locationName = response.locationName;
        video.locationType = response.locationType;
        return video;
    }

    /**
     * Writes a fresh profile of the logged-in user into the session's UserInfo and then calls
     * login with that object, so the session stores the updated copy. Nothing happens for a null
     * response or when the session has no user. Some names differ between the models: point
     * becomes gold, userPrasieCount becomes the like count and followedTagCount becomes the topic
     * count.
     */
    private void updateAccountInfo(GetUserInfoResponse response) {
        if (response != null) {
            UserSession session = UserSession.getInstance();
            com.cyvolio.shortvideo.common.account.UserInfo user = session.getUser();
            if (user != null) {
                user.setUserName(response.userName);
                user.setHeadIconUrl(response.headIconUrl);
                user.setHeadIcon600Url(response.headIcon600Url);
                user.setSex(response.sex);
                user.setDesc(response.description);
                user.setBirthday(response.birthday);
                user.setLocation(response.location);
                user.setProvince(response.province);
                user.setGold(response.point);
                user.setUploadCount(response.videoCount);
                user.setLikeCount(response.userPrasieCount);
                user.setTopicCount(response.followedTagCount);
                user.setFollowCount(response.userFollowCount);
                user.setFansCount(response.userFansCount);
                user.setMsgCount(response.messageCount);
                user.setNewMsgCount(response.newMessageCount);
                user.setRegistTime(response.registTime);
                user.setPlayCount(response.videoPlayCount);
                user.setVisitorCount(response.visitorCount);
                user.setUserTypes(response.userTypes, response.userTypeNames);
                user.setDaren(response.darenNotify);
                session.login(user);
            }
        }

    }

    /**
     * Shared by the three follow-list entry points. type is sent as the category, cursor as
     * startKey (null for the first page), and uid is boxed into the Long field. Returns null on an
     * IOException, a missing body or a non-zero code.
     */
    private UserFollowListResponse queryFollowList(String cursor, int len, long uid, String type) {
        try {
            YLCallImpl<UserFollowListResponse> call = service.getRelationList(type, cursor, len, uid);
            UserFollowListResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serialises the settings as a JSON array of objects with "key" and "value" for the settings
     * form field. A null or empty array, or a JSONException, yields the empty string. Null items
     * are skipped, so an array holding only nulls gives "[]".
     */
    private String settingsToJson(UserSetting[] settings) {
        String r = "";
        if (settings != null && settings.length > 0) {
            try {
                JSONArray array = new JSONArray();
                for (UserSetting item : settings)
                    if (item != null) {
                        JSONObject jobj = new JSONObject();
                        jobj.put("key", item.key);
                        jobj.put("value", item.value);
                        array.put(jobj);
                    }
                r = array.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return r;
    }

    /**
     * Sends one user id to blacklist/defriend; like the other plain requests, the response comes
     * back only for code 0, otherwise null.
     */
    @Override
    public CommonResultResponse defriend(long defuid) {
        try {
            YLCallImpl<CommonResultResponse> call = service.defriend(defuid);
            CommonResultResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public CommonResultResponse reportSpam(long uid, int type) {
        try {
            // The memo field is passed as null, which Retrofit leaves out of the form body, so
            // only the user id and the reason reach the server.
            YLCallImpl<CommonResultResponse> call = service.reportSpam(uid, type, null);
            CommonResultResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other requests, a response with a non-zero code is still returned, with its code
     * copied into result so callers read a failure from the same field as a success. Null comes
     * back only for a missing body or an IOException.
     */
    @Override
    public CommonResultResponse updateUserInfo(long uid, String name, String desc, String gender, String birth, String province, String location) {

        try {
            YLCallImpl<CommonResultResponse> call = service.updateUserInfo(uid, name, desc, gender, birth, province, location);
            CommonResultResponse response = call.executeBody();
            if (response != null) {
                if (response.code == 0) {
                   // Reloads the logged-in user's profile on the same thread before returning, so
                   // this method makes two requests. For a positive session uid with a code-0
                   // reply, that refresh updates UserSession and posts the new GetUserInfoResponse
                   // on RxBus. The refresh uses the session uid, not the uid argument, and its
                   // result is ignored.
                   getCurrentUserInfo("setting");
                   return response;
                } else {
                    response.result = response.code;
                    return response;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public CommonResultResponse submitFeedback(String content, String images, String contact, String model, String network, String resolution) {
        try {
            // Device id, app version and OS level are collected here rather than passed in by the
            // caller.
            String deviceId = DeviceIdUtils.getDeviceId(ShortVideoApplication.getInstance().getApplicationContext());
            String appVersion = AppUtils.getAppVersionName(ShortVideoApplication.getInstance().getApplicationContext());
            // The SDK level is sent as its decimal string, for example "29" on API level 29.
            String osVersion = String.valueOf(Build.VERSION.SDK_INT);
            // The user id is sent only for a logged-in session; the null Long of a logged-out
            // session is dropped from the form.
            YLCallImpl<CommonResultResponse> call = service.submitFeedback(deviceId, content, images, contact, appVersion, model, osVersion, network, resolution, UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUid() : null);
            CommonResultResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public CommonResultResponse updateSettings(UserSetting[] settings) {
        try {
            // Settings always pass through settingsToJson, so a null or empty array still sends a
            // request, with an empty settings field.
            YLCallImpl<CommonResultResponse> call = service.updateSettings(settingsToJson(settings));
            CommonResultResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches any user's profile. On success the response's userId is overwritten with the
     * requested uid. When that uid is the session's own, the session copy is refreshed and the
     * response is posted on RxBus.
     */
    @Override
    public GetUserInfoResponse getUserInfo(long uid, String productId) {

        try {
            // packageName is the fixed string "cn.sybedor.android"; productId is sent as the
            // pageName field.
            YLCallImpl<GetUserInfoResponse> call = service.getRa2UserInfo(uid, "cn.sybedor.android", productId);
            GetUserInfoResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                response.userId = uid;
                // The session is updated before the RxBus post, so a listener that reads
                // UserSession when the event arrives already sees the new values.
                if (uid == UserSession.getInstance().getUid()) {
                    updateAccountInfo(response);
                    RxBus.getInstance().post(response);
                }
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public GetUserInfoResponse getCurrentUserInfo(String productId) {
        long uid = UserSession.getInstance().getUid();
        // A uid of zero or below is treated as no logged-in user, and no request is sent.
        if (uid > 0) {
            return getUserInfo(uid, productId);
        }
        return null;

    }

    /**
     * Only the "follow" and "fans" categories are accepted; any other type, null included, returns
     * null without a request. Always asks for the first page.
     */
    @Override
    public UserFollowListResponse getFollowList(int pageSize, long uid, String type) {
        if ("follow".equals(type) || "fans".equals(type)) {
            return queryFollowList(null, pageSize, uid, type);
        }
        return null;
    }

    /**
     * Same category check as getFollowList, but passes the caller's cursor so later pages can be
     * loaded.
     */
    @Override
    public UserFollowListResponse getFollowListPaged(String cursor, int pageSize, long uid, String type) {
        if ("follow".equals(type) || "fans".equals(type)) {
            return queryFollowList(cursor, pageSize, uid, type);
        }
        return null;
    }

    /**
     * Builds a row of ranking leaders from one request for three categories. It takes the first
     * entry of each list in the order nvshen (type 10), nanshen (9), daren (8) and skips empty
     * lists. For example, an empty nvshens, nanshens [A, B] and darens [C] give [A as 9, C as 8].
     * total is 0 after a code-0 response and -1 otherwise, in which case videos stays null.
     */
    @Override
    public UserVideoList getTopRanks(boolean hot) {

        int total = -1;
        List<UserInfo> users = null;
        try {
            YLCallImpl<UserRankResponse> call = service.getRanking("daren,nanshen,nvshen", null, false, "1.0");
            UserRankResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                total = 0;
                users = new ArrayList<UserInfo>(3);
                UserInfo woman = toUserInfo(response.nvshens == null || response.nvshens.isEmpty() ? null : response.nvshens.get(0), 10);
                if (woman != null) users.add(woman);
                UserInfo man = toUserInfo(response.nanshens == null || response.nanshens.isEmpty() ? null : response.nanshens.get(0), 9);
                if (man != null) users.add(man);
                UserInfo daren = toUserInfo(response.darens == null || response.darens.isEmpty() ? null : response.darens.get(0), 8);
                if (daren != null) users.add(daren);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        UserVideoList userList = new UserVideoList();
        userList.videos = users;
        userList.total = total;
        // hasMore does not come from the server; it echoes the hot argument.
        userList.hasMore = hot;
        return userList;
    }

    @Override
    public UserVideoListWithLiked getRankList(String oid, boolean hot) {
        int total = -1;
        List<UserInfo> users = null;
        List<UserInfo> liked = null;
        try {
            // Asks for the hongren category as well, and passes oid as the location code, unlike
            // getTopRanks.
            YLCallImpl<UserRankResponse> call = service.getRanking("daren,nanshen,nvshen,hongren", oid, false, "1.0");
            UserRankResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                total = 0;
                users = new ArrayList<UserInfo>(3);
                UserInfo woman = toUserInfo(response.nvshens == null || response.nvshens.isEmpty() ? null : response.nvshens.get(0), 10);
                if (woman != null) users.add(woman);
                UserInfo man = toUserInfo(response.nanshens == null || response.nanshens.isEmpty() ? null : response.nanshens.get(0), 9);
                if (man != null) users.add(man);
                UserInfo daren = toUserInfo(response.darens == null || response.darens.isEmpty() ? null : response.darens.get(0), 8);
                if (daren != null) users.add(daren);
                // Up to the first three hongren entries go into likedVideos with userType 0. When
                // that list is missing or empty, likedVideos stays null rather than empty.
                if (response.hongrens != null && !response.hongrens.isEmpty()) {
                    liked = new ArrayList<UserInfo>(3);
                    for (int i = 0; i < response.hongrens.size(); ++i) {
                        if (i >= 3) break;
                        UserInfo hr = toUserInfo(response.hongrens.get(i), 0);
                        liked.add(hr);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        UserVideoListWithLiked userList = new UserVideoListWithLiked();
        userList.videos = users;
        userList.likedVideos = liked;
        userList.total = total;
        userList.hasMore = hot;
        return userList;
    }

    /**
     * Requests the categories named in type and returns the list matching one of the four known
     * names. Any other type, including a comma-separated list, gives null even on a code-0
     * response, as does a failed request. The returned list is whatever the response holds and may
     * itself be null.
     */
    @Override
    public List<UserRankResponse.UserRankResp> getRankUsers(String type, String oid) {
        try {
            YLCallImpl<UserRankResponse> call = service.getRanking(type, oid, false, "1.0");
            UserRankResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                if (TextUtils.equals("daren", type)) {
                    return response.darens;
                } else if (TextUtils.equals("nvshen", type)) {
                    return response.nvshens;
                } else if (TextUtils.equals("nanshen", type)) {
                    return response.nanshens;
                } else if (TextUtils.equals("hongren", type)) {
                    return response.hongrens;
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unfollows on a background task and returns at once. The outcome is carried by a UserProfile
     * whose fields are reused: userName holds the target id, fansCount the from value and
     * signature the page. userId is a status that stays -1 until the server answers with code 0
     * and result 0, which sets it to 0 and clears isFollowed.
     */
    @Override
    public void unfollowUser(final String followUserId, final int from, final String page) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserProfile userProfile = new UserProfile();
                userProfile.userId = -1;
                userProfile.userName = followUserId;
                userProfile.fansCount = from;
                userProfile.isFollowed = true;
                userProfile.signature = page;
                try {
                    YLCallImpl<PointResultResponse> call = service.unfollowUser(followUserId, page);
                    PointResultResponse resp = call.executeBody();
                    if (resp != null && resp.code == 0 && resp.result == 0) {
                        userProfile.userId = 0;
                        userProfile.isFollowed = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The session's follow count drops only on confirmed success; the RxBus post and
                // the analytics report below run in every case, failures included.
                if(userProfile.userId == 0){
                    UserSession.getInstance().decrementFollowCount();
                }
                RxBus.getInstance().post(userProfile);
                // Reported with false and an empty string in the slots where the follow path
                // passes true and the head icon URL.
                AttentionClickEvent event = AttentionClickEvent.create(ShortVideoApplication.getInstance().getApplicationContext(), page, "user", followUserId, false, "");
                EventReporter.report(ShortVideoApplication.getInstance().getApplicationContext(), event);
            }
        });
    }

    /**
     * Follows through followUserWithCallback with async set to false.
     */
    @Override
    public void followUser(final String followUserId, final int from, final String page, final String headIconUrl) {
        followUserWithCallback(followUserId, from, page, headIconUrl, false);
    }

    /**
     * Follows on a background task and posts the outcome as a UserProfile built like the unfollow
     * one, with avatarUrl added and isFollowed starting false. userId ends as 0 on success, as the
     * server code when that is non-zero, and as the result when code is 0 but result is not. It
     * stays -1 for a missing body or an IOException.
     */
    @Override
    public void followUserWithCallback(final String followUserId, final int from, final String page, final String headIconUrl, final boolean async) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserProfile userProfile = new UserProfile();
                userProfile.userId = -1;
                userProfile.userName = followUserId;
                userProfile.fansCount = from;
                userProfile.isFollowed = false;
                userProfile.signature = page;
                userProfile.avatarUrl = headIconUrl;
                try {
                    // The async flag is applied to the call through setAsync before executeBody
                    // runs.
                    YLCallImpl<PointResultResponse> call = service.followUser(followUserId, page).setAsync(async);
                    PointResultResponse resp = call.executeBody();
                    if (resp != null) {
                        if (resp.code == 0 && resp.result == 0) {
                            userProfile.userId = 0;
                            userProfile.isFollowed = true;
                            // Gold is updated with the returned point total only when the follow
                            // earned new points. newPoint 5 with point 120 sets gold to 120;
                            // newPoint 0 leaves it unchanged.
                            if(resp.newPoint > 0) {
                                UserSession.getInstance().updateGold(resp.point);
                            }
                        } else if (resp.code != 0) {
                            userProfile.userId = resp.code;
                            // Code 4300 also shows the blacklist error toast with the stored
                            // application context; the code is still posted as the userId status.
                            if (resp.code == 4300) {
                                ToastUtils.showToast(context, R.string.blacklist_error_operation);
                            }
                        } else {
                            // Code 0 with a non-zero result posts that result as the status, which
                            // listeners can tell apart from the -1 of a missing body or an
                            // IOException.
                            userProfile.userId = resp.result;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only a 0 status increments the session's follow count, matching the unfollow
                // path.
                if(userProfile.userId == 0){
                    UserSession.getInstance().incrementFollowCount();
                }
                RxBus.getInstance().post(userProfile);
                AttentionClickEvent event = AttentionClickEvent.create(ShortVideoApplication.getInstance().getApplicationContext(), page, "user", followUserId, true, headIconUrl);
                EventReporter.report(ShortVideoApplication.getInstance().getApplicationContext(), event);
            }
        });
    }

    /**
     * Sends one user id to blacklist/cancelDefriend; returns the response only for code 0.
     */
    @Override
    public CommonResultResponse cancelDefriend(long userId) {
        try {
            YLCallImpl<CommonResultResponse> call = service.cancelDefriend(userId);
            CommonResultResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public CommonResultResponse updateGender(String gender) {
        try {
            YLCallImpl<CommonResultResponse> call = service.updateGender(gender);
            CommonResultResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                // A code-0 response is returned whatever its result, but the session's sex changes
                // only when result is 0 too. Callers must check result before assuming the gender
                // was saved.
                if (response.result == 0) {
                    UserSession.getInstance().updateSex(gender);
                }
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as getFollowList: only "follow" or "fans" are accepted, and only the first page is
     * requested.
     */
    @Override
    public UserFollowListResponse getFollowListByUser(int pageSize, long uid, String type) {
        if ("follow".equals(type) || "fans".equals(type)) {
            return queryFollowList(null, pageSize, uid, type);
        }
        return null;
    }

    @Override
    public String getSavedGender() {
        // Reads the gender kept in the private "gender_file" preferences under "gender",
        // defaulting to the empty string when absent.
        String gender = ShortVideoApplication.getInstance().getApplicationContext().getSharedPreferences("gender_file", Context.MODE_PRIVATE).getString("gender", "");
        // With nothing saved, falls back to the session user's sex, but only when it is exactly
        // "male" or "female". Otherwise, or when logged out, the result is null. A non-empty saved
        // value is returned as is, without that check, so callers never receive the empty string.
        if (TextUtils.isEmpty(gender)) {
            if (UserSession.getInstance().isLoggedIn()) {
                com.cyvolio.shortvideo.common.account.UserInfo user = UserSession.getInstance().getUser();
                gender = user.getSex();
                if ("male".equals(gender) || "female".equals(gender)) {
                    return gender;
                }
            }
            return null;
        }
        return gender;
    }

    @Override
    public Observable<UserBlacklistResponse> getBlacklist(long startKey, int len) {
        // Unlike the other requests, the call is converted to an Observable and returned without
        // checking the response code; subscribers see the raw response and any error.
        return service.getBlacklist(startKey, len).toObservable();
    }

    @Override
    public void followUserFromPage(String followUserId, int from, String page) {
        // Delegates to followUser with an empty head icon URL, so the follow runs with async
        // false.
        followUser(followUserId, from, page, "");
    }

    @Override
    public CommitAvatarResponse commitAvatar() {
        try {
            YLCallImpl<CommitAvatarResponse> call = service.commitUploadAvatar();
            CommitAvatarResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
       return null;
    }

    @Override
    public UserVideoPage getHongrenRank(String cursor) {

        int total = -1;
        List<UserInfo> users = null;
        try {
            // Loads hongren users together with their videos, since loadVideo is true. The cursor
            // goes into the slot sent as locationCode, and the returned page echoes the same
            // cursor rather than a next one.
            YLCallImpl<UserRankResponse> call = service.getRanking("hongren", cursor, true, "1.0");
            UserRankResponse response = call.executeBody();
            // With a missing or empty hongren list, videos stays null but pageIndex still becomes
            // 0; a missing body, a non-zero code or an IOException leaves it at -1.
            if (response != null && response.code == 0 &&
                    response.hongrens != null && !response.hongrens.isEmpty()) {
                users = new ArrayList<UserInfo>();
                for (UserRankResponse.UserRankResp resp : response.hongrens) {
                    UserInfo user = new UserInfo();
                    user.userId = resp.userId;
                    user.userName = resp.userName;
                    // nickName mirrors userName.
                    user.nickName = resp.userName;
                    user.headIconUrl = resp.headIconUrl;
                    user.headIcon600Url = resp.headIcon600Url;
                    // iconUrl prefers headIcon600Url and falls back to headIconUrl when it is
                    // empty.
                    user.iconUrl = TextUtils.isEmpty(resp.headIcon600Url) ? resp.headIconUrl : resp.headIcon600Url;
                    user.sex = resp.sex;
                    user.description = resp.description;
                    user.birthday = resp.birthday;
                    user.location = resp.location;
                    user.userFansCount = resp.userFansCount;
                    user.videoCount = resp.videoCount;
                    user.videoId = resp.videoId;
                    user.videoCover = resp.videoCover;
                    user.userTypes = resp.userTypes;
                    user.userTypeNames = resp.userTypeNames;
                    user.userType = com.cyvolio.shortvideo.common.account.UserInfo.maxTypeKey(resp.userTypes);
                    if (resp.videos != null && !resp.videos.isEmpty()) {
                        List<ShortVideo> videos = new ArrayList<ShortVideo>();
                        for (VideoResponse videoResponse : resp.videos) {
                            // Records with status -2 are dropped before conversion, so a user
                            // whose videos all have that status still gets an empty, non-null
                            // list.
                            if (videoResponse.status == -2) {
                                continue;
                            }
                            ShortVideo video = toShortVideo(videoResponse);
                            if (video != null) videos.add(video);
                        }
                        user.videos = videos;
                    }
                    users.add(user);
                }
            }
            if (response != null && response.code == 0) {
                total = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        UserVideoPage page = new UserVideoPage();
        page.videos = users;
        page.cursor = cursor;
        page.pageIndex = total;
        return page;
    }

    @Override
    public GetAvatarTokenResponse requestAvatarToken() {
        try {
            YLCallImpl<GetAvatarTokenResponse> call = service.requestUploadAvatar();
            GetAvatarTokenResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                return response;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the settings response only for code 0; any other outcome, including an IOException,
     * gives null.
     */
    @Override
    public GetUserSettingResponse getUserSettings() {
        GetUserSettingResponse response = null;
        try {
            YLCallImpl<GetUserSettingResponse> call = service.getSettings();
            response = call.executeBody();
            if (response != null && response.code == 0) {
                return response;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
