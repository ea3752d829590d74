/*
 * POST to file.getTags with an optional ticket; the constructor sets how many hot tags to ask for,
 * and the reply is typed as VideoHotTagResponse.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@HttpMethod("POST")
@RestMethodUrl("file.getTags")
@OptionalTicket
public class VideoHotTagRequest extends VideoRequestBase<VideoHotTagResponse> {

    @OptionalParam ("count")
    public int count;

    public VideoHotTagRequest (int hotTagCount) {
        count = hotTagCount;
    }
}
