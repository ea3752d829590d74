/*
 * Response model: the data array holds per-file entries with gcid, upload token and status, and
 * the JSON key uploadToken is bound to the field named token.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class VideoUploadResponse extends ResponseBase {

    public static class RequestUploadDTO {
        @JsonProperty ("gcid")
        public String gcid;

        @JsonProperty ("uploadToken")
        public String token;

        @JsonProperty ("status")
        public String status;
    }

    @JsonProperty ("data")
    public RequestUploadDTO[] data;
}
