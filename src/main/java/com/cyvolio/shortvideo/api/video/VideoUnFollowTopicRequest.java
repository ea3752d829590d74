/*
 * POST to file.unFollowTag at API version 1.0 with a required ticket, taking the same topic and
 * page-name inputs as the follow request.
 */
package com.cyvolio.shortvideo.api.video;

import android.text.TextUtils;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

/**
 * 取消关注标签
 */
@HttpMethod("POST")
@RestMethodUrl("file.unFollowTag")
@ApiVersion("1.0")
@NeedTicket
public class VideoUnFollowTopicRequest extends VideoRequestBase<CommonResultResponse> {

    @RequiredParam("tag")
    public String tag;

    @OptionalParam("pageName")
    public String pageName;

    public VideoUnFollowTopicRequest(String topic, String pageName) {
        // The topic is copied as given, even when null or empty.
        tag = topic;
        // A null or empty page name leaves pageName null rather than storing an empty string.
        if (!TextUtils.isEmpty(pageName)) {
            this.pageName = pageName;
        }
    }
}
