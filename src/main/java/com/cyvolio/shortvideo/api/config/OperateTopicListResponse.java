/*
 * Maps the config.activity.topic.query reply, whose list key holds topics, each with a title,
 * description, word link, image, jump target, login flag and validity window.
 */
package com.cyvolio.shortvideo.api.config;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.util.List;

public class OperateTopicListResponse extends ResponseBase {

    @JsonProperty("list")
    public List<OperateTopicResp> list;

    public static class OperateTopicResp{
        @JsonProperty("id")
        public int id;
        @JsonProperty("topicTitle")
        public String topicTitle;
        @JsonProperty("topicDesc")
        public String topicDesc;
        @JsonProperty("wordLink")
        public String wordLink;
        /**
         * wordLinkOpenType is an int, so callers compare it against numbers.
         */
        @JsonProperty("wordLinkOpenType")
        public int wordLinkOpenType;
        @JsonProperty("imgUrl")
        public String imgUrl;
        @JsonProperty("jumpUrl")
        public String jumpUrl;
        /**
         * The JSON key title is stored in jumpTitle, so a search for title will not find this
         * field.
         */
        @JsonProperty("title")
        public String jumpTitle;
        @JsonProperty("needLogin")
        public int needLogin;
        @JsonProperty("validStartTime")
        public long validStartTime;
        @JsonProperty("validEndTime")
        public long validEndTime;
        /**
         * isCurrentValid comes straight from the JSON as its own boolean; nothing here derives it
         * from validStartTime or validEndTime.
         */
        @JsonProperty("isCurrentValid")
        public boolean isCurrentValid;

    }
}
