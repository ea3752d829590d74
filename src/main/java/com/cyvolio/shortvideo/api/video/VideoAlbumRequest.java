/*
 * Requests one page of an album's videos from file.video.album. id, page and pageSize are private
 * and set only through the constructor, while behavior and pageName are optional public fields set
 * afterwards.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;

@HttpMethod("POST")
@RestMethodUrl("file.video.album")
public class VideoAlbumRequest extends VideoRequestBase<VideoAlbumResponse> {
    @RequiredParam("id")
    private long id;

    @RequiredParam("page")
    private int page;

    @RequiredParam("pageSize")
    private int pageSize;

    @OptionalParam("behavior")
    public String behavior;

    @OptionalParam("pageName")
    public String pageName;

    /**
     * Values are stored without checks, so a zero or negative page goes through as given.
     */
    public VideoAlbumRequest(long id, int page, int pageSize) {
        this.id = id;
        this.page = page;
        this.pageSize = pageSize;
    }
}
