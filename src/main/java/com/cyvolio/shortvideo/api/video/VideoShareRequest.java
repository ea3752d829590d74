/*
 * POST to file.share with an optional ticket, typed to VideoShareResponse; callers set the public
 * fields directly, with videoId and gcid required.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@HttpMethod("POST")
@RestMethodUrl("file.share")
@OptionalTicket
public class VideoShareRequest extends VideoRequestBase<VideoShareResponse> {
    /**
     * Two constants named as share types; shareType is free text, so the class does not hold it to
     * these values.
     */
    public static final String SHARE_TYPE_CLICK = "share_click";
    public static final String SHARE_TYPE_SUCCESS = "share_success";


    @RequiredParam("videoId")
    public long videoId;

    @OptionalParam("shareTarget")
    public String shareTarget;

    @OptionalParam("shareType")
    public String shareType;

    @RequiredParam("gcid")
    public String gcid;

    @OptionalParam("recFlag")
    public String recFlag;

    @OptionalParam("pageName")
    public String pageName;

    @OptionalParam("tag")
    public String tag;
}
