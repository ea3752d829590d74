/*
 * POST to file.followTag at API version 1.0 with a required ticket, carrying the topic as the
 * required tag and an optional page name.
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

@HttpMethod("POST")
@RestMethodUrl("file.followTag")
@ApiVersion("1.0")
@NeedTicket
public class VideoFollowTopicRequest extends VideoRequestBase<CommonResultResponse> {
    @RequiredParam(("tag"))
    public String tag;

    @OptionalParam("pageName")
    public String pageName;

    public VideoFollowTopicRequest(String topic, String pageName) {
        // The topic is stored as given, even when null or empty.
        tag = topic;
        // A null or empty page name leaves pageName null rather than storing an empty string.
        if (!TextUtils.isEmpty(pageName)) {
            this.pageName = pageName;
        }
    }
}
