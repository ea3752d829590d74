/*
 * Response model: the data array becomes videoList, each entry typed as VideoResponse.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class VideoRecommendResponse extends ResponseBase {

    @JsonProperty ("data")
    public VideoResponse[] videoList;

}
