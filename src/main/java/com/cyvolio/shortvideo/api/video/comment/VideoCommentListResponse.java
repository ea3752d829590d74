/*
 * Holds one page parsed from a comment.list reply: the gcount and rcount values, the tid, a
 * hasMore flag and a list of CommentResp entries. Each entry carries the author's fields, the
 * comment text, a praise flag and counts, and its own list of CommentReplyResp items. The lists
 * are reached through getComments and getReplys, which return the parsed lists as they are and may
 * be null if the key was absent.
 */
package com.cyvolio.shortvideo.api.video.comment;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class VideoCommentListResponse extends ResponseBase implements Serializable {
    @JsonProperty("gcount")
    public int gcount;

    @JsonProperty("rcount")
    public int rcount;

    @JsonProperty("tid")
    public String tid;

    /**
     * Bound to the JSON key exactly as spelled here, so changing the string in the annotation
     * stops the comment list from being filled.
     */
    @JsonProperty("conmments")
    private List<CommentResp> commentResp;

    @JsonProperty("hasMore")
    public boolean hasMore;

    public List<CommentResp> getComments() {
        return commentResp;
    }

    /**
     * A static nested class, so it can be created without an outer response instance.
     */
    public static class CommentResp implements Serializable {
        
        /**
         * These constants are the values for the type field below. That field has no JsonProperty,
         * so client code sets it to mark header rows apart from ordinary comments.
         */
        public static final int TYPE_COMMENT = 0;
        public static final int TYPE_NEW_HEADER = 1;
        public static final int TYPE_HOT_HEADER = 2;
        
        @JsonProperty("cid")
        public long cid;

        @JsonProperty("uid")
        public long uid;

        @JsonProperty("userName")
        public String userName;

        @JsonProperty("userImg")
        public String userImg;

        @JsonProperty("time")
        public long time;

        @JsonProperty("scount")
        public long scount;

        @JsonProperty("comment")
        public String comment;

        @JsonProperty("isPraise")
        public boolean isPraised;

        @JsonProperty("rcount")
        public long rcount;

        @JsonProperty("gcount")
        public long gcount;

        @JsonProperty("userType")
        public int userType;

        @JsonProperty("userTypes")
        public int[] userTypes;

        /**
         * The short keys "po" and "ci" map to province, a String, and city, a long.
         */
        @JsonProperty("po")
        public String province;

        @JsonProperty("ci")
        public long city;
        
        public int type;

        @JsonProperty("replys")
        private List<CommentReplyResp> replys;


        public List<CommentReplyResp> getReplys() {
            return replys;
        }
    }

    /**
     * An inner (non-static) class, so unlike CommentResp each instance is tied to an enclosing
     * VideoCommentListResponse, and serializing it also takes that outer object.
     */
    public class CommentReplyResp implements Serializable {
        @JsonProperty("uid")
        public long uid;

        @JsonProperty("user")
        public String user;

        @JsonProperty("userImg")
        public String userImg;

        @JsonProperty("cid")
        public long cid;

        @JsonProperty("content")
        public String content;

        @JsonProperty("userType")
        public int userType;

        @JsonProperty("userTypes")
        public int[] userTypes;
    }
}
