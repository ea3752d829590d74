/*
 * Holder for a commit reply: a list of per-file results plus two point counters, with bean-style
 * accessors.
 */
package com.cyvolio.shortvideolib.api.video;

import java.util.ArrayList;

public class XunleiVideoCommitResponse {
    /**
     * Starts as an empty list, so getData returns non-null unless setData is given null.
     */
    public ArrayList<CommitDTO> data = new ArrayList<>();
    public long newPoint;
    public long point;

    public ArrayList<CommitDTO> getData() {
        return data;
    }

    /**
     * The primitive fields are boxed on return, so these getters never return null.
     */
    public Long getNewPoint() {
        return newPoint;
    }
    public Long getPoint() {
        return point;
    }

    public void setData(ArrayList<CommitDTO> data) {
        this.data = data;
    }

    /**
     * The Long argument is unboxed into a primitive field, so passing null throws
     * NullPointerException; the same holds for setPoint.
     */
    public void setNewPoint(Long new_point) {
        this.newPoint = new_point;
    }

    public void setPoint(Long point) {
        this.point = point;
    }

    /**
     * Result for one file: status, gcid, error message, video id and chunk, all stored as strings.
     */
    public static class CommitDTO {
        public String status;
        public String gcid;
        public String errorMessage;
        public String videoId;
        public String chunk;

        public String getChunk() {
            return chunk;
        }



        public String getErrorMessage() {
            return errorMessage;
        }

        public String getGcid() {
            return gcid;
        }

        public String getStatus() {
            return status;
        }

        public String getVideoId() {
            return videoId;
        }



        public void setChunk(String chunk) {
            this.chunk = chunk;
        }



        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setGcid(String gcid) {
            this.gcid = gcid;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }
    }
}
