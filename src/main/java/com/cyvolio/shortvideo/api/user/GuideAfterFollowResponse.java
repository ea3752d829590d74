/*
 * Holds a list of recommended users plus a result string. Each ShouleiUser maps snake_case JSON
 * keys such as group_id and icon_url onto its fields, and carries a list of VipExtra entries read
 * from vip_extra. Both nested classes implement Serializable, so their instances can be stored in
 * an Android Bundle or Intent.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class GuideAfterFollowResponse extends ResponseBase {

    @JsonProperty("list")
    public ShouleiUser[] list;


    @JsonProperty("result")
    public String result;

    public static class VipExtra implements Serializable {

        @JsonProperty("VIPLevel")
        public String VIPLevel;

        @JsonProperty("isVIP")
        public String isVIP;

        @JsonProperty("isYear")
        public String isYear;

        @JsonProperty("vasID")
        public int vasID;

        @JsonProperty("vasType")
        public String vasType;

        @JsonProperty("uid")
        public long uid;
    }

    public static class ShouleiUser implements Serializable {

        public ShouleiUser() {}

        @JsonProperty("uid")
        public long uid;

        @JsonProperty("group_id")
        public long groupId;

        @JsonProperty("title")
        public String title;

        @JsonProperty("description")
        public String description;

        @JsonProperty("icon_url")
        public String iconUrl;

        /**
         * v_status and fans_count keep their JSON spelling as field names, while most other fields
         * are camelCase, so a search for a key may need either form.
         */
        @JsonProperty("v_status")
        public String v_status;

        @JsonProperty("kind")
        public String kind;

        @JsonProperty("fans_count")
        public int fans_count;

        @JsonProperty("recommend_reason")
        public String recommendReason;

        @JsonProperty("vip_extra")
        public List<VipExtra> vipExtra;

        @JsonProperty("follow_count")
        public int followCount;
    }

}
