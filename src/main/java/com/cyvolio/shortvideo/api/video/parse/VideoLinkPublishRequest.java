/*
 * Describes an authenticated POST to file.releaseVideo that publishes a parsed link under a title,
 * with optional cover frame, originality and encryption settings. The reply is parsed into
 * VideoLinkPublishResponse.
 */
package com.cyvolio.shortvideo.api.video.parse;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;
import com.cyvolio.shortvideo.api.video.VideoRequestBase;

/**
 * 视频链接发布
 */
@HttpMethod("POST")
@RestMethodUrl("file.releaseVideo")
@NeedTicket
public class VideoLinkPublishRequest extends VideoRequestBase<VideoLinkPublishResponse> {

    @RequiredParam("taskId")
    public String taskId;

    @RequiredParam("playUrl")
    public String playUrl;

    @RequiredParam("title")
    public String title;

    @OptionalParam("vframe")
    public String vframe;

    /**
     * Sent as "userAppId". The constructor does not set it, so it stays 0 unless the caller
     * assigns it.
     */
    @OptionalParam("userAppId")
    public int appId;

    /**
     * the current encrypt type for this video
     */
    @OptionalParam("encryptType")
    public int encryptType;

    /**
     * the current original type for this video
     * 1：选择原创   0:取消原创
     */
    @OptionalParam("original")
    public int original;

    /**
     * The parameters put vframe before title, unlike the field order, so swapping these two
     * strings still compiles.
     */
    public VideoLinkPublishRequest(String taskId, String playUrl,String vframe, String title, int original, int encryptType) {
        this.taskId = taskId;
        this.playUrl = playUrl;
        this.vframe = vframe;
        this.title = title;
        this.original = original;
        this.encryptType = encryptType;
    }

}
