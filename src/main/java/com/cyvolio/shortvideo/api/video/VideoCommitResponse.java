/*
 * Response model: an array of per-item commit results, each carrying gcid, status, chunk and error
 * text, plus the top-level longs point and newPoint.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class VideoCommitResponse extends ResponseBase {

    public static class CommitDTO {
        @JsonProperty ("gcid")
        public String gcid;

        @JsonProperty ("status")
        public String status;

        @JsonProperty ("chunk")
        public String chunk;

        /**
         * The errorMessage key is bound to a field named error, not errorMessage.
         */
        @JsonProperty ("errorMessage")
        public String error;
    }

    @JsonProperty ("data")
    public CommitDTO[] data;

    @JsonProperty ("point")
    public long point;

    @JsonProperty ("newPoint")
    public long newPoint;
}
