/*
 * Requests a page of hot tags from tag.hot at API version 1.2; the reply is a TopicHotResponse.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@HttpMethod("POST")
@RestMethodUrl("tag.hot")
@ApiVersion("1.2")
@OptionalTicket
public class TopicHotRequest extends VideoRequestBase <TopicHotResponse> {

    /**
     * Both fields are ints that default to 0, so a caller must set pageSize before sending; index
     * stays 0 unless set.
     */
    @RequiredParam("pageSize")
    public int pageSize;

    @OptionalParam("index")
    public int index;
}
