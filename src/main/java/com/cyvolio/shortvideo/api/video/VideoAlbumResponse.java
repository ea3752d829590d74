/*
 * Holds an album's id, url, albumName, count and nick, with its videos as an array of
 * VideoResponse.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class VideoAlbumResponse extends ResponseBase {
    @JsonProperty("id")
    public long id;

    @JsonProperty("url")
    public String url;

    @JsonProperty("albumName")
    public String albumName;

    @JsonProperty("count")
    public int count;

    @JsonProperty("nick")
    public String nick;

    @JsonProperty("data")
    public VideoResponse[] data;
}
