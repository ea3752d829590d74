/*
 * Declares the HTTP endpoints that UserApiImpl calls, as a Retrofit interface whose methods each
 * return a YLCallImpl wrapping the typed response. Every call is a POST to a path relative to the
 * base URL of the Retrofit instance that creates the proxy. Parameters travel as form fields under
 * the names in their @Field annotations, which often differ from the Java parameter names. The
 * three parameterless methods carry no @FormUrlEncoded, since Retrofit rejects a form-encoded
 * method that has no fields.
 */
package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserApiService {

    @FormUrlEncoded
    @POST("user/getRa2UserInfo")
    YLCallImpl<GetUserInfoResponse> getRa2UserInfo(@Field("userId") long userId, @Field("packageName") String packageName, @Field("pageName") String pageName);

    /**
     * startKey may be null, and Retrofit omits null field values; UserApiImpl passes null this way
     * for a first page. userId is a boxed Long.
     */
    @FormUrlEncoded
    @POST("file/user/relation/list")
    YLCallImpl<UserFollowListResponse> getRelationList(@Field("category") String category, @Field("startKey") String startKey, @Field("pageSize") int len, @Field("userId") Long userId);

    /**
     * category takes one name or a comma-separated list. The locationCode field carries whatever
     * the caller passes as oid, which UserApiImpl also uses for the hongren cursor.
     */
    @FormUrlEncoded
    @POST("user/ranking")
    YLCallImpl<UserRankResponse> getRanking(@Field("category") String category,
                                            @Field("locationCode") String oid,
                                            @Field("loadVideo") Boolean videos,
                                            @Field("v") String version);

    @FormUrlEncoded
    @POST("user/updateUserInfo")
    YLCallImpl<CommonResultResponse> updateUserInfo(@Field("userId") Long userId, @Field("nickName") String nickName, @Field("description") String description, @Field("gender") String gender, @Field("birthday") String birthday, @Field("province") String province, @Field("location") String location);

    @FormUrlEncoded
    @POST("user/reportSpam")
    YLCallImpl<CommonResultResponse> reportSpam(@Field("userId") long userId, @Field("reason") int reason, @Field("memo") String memo);

    @FormUrlEncoded
    @POST("file/requestImageUpload")
    YLCallImpl<UploadResponse> getUploadTokens(@Field("uploadMethod") String uploadMethod, @Field("files") String files);

    /**
     * The field name is plural, but each call sends a single id.
     */
    @FormUrlEncoded
    @POST("blacklist/defriend")
    YLCallImpl<CommonResultResponse> defriend(@Field("deUserIds") long deUserId);

    @FormUrlEncoded
    @POST("blacklist/cancelDefriend")
    YLCallImpl<CommonResultResponse> cancelDefriend(@Field("deUserIds") long cancelDefriendIds);

    @FormUrlEncoded
    @POST("user/updateSetting")
    YLCallImpl<CommonResultResponse> updateSettings(@Field("settings") String settingsJsonString);

    @FormUrlEncoded
    @POST("user/updateGender")
    YLCallImpl<CommonResultResponse> updateGender(@Field("gender") String gender);

    @FormUrlEncoded
    @POST("blacklist/list")
    YLCallImpl<UserBlacklistResponse> getBlacklist(@Field("startKey") long startKey, @Field("len") int len);

    /**
     * followUserIds carries the id string exactly as given. The PointResultResponse reply carries
     * the point totals that UserApiImpl uses to update gold.
     */
    @FormUrlEncoded
    @POST("file/user/relation/follow")
    YLCallImpl<PointResultResponse> followUser(@Field("followUserIds") String followUserIds, @Field("pageName") String pageName);

    @FormUrlEncoded
    @POST("file/user/relation/unFollow")
    YLCallImpl<PointResultResponse> unfollowUser(@Field("followUserIds") String followUserIds, @Field("pageName") String pageName);

    /**
     * userId is boxed so that a logged-out caller can pass null and have the field left out.
     */
    @FormUrlEncoded
    @POST("service/newfeedback")
    YLCallImpl<CommonResultResponse> submitFeedback(@Field("deviceId") String deviceId, @Field("feedBack") String feedBack, @Field("images") String images, @Field("contact") String contact, @Field("appVersion") String appVersion, @Field("model") String model, @Field("osVersion") String osVersion, @Field("network") String network, @Field("resolution") String resolution, @Field("userId") Long userId);

    @POST("user/requestUploadAvatar")
    YLCallImpl<GetAvatarTokenResponse> requestUploadAvatar();

    @POST("user/getSettings")
    YLCallImpl<GetUserSettingResponse> getSettings();

    @POST("user/commitUploadAvatar")
    YLCallImpl<CommitAvatarResponse> commitUploadAvatar();
}
