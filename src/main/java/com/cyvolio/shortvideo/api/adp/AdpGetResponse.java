/*
 * Holds the parsed adp.get reply: a list of ad orders under "data", each order holding materials,
 * and each material holding image data entries plus an open type and URL.
 */
package com.cyvolio.shortvideo.api.adp;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

/**
 * 广告位ID获取广告返回数据
 */
public class AdpGetResponse extends ResponseBase {
    /**
     * 数据
     */
    @JsonProperty("data")
    public List<AdOrderDTO> orderList;

    /**
     * These nested classes are inner classes, not static, so each instance belongs to an enclosing
     * AdpGetResponse.
     */
    public class AdOrderDTO {
        @JsonProperty("orderId")
        public int orderId;
        @JsonProperty("s_ab")
        public String s_ab;
        @JsonProperty("positionId")
        public int positionId;
        @JsonProperty("materials")
        public Material[] materials;
    }

    public class Material {
        @JsonProperty("data")
        public ImgData[] data;
        @JsonProperty("open_type")
        public int open_type;
        @JsonProperty("open_url")
        public String open_url;
    }
    public class  ImgData {
        @JsonProperty("type")
        public String type;
        @JsonProperty("value")
        public String value;
        @JsonProperty("url")
        public String url;
    }
}
