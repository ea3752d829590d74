package com.cyvolio.shortvideo.api.video;

import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.common.http.YLCallImpl;

import retrofit2.a.c;
import retrofit2.a.e;
import retrofit2.a.o;

/**
 * Each method returns a YLCallImpl typed with the response class its endpoint fills. separateTag
 * is an int in the list calls but a String in queryVideo. userId and audioId in listFiles are
 * boxed Longs, so callers may pass null there but not in listLikedVideos.
 */
public interface VideoApi {

    /**
     * 点赞
     */
    @o(a = "file/praise")
    @e
    YLCallImpl<VideoPraiseResponse> praiseVideo(@c(a = "videoId") long videoId, @c(a = "gcid") String gcid);

    /**
     * 取消点赞
     */
    @o(a = "file/unPraise")
    @e
    YLCallImpl<VideoUnPraiseResponse> unPraiseVideo(@c(a = "videoId") long videoId, @c(a = "gcid") String gcid);

    /**
     * All ext_* values are Strings, so callers convert page, size and counts to text first.
     * withComment and separateTag are ints.
     */
    @o(a = "rec/list")
    @e
    YLCallImpl<RecVideoListResponse> listRecommended(@c(a = "position") String position,
                                                     @c(a = "clientV") String clientV,
                                                     @c(a = "interfaceId") String interfaceId,
                                                     @c(a = "ext_page") String ext_page,
                                                     @c(a = "ext_size") String ext_size,
                                                     @c(a = "ext_loadType") String ext_loadType,
                                                     @c(a = "ext_openAppNum") String ext_openAppNum,
                                                     @c(a = "ext_gender") String ext_gender,
                                                     @c(a = "withComment") int withComment,
                                                     @c(a = "separateTag") int separateTag,
                                                     @c(a = "v") String v);
    /**
     * 视频查询
     */
    @o(a = "file/list")
    @e
    YLCallImpl<VideoListResponse> listFiles(@c(a = "pid") int pid,
                                            @c(a = "mainName") String mainName,
                                            @c(a = "recType") String recType,
                                            @c(a = "timeTick") String timeTick,
                                            @c(a = "category") String category,
                                            @c(a = "pageSize") int pageSize,
                                            @c(a = "startKey") String startKey,
                                            @c(a = "orderBy") String orderBy,
                                            @c(a = "tag") String tag,
                                            @c(a = "userId") Long userId,
                                            @c(a = "audioId") Long audioId,
                                            @c(a = "locationCode") String locationCode,
                                            @c(a = "separateTag") int separateTag,
                                            @c(a = "behavior") String behavior,
                                            @c(a = "pageName") String pageName,
    @c(a = "v") String v);

    /**
     * 查询用户喜欢的视频。
     *
     * @param userId    用户Id
     * @param pageSize  每次返回最大数目
     * @param startKey  start key
     */
    @o(a = "file/video/like/list")
    @e
    YLCallImpl<VideoListResponse> listLikedVideos(
            @c(a = "userId") long userId,
            @c(a = "pageSize") int pageSize,
            @c(a = "startKey") String startKey,
            @c(a = "separateTag") int separateTag,
            @c(a = "behavior") String behavior,
            @c(a = "v") String v);

    /**
     * 视频查询
     */
    @o(a = "file/query")
    @e
    YLCallImpl<VideoResponse> queryVideo(@c(a = "videoId") long videoId,
                                         @c(a = "loadPraise") String loadPraise,
                                         @c(a = "loadComment") String loadComment,
                                         @c(a = "loadFollow") String loadFollow,
                                         @c(a = "separateTag") String separateTag,
                                         @c(a = "v") String v);

    /**
     * 删除视频
     */
    @o(a = "file/delete")
    @e
    YLCallImpl<CommonResultResponse> deleteVideo(@c(a = "videoId") long videoId,
                                                 @c(a = "gcid") String gcid);

    /**
     * @param videoId   视频id
     * @param shareType 分享渠道
     */
    @o(a = "file/share")
    @e
    YLCallImpl<VideoShareResponse> shareVideo(@c(a = "videoId") long videoId,
                                              @c(a = "gcid") String gcid,
                                              @c(a = "shareType") String shareType);

    /**
     * length and playTime are boxed Integers, so null can be passed when no value is known.
     * videoId is primitive and cannot be null.
     */
    @o(a = "file/play")
    @e
    YLCallImpl<VideoPlayResponse> playVideo(@c(a = "videoId") long videoId,
                                            @c(a = "gcid") String gcid,
                                            @c(a = "playType") String playType,
                                            @c(a = "length") Integer length,
                                            @c(a = "playTime") Integer playTime);

    /**
     * reason is an int code and memo is free text. Like deleteVideo, this call returns only a
     * CommonResultResponse.
     */
    @o(a = "file/reportSpam")
    @e
    YLCallImpl<CommonResultResponse> reportSpam(@c(a = "videoId") long videoId,
                                                @c(a = "reason") int reason,
                                                @c(a = "memo") String memo,
                                                @c(a = "v") String v);
}
