/*
 * Asks file.checkNew about new videos in a category, optionally after a startKey. The count comes
 * back in VideoCheckResponse.newNum.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@HttpMethod("POST")
@RestMethodUrl("file.checkNew")
@OptionalTicket
public class VideoCheckRequest extends VideoRequestBase<VideoCheckResponse> {
    @RequiredParam("category")
    public String category;

    @OptionalParam("startKey")
    public String startKey;

    @OptionalParam("behavior")
    public String behavior;

    public VideoCheckRequest() {
        // Called in the constructor, so every instance of this request starts with
        // setIgnoreResponse(true).
        setIgnoreResponse(true);
    }
}
