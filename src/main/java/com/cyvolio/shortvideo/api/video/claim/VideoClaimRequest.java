/*
 * Describes an authenticated POST to file.claim that claims a short video by row key and video id.
 * It carries optional title, originality and encryption settings, and the reply is parsed into
 * VideoClaimResponse.
 */
package com.cyvolio.shortvideo.api.video.claim;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;
import com.cyvolio.shortvideo.api.video.VideoRequestBase;

/**
 * 短视频认领
 */
@HttpMethod("POST")
@RestMethodUrl("file.claim")
@NeedTicket
public class VideoClaimRequest extends VideoRequestBase<VideoClaimResponse> {

    @RequiredParam("rowkey")
    public String rowKey;

    @RequiredParam("videoId")
    public long videoId;

    @OptionalParam("title")
    public String title;

    /** 1原创、0非原创*/
    @OptionalParam("original")
    public int original;

    /**
     * 是否点击加密 0，1，2,3
     */
    @OptionalParam("encryptType")
    public int encryptType;

    /** video duration*/
    @OptionalParam("length")
    public long length;

    /**
     * The constructor sets neither length nor vframe, so they stay at 0 and null unless the caller
     * assigns them after construction.
     */
    @OptionalParam("vframe")
    public String vframe;

    public VideoClaimRequest(String rowKey, long videoId, String title, int original, int encryptType) {
        this.rowKey = rowKey;
        this.videoId = videoId;
        this.title = title;
        this.original = original;
        this.encryptType = encryptType;
    }
}
