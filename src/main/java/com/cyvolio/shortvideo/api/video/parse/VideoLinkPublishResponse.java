/*
 * Holds the single integer result parsed from the JSON reply to a link publish request, and
 * extends ResponseBase.
 */
package com.cyvolio.shortvideo.api.video.parse;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class VideoLinkPublishResponse extends ResponseBase{

    @JsonProperty("result")
    public int result;

}
