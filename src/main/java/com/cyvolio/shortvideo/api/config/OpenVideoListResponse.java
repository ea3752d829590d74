/*
 * Response holding a list of open-video entries. Each entry pairs a video, identified by id,
 * title, description and image, with jump settings, display and start modes, and a validity
 * window.
 */
package com.cyvolio.shortvideo.api.config;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;
import java.util.List;

public class OpenVideoListResponse extends YLBaseResponse implements Serializable {
    public List<OpenVideoResp> list;

    public static class OpenVideoResp implements Serializable {
        public int id;
        public String jumpTitle;
        public int jumpType;
        public String jumpUrl;
        public String videoTitle;
        public String videoDesc;
        public int needLogin;
        public long videoId;
        public String imgUrl;
        public int showTime;
        public int inMethod;
        public int startMethod;
        public String sourceType;
        /**
         * The validity window bounds are sent alongside isCurrentValid. Nothing in this class
         * computes that flag from the two times.
         */
        public long validStartTime;
        public long validEndTime;
        public boolean isCurrentValid;
    }

}
