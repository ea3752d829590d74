/*
 * Holds the WeChat user profile reply: nickname, sex, province, city and country, avatar URL, a
 * privilege list and unionid.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

public class WxUnionIdResponse extends ResponseBase {
    @JsonProperty("openid")
    public String openid;

    @JsonProperty("nickname")
    public String nickname;

    /**
     * This is an int, unlike the String sex in UserVisitResponse and SearchResponse, so moving a
     * value between them needs an explicit conversion.
     */
    @JsonProperty("sex")
    public int sex;

    @JsonProperty("province")
    public String province;

    @JsonProperty("city")
    public String city;

    @JsonProperty("country")
    public String country;

    @JsonProperty("headimgurl")
    public String headimgurl;

    @JsonProperty("privilege")
    public List<String> privilege;

    @JsonProperty("unionid")
    public String unionid;

}
