package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;
import com.cyvolio.shortvideo.api.video.VideoListResponse;

/**
 * 功能说明：用户收藏的视频列表
 */
@HttpMethod("POST")
@RestMethodUrl("file.video.like.list")
@ApiVersion("1.1")
@OptionalTicket
public class UserLikedVideoRequest extends UserRequestBase<VideoListResponse> {

    /** 获取的视频数量 */
    @OptionalParam("pageSize")
    public int pageSize;

    /** 开始key 第一次请求不需要传 */
    @OptionalParam("startKey")
    public String startKey;

    /** userId 需要获取的用户的ID 没有此参数，表示获取自己的用户id */
    @OptionalParam("userId")
    public long userId;

    /** 是否需要按标签分离 1 不分离 0 分离 */
    @OptionalParam("separateTag")
    public int separateTag;

    /** 上传视频页面名称, 如"MainActivity". */
    @OptionalParam("pageName")
    public String pageName;

    /**
     * * behavior 此次请求的行为来源 scroll(滑动) autoPlay(自动播放) push(push播放)
     * click(点击播放) replay(重播) paihangAll(排行榜) caoliuAll(草榴广场)
     * myHome（自己主页） homePage（主页他人） friendHome（好友主页）
     * reApply(系统错误引起的重试)
     */
    @OptionalParam("behavior")
    public String behavior;
}
