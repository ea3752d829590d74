/*
 * Holds the single integer result parsed from the JSON reply to an unclaim request.
 */
package com.cyvolio.shortvideo.api.video.claim;

import com.michael.corelib.internet.core.json.JsonProperty;

public class VideoUnClaimResponse {

    @JsonProperty("result")
    public int result;

}
