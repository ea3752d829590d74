/*
 * POST to file.praise with an optional ticket, typed to VideoPraiseResponse; callers fill the
 * public fields directly, with videoId and gcid required and recFlag, pageName and tag optional.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@HttpMethod("POST")
@RestMethodUrl("file.praise")
@OptionalTicket
public class VideoPraiseRequest extends VideoRequestBase<VideoPraiseResponse> {

    @RequiredParam("videoId")
    public long videoId;

    @RequiredParam("gcid")
    public String gcid;

    @OptionalParam("recFlag")
    public String recFlag;

    @OptionalParam("pageName")
    public String pageName;

    @OptionalParam("tag")
    public String tag;
}
