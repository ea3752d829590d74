/*
 * Reports a playback of a video as a POST to "file.play", where a ticket is optional. videoId is
 * the only required parameter; the other fields are optional strings that the caller fills
 * directly, since there is no setter or constructor argument for them.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@HttpMethod("POST")
@RestMethodUrl("file.play")
@OptionalTicket
public class VideoPlayRequest extends VideoRequestBase<VideoPlayResponse> {

    @OptionalParam("gcid")
    public String gcid;

    @RequiredParam("videoId")
    public long videoId;

    @OptionalParam("length")
    public String length;

    @OptionalParam("playType")
    public String playType;

    @OptionalParam("playTime")
    public String playTime;

    @OptionalParam("recFlag")
    public String recFlag;

    @OptionalParam("recFrom")
    public String recFrom;

    @OptionalParam("tag")
    public String tag;

    @OptionalParam("pageName")
    public String pageName;

    public VideoPlayRequest() {
        // Every instance asks the base request to ignore the response, so callers should not count
        // on VideoPlayResponse data from this call.
        setIgnoreResponse(true);
    }
}
