/*
 * Describes an authenticated POST to the file.lock endpoint that takes a claim lock on a video,
 * identified by row key and video id; the reply is parsed into VideoClaimLockResponse.
 */
package com.cyvolio.shortvideo.api.video.claim;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;
import com.cyvolio.shortvideo.api.video.VideoRequestBase;

/**
 * 视频认领锁定
 */
@HttpMethod("POST")
@RestMethodUrl("file.lock")
@NeedTicket
public class VideoClaimLockRequest extends VideoRequestBase<VideoClaimLockResponse> {

    /**
     * Sent as lower-case "rowkey", unlike the field name.
     */
    @RequiredParam("rowkey")
    public String rowKey;

    @RequiredParam("videoId")
    public long videoId;

    public VideoClaimLockRequest(String rowKey, long videoId) {
        this.rowKey = rowKey;
        this.videoId = videoId;
    }

}
