/*
 * Holds newNum, the number of new videos returned for a check request.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class VideoCheckResponse extends ResponseBase {
    @JsonProperty("newNum")
    public int newNum;
}
