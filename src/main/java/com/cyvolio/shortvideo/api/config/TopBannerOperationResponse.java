/*
 * Response holding a list of top-banner operation entries. Each entry combines banner text, a jump
 * target, a playable video with its frame image and length, author details, a validity window and
 * a play order.
 */
package com.cyvolio.shortvideo.api.config;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;
import java.util.List;

public class TopBannerOperationResponse extends YLBaseResponse implements Serializable {
    public List<TopBannerResponse> list;

    /**
     * A plain data holder: all fields are public and there is no logic, so any ordering or
     * filtering by playOrder or status happens elsewhere.
     */
    public static class TopBannerResponse implements Serializable {
        public int id;
        public String operationPosId;
        public String titleWords;
        public String buttonWords;
        public int jumpType;
        public String jumpUrl;
        public long videoId;
        public String gcid;
        public String html5Title;
        public long userId;
        public String playUrl;
        public String vframeUrl;
        public long length;
        public long validStartTime;
        public long validEndTime;
        public int playOrder;
        public int status;
        public String avatar;
        public String nickName;
        public String authorDesc;
        public int[] userTypes;
        public String animatedUrl;
        public int needLogin;
    }
}
