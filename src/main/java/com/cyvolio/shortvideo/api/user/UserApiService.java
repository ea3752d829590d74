package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.a.c;
import retrofit2.a.e;
import retrofit2.a.o;

/**
 * Endpoint declarations used through the default Retrofit instance in UserApiImpl; paths are
 * relative to that instance's base URL.
 */
public interface UserApiService {

    /**
     * pageName receives the productId passed to UserApiImpl.getUserInfo, such as "setting".
     */
    @e
    @o(a = "user/getRa2UserInfo")
    YLCallImpl<GetUserInfoResponse> getRa2UserInfo(@c(a = "userId") long userId, @c(a = "packageName") String packageName, @c(a = "pageName") String pageName);

    /**
     * startKey is null for the first page of follow or fans.
     */
    @e
    @o(a = "file/user/relation/list")
    YLCallImpl<UserFollowListResponse> getRelationList(@c(a = "category") String category, @c(a = "startKey") String startKey, @c(a = "pageSize") int len, @c(a = "userId") Long userId);

    /**
     * category can be a comma-separated list such as "daren,nanshen,nvshen". locationCode carries
     * a location code, or for hongren paging the cursor.
     */
    @e
    @o(a = "user/ranking")
    YLCallImpl<UserRankResponse> getRanking(@c(a = "category") String category,
                                            @c(a = "locationCode") String oid,
                                            @c(a = "loadVideo") Boolean videos,
                                            @c(a = "v") String version);

    @e
    @o(a = "user/updateUserInfo")
    YLCallImpl<CommonResultResponse> updateUserInfo(@c(a = "userId") Long userId, @c(a = "nickName") String nickName, @c(a = "description") String description, @c(a = "gender") String gender, @c(a = "birthday") String birthday, @c(a = "province") String province, @c(a = "location") String location);

    @e
    @o(a = "user/reportSpam")
    YLCallImpl<CommonResultResponse> reportSpam(@c(a = "userId") long userId, @c(a = "reason") int reason, @c(a = "memo") String memo);

    @e
    @o(a = "file/requestImageUpload")
    YLCallImpl<UploadResponse> requestImageUpload(@c(a = "uploadMethod") String uploadMethod, @c(a = "files") String files);

    /**
     * deUserIds takes one id per call here.
     */
    @e
    @o(a = "blacklist/defriend")
    YLCallImpl<CommonResultResponse> defriend(@c(a = "deUserIds") long deUserId);

    @e
    @o(a = "blacklist/cancelDefriend")
    YLCallImpl<CommonResultResponse> cancelDefriend(@c(a = "deUserIds") long cancelDefriendIds);

    @e
    @o(a = "user/updateSetting")
    YLCallImpl<CommonResultResponse> updateSettings(@c(a = "settings") String settingsJsonString);

    @e
    @o(a = "user/updateGender")
    YLCallImpl<CommonResultResponse> updateGender(@c(a = "gender") String gender);

    @e
    @o(a = "blacklist/list")
    YLCallImpl<UserBlacklistResponse> getBlacklist(@c(a = "startKey") long startKey, @c(a = "len") int len);

    /**
     * followUserIds receives one user id string per call from UserApiImpl.
     */
    @e
    @o(a = "file/user/relation/follow")
    YLCallImpl<PointResultResponse> followUser(@c(a = "followUserIds") String followUserIds, @c(a = "pageName") String pageName);

    @e
    @o(a = "file/user/relation/unFollow")
    YLCallImpl<PointResultResponse> unfollowUser(@c(a = "followUserIds") String followUserIds, @c(a = "pageName") String pageName);

    /**
     * userId is null for logged-out users.
     */
    @e
    @o(a = "service/newfeedback")
    YLCallImpl<CommonResultResponse> submitFeedback(@c(a = "deviceId") String deviceId, @c(a = "feedBack") String feedBack, @c(a = "images") String images, @c(a = "contact") String contact, @c(a = "appVersion") String appVersion, @c(a = "model") String model, @c(a = "osVersion") String osVersion, @c(a = "network") String network, @c(a = "resolution") String resolution, @c(a = "userId") Long userId);

    @o(a = "user/requestUploadAvatar")
    YLCallImpl<GetAvatarTokenResponse> requestUploadAvatar();

    @o(a = "user/getSettings")
    YLCallImpl<GetUserSettingResponse> getSettings();

    @o(a = "user/commitUploadAvatar")
    YLCallImpl<CommitAvatarResponse> commitUploadAvatar();
}
