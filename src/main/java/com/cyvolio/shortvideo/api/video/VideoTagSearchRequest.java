/*
 * Builds a file.searchTags request at API version 1.1 with an optional ticket, copying each
 * constructor argument only when it carries a value, while musicVideo stays 1 unless changed
 * afterwards.
 */
package com.cyvolio.shortvideo.api.video;

import android.text.TextUtils;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@RestMethodUrl("file.searchTags")
@HttpMethod("POST")
@ApiVersion("1.1")
@OptionalTicket
public class VideoTagSearchRequest extends VideoRequestBase<VideoTagSearchResponse> {

    @OptionalParam("keyword")
    public String keyword;

    /**
     * Boxed so it can stay null when no count is given.
     */
    @OptionalParam("count")
    public Integer count;

    @OptionalParam("userId")
    public Long userId;

    @OptionalParam("startKey")
    public String startKey;

    @OptionalParam("musicVideo")
    public int musicVideo = 1;

    /**
     * Empty text, null and zero all leave the matching field null; for example ("", 0, null, "k1")
     * sets only startKey to "k1".
     */
    public VideoTagSearchRequest(String keyword, Integer count, Long userId, String startKey) {
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
        }
        if (count != null && count.intValue() != 0) {
            this.count = count;
        }
        if (userId != null && userId.longValue() != 0) {
            this.userId = userId;
        }
        if (!TextUtils.isEmpty(startKey)) {
            this.startKey = startKey;
        }
    }

}
