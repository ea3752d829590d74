/*
 * POST to file.reportSpam with an optional ticket, typed to CommonResultResponse. Callers set the
 * public fields directly; videoId, gcid, reason and rowkey are required, and memo, recFlag,
 * pageName and tag are optional.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@HttpMethod("POST")
@RestMethodUrl("file.reportSpam")
@OptionalTicket
public class VideoReportRequest extends VideoRequestBase<CommonResultResponse> {
    @RequiredParam ("videoId")
    public long videoId;

    @RequiredParam ("gcid")
    public String gcid;

    /**
     * An int, so a reason that is never assigned holds 0 rather than being absent.
     */
    @RequiredParam ("reason")
    public int reason;

    @OptionalParam ("memo")
    public String memo;

    @RequiredParam ("rowkey")
    public String rowkey;

    @OptionalParam ("recFlag")
    public String recFlag;

    @OptionalParam ("pageName")
    public String pageName;

    @OptionalParam ("tag")
    public String tag;
}
