/*
 * Response shape for one page of comments. It holds page-level totals and a hasMore flag, plus a
 * list of top-level comments that each nest their replies. Every level is Serializable, so the
 * whole object graph can be serialized together.
 */
package com.cyvolio.shortvideo.api.comment;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;
import com.cyvolio.shortvideo.video.AtUser;

import java.io.Serializable;
import java.util.List;

public class CommentListResponse extends YLBaseResponse implements Serializable {
    public String tid;
    public int rcount;
    public int gcount;
    public boolean hasMore;
    public int extState;

    /**
     * Holds the top-level comments of this page; hasMore on the enclosing response tells whether
     * more pages follow.
     */
    public List<CommentResp> conmments;

    public static class CommentResp implements Serializable {
        public long uid;
        public long cid;
        public long rcount;
        public long gcount;
        public long scount;
        public String userImg;
        public String userName;
        public long time;
        public String comment;
        public String device;
        public int[] userTypes;
        public List<CommentReplyResp> replys;
        public boolean isPraise;
    }

    /**
     * Unlike CommentResp, this is an inner class rather than a static one. Creating it directly
     * therefore needs an enclosing CommentListResponse instance, and serializing it also
     * serializes that enclosing instance.
     */
    public class CommentReplyResp implements Serializable {
        public long uid;
        public long cid;
        public String userImg;
        public String user;
        public String content;
        public AtUser[] atList;
        public int[] userTypes;

        public CommentReplyResp() {
        }
    }
}
