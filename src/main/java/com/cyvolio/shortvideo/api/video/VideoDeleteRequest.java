/*
 * POST to file.delete with an optional ticket and no constructor, so callers assign the public
 * fields directly: videoId and gcid are required, and pageName and tag are optional.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@RestMethodUrl("file.delete")
@HttpMethod("POST")
@OptionalTicket
public class VideoDeleteRequest extends VideoRequestBase<CommonResultResponse> {
    @RequiredParam("videoId")
    public long videoId;

    @OptionalParam("pageName")
    public String pageName;

    @OptionalParam("tag")
    public String tag;

    @RequiredParam ("gcid")
    public String gcid;
}
