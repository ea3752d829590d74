/*
 * Describes an authenticated POST to file.analysisDetailUrl that sends a video page link for the
 * server to parse. The reply is VideoLinkParseResponse, whose taskId, playUrl, title and vframe
 * match the fields that VideoLinkPublishRequest takes.
 */
package com.cyvolio.shortvideo.api.video.parse;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;
import com.cyvolio.shortvideo.api.video.VideoRequestBase;

/**
 * 视频链接解析
 */
@HttpMethod("POST")
@RestMethodUrl("file.analysisDetailUrl")
@NeedTicket
public class VideoLinkParseRequest extends VideoRequestBase<VideoLinkParseResponse> {

    @RequiredParam("detailUrl")
    public String detailUrl;

    public VideoLinkParseRequest(String detailUrl) {
        this.detailUrl = detailUrl;
    }

}
