/*
 * Response model holding the array of tag strings found under the tags key.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class VideoHotTagResponse extends ResponseBase{

    @JsonProperty ("tags")
    public String[] tags;
}
