/*
 * Deserialized result of VideoApi.listRecommended. Each Item pairs an id, a reason and a resource
 * string with an ExtData block and a full VideoResponse in hotVideoDTO, while hasMore and Params
 * describe the page. It extends YLBaseResponse, and every nested type is Serializable, so the
 * whole response can be serialized as one object.
 */
package com.cyvolio.shortvideo.api.video;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class RecVideoListResponse extends YLBaseResponse implements Serializable {

    public boolean hasMore;

    public Item[] items;

    public Params params;

    public String message;

    public static class Item implements Serializable {

        public String id;

        public String reason;

        public String resource;

        public ExtData extData;

        public VideoResponse hotVideoDTO;
    }

    public static class ExtData implements Serializable {

        public String s_ab;
    }

    public static class Params implements Serializable {

        public String condition;

        public String ruleId;

        public String trace;

        public int limit;

        public String s_ab;
    }
}
