/*
 * POST to file.unPraise with an optional ticket. It extends ShortVideoRequestBase directly instead
 * of VideoRequestBase, so it does not inherit TYPE_ID_VIDEO, and callers set the required videoId
 * and gcid.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@HttpMethod("POST")
@RestMethodUrl("file.unPraise")
@OptionalTicket
public class VideoUnPraiseRequest extends ShortVideoRequestBase<VideoUnPraiseResponse> {

    @RequiredParam("videoId")
    public long videoId;

    @RequiredParam("gcid")
    public String gcid;
}
