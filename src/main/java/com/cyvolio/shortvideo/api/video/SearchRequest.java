/*
 * Requests search results from file.search by type and keyword, with optional paging through
 * startKey and pageSize. musicVideo is fixed to 1, and the reply is a SearchResponse.
 */
package com.cyvolio.shortvideo.api.video;

import android.text.TextUtils;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@HttpMethod("POST")
@RestMethodUrl("file.search")
@ApiVersion("1.0")
@OptionalTicket
public class SearchRequest extends VideoRequestBase<SearchResponse> {
    /**
     * Values callers pass as the type argument.
     */
    public static final String TYEP_ALL = "all";
    public static final String TYEP_USER = "user";
    public static final String TYEP_TAG = "tag";

    @RequiredParam("type")
    public String type;

    @RequiredParam("keyword")
    public String keyword;

    @OptionalParam("startKey")
    public String startKey;

    @OptionalParam("pageSize")
    public int pageSize;

    @OptionalParam("musicVideo")
    public int musicVideo;

    public SearchRequest(String type, String keyword, String startKey, int pageSize) {
        this.musicVideo = 1;

        // TextUtils.isEmpty is true for null and for "", so either kind of argument is skipped and
        // the field stays null instead of holding an empty string.
        if (!TextUtils.isEmpty(type))
            this.type = type;

        if (!TextUtils.isEmpty(keyword))
            this.keyword = keyword;

        if (!TextUtils.isEmpty(startKey))
            this.startKey = startKey;

        // pageSize is copied without checks, so zero or negative values pass straight through.
        this.pageSize = pageSize;
    }
}
