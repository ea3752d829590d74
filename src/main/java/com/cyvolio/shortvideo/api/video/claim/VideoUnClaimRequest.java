/*
 * Describes an authenticated POST to file.unclaim that undoes the claim on a video, identified by
 * row key and video id, with an optional title; the reply is parsed into VideoUnClaimResponse.
 */
package com.cyvolio.shortvideo.api.video.claim;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;
import com.cyvolio.shortvideo.api.video.VideoRequestBase;

/**
 * 短视频取消认领
 */
@HttpMethod("POST")
@RestMethodUrl("file.unclaim")
@NeedTicket
public class VideoUnClaimRequest extends VideoRequestBase<VideoUnClaimResponse> {

    /**
     * Uses the same "rowkey" and "videoId" parameter names as the claim and lock requests.
     */
    @RequiredParam("rowkey")
    public String rowKey;

    @RequiredParam("videoId")
    public long videoId;

    @OptionalParam("title")
    public String title;

    public VideoUnClaimRequest(String rowKey, long videoId, String title) {
        this.rowKey = rowKey;
        this.videoId = videoId;
        this.title = title;
    }

}
