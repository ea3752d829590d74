/*
 * Queries one video through file.query at API version 1.3; the constructor is the only place that
 * sets the private load flags and separateTag.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.HttpMethod;
import com.michael.corelib.internet.core.annotations.OptionalParam;
import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.annotations.ApiVersion;
import com.cyvolio.shortvideo.api.annotations.OptionalTicket;

@HttpMethod("POST")
@RestMethodUrl("file.query")
@ApiVersion("1.3")
@OptionalTicket
public class VideoRequest extends VideoRequestBase<VideoResponse> {

    @RequiredParam("videoId")
    public long videoId;

    @OptionalParam ("loadPraise")
    private String loadPraise;

    @OptionalParam ("loadComment")
    private String loadComment;

    @OptionalParam ("loadFollow")
    private String loadFollow;
	
	
	@OptionalParam("separateTag")
    private String separateTag;

    public VideoRequest(long id,boolean withPraise,boolean withComment,boolean withFollow){
        videoId = id;
        // Each flag becomes "true" only when requested; a false argument leaves the field null, so
        // a false value is never stored.
        if (withPraise) {
            loadPraise = String.valueOf(true);
        }
        if (withComment) {
            loadComment = String.valueOf(true);
        }
        if (withFollow) {
            loadFollow = String.valueOf(true);
        }
		// Always "1", whatever the arguments.
		separateTag = "1";
    }
}
