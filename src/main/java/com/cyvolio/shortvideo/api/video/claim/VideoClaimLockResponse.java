/*
 * Holds the single integer result parsed from the JSON reply to a claim-lock request.
 */
package com.cyvolio.shortvideo.api.video.claim;

import com.michael.corelib.internet.core.json.JsonProperty;

public class VideoClaimLockResponse {

    @JsonProperty("result")
    public int result;

}
