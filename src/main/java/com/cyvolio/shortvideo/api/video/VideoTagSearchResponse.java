package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

/**
 * Reply to file.searchTags and file.getTopTags: the matching topic tags.
 */
public class VideoTagSearchResponse extends ResponseBase {

    @JsonProperty("tags")
    public List<VideoTagDTO> tags;

    public static class VideoTagDTO {
        @JsonProperty("key")
        public String key;
        @JsonProperty("backgroundUrl")
        public String backgroundUrl;
    }
}
