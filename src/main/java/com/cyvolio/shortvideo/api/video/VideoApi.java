/*
 * Declares Retrofit endpoints for video actions. Each method is a form-encoded POST to a path
 * relative to the Retrofit instance's base URL, and each @Field parameter becomes one field of the
 * request body. Because the methods return YLCallImpl instead of Retrofit's Call, the Retrofit
 * instance needs a call adapter registered for that type. Like and unlike both send videoId plus
 * gcid, the paged lists take pageSize and startKey, and most reads also send separateTag and v.
 * The interface holds no state, so the order of calls is up to the caller.
 */
package com.cyvolio.shortvideo.api.video;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VideoApi {

    /**
     * 点赞
     */
    @POST("file/praise")
    @FormUrlEncoded
    YLCallImpl<VideoPraiseResponse> praiseVideo(@Field("videoId") long videoId, @Field("gcid") String gcid);

    /**
     * 取消点赞
     */
    @POST("file/unPraise")
    @FormUrlEncoded
    YLCallImpl<VideoUnPraiseResponse> unPraiseVideo(@Field("videoId") long videoId, @Field("gcid") String gcid);

    @POST("rec/list")
    @FormUrlEncoded
    YLCallImpl<RecVideoListResponse> listRecommended(@Field("position") String position,
                                                     @Field("clientV") String clientV,
                                                     @Field("interfaceId") String interfaceId,
                                                     @Field("ext_page") String ext_page,
                                                     @Field("ext_size") String ext_size,
                                                     @Field("ext_loadType") String ext_loadType,
                                                     @Field("ext_openAppNum") String ext_openAppNum,
                                                     @Field("ext_gender") String ext_gender,
                                                     @Field("withComment") int withComment,
                                                     @Field("separateTag") int separateTag,
                                                     @Field("v") String v);
    /**
     * 视频查询
     */
    @POST("file/list")
    @FormUrlEncoded
    YLCallImpl<VideoListResponse> listFiles(@Field("pid") int pid,
                                            @Field("mainName") String mainName,
                                            @Field("recType") String recType,
                                            @Field("timeTick") String timeTick,
                                            @Field("category") String category,
                                            @Field("pageSize") int pageSize,
                                            @Field("startKey") String startKey,
                                            @Field("orderBy") String orderBy,
                                            @Field("tag") String tag,
                                            @Field("userId") Long userId,
                                            @Field("audioId") Long audioId,
                                            @Field("locationCode") String locationCode,
                                            @Field("separateTag") int separateTag,
                                            @Field("behavior") String behavior,
                                            @Field("pageName") String pageName,
    @Field("v") String v);

    /**
     * 查询用户喜欢的视频。
     *
     * @param userId    用户Id
     * @param pageSize  每次返回最大数目
     * @param startKey  start key
     */
    @POST("file/video/like/list")
    @FormUrlEncoded
    YLCallImpl<VideoListResponse> listLikedVideos(
            @Field("userId") long userId,
            @Field("pageSize") int pageSize,
            @Field("startKey") String startKey,
            @Field("separateTag") int separateTag,
            @Field("behavior") String behavior,
            @Field("v") String v);

    /**
     * 视频查询
     */
    @POST("file/query")
    @FormUrlEncoded
    YLCallImpl<VideoResponse> queryVideo(@Field("videoId") long videoId,
                                         @Field("loadPraise") String loadPraise,
                                         @Field("loadComment") String loadComment,
                                         @Field("loadFollow") String loadFollow,
                                         @Field("separateTag") String separateTag,
                                         @Field("v") String v);

    /**
     * 删除视频
     */
    @POST("file/delete")
    @FormUrlEncoded
    YLCallImpl<CommonResultResponse> deleteVideo(@Field("videoId") long videoId,
                                                 @Field("gcid") String gcid);

    /**
     * @param videoId   视频id
     * @param shareType 分享渠道
     */
    @POST("file/share")
    @FormUrlEncoded
    YLCallImpl<VideoShareResponse> shareVideo(@Field("videoId") long videoId,
                                              @Field("gcid") String gcid,
                                              @Field("shareType") String shareType);

    /**
     * length and playTime are boxed Integers, so passing null leaves those fields out of the form
     * rather than sending 0. videoId is a primitive long and is always sent. The reply carries
     * result, playNum, point and newPoint.
     */
    @POST("file/play")
    @FormUrlEncoded
    YLCallImpl<VideoPlayResponse> playVideo(@Field("videoId") long videoId,
                                            @Field("gcid") String gcid,
                                            @Field("playType") String playType,
                                            @Field("length") Integer length,
                                            @Field("playTime") Integer playTime);

    /**
     * reason is sent as an integer code and memo as free text, together with videoId and v. The
     * reply is read as the same CommonResultResponse that deleteVideo uses.
     */
    @POST("file/reportSpam")
    @FormUrlEncoded
    YLCallImpl<CommonResultResponse> reportSpam(@Field("videoId") long videoId,
                                                @Field("reason") int reason,
                                                @Field("memo") String memo,
                                                @Field("v") String v);
}
