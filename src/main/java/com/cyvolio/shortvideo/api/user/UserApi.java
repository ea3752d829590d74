package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.user.event.UserVideoList;
import com.cyvolio.shortvideo.user.event.UserVideoListWithLiked;
import com.cyvolio.shortvideo.user.event.UserVideoPage;

import java.util.List;

import rx.Observable;

/**
 * The user endpoints the app calls, as {@link UserApiImpl} serves them over UserApiService.
 */
public interface UserApi {

    CommonResultResponse defriend(long defuid);
    CommonResultResponse reportSpam(long uid, int type);
    CommonResultResponse updateUserInfo(long uid, String name, String desc, String gender, String birth, String province, String location);
    CommonResultResponse submitFeedback(String content, String images, String contact, String model, String network, String resolution);
    CommonResultResponse updateSettings(UserSetting[] settings);
    GetUserInfoResponse getUserInfo(long uid, String productId);
    GetUserInfoResponse getCurrentUserInfo(String productId);
    UserFollowListResponse getFollowList(int pageSize, long uid, String type);
    UserFollowListResponse getFollowListPaged(String cursor, int pageSize, long uid, String type);
    UserVideoList getTopRanks(boolean hot);
    UserVideoListWithLiked getRankList(String oid, boolean hot);
    List<UserRankResponse.UserRankResp> getRankUsers(String type, String oid);
    void unfollowUser(String followUserId, int from, String page);
    void followUser(String followUserId, int from, String page, String headIconUrl);
    void followUserWithCallback(String followUserId, int from, String page, String headIconUrl, boolean async);
    CommonResultResponse cancelDefriend(long userId);
    CommonResultResponse updateGender(String gender);
    UserFollowListResponse getFollowListByUser(int pageSize, long uid, String type);
    String getSavedGender();
    Observable<UserBlacklistResponse> getBlacklist(long startKey, int len);
    void followUserFromPage(String followUserId, int from, String page);
    CommitAvatarResponse commitAvatar();
    UserVideoPage getHongrenRank(String cursor);
    GetAvatarTokenResponse requestAvatarToken();
    GetUserSettingResponse getUserSettings();
}
