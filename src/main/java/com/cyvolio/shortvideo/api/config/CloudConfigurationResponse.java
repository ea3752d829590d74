/*
 * Maps the configure.get reply: lastUpdateTime and data, where data is itself a JSON string. The
 * nested ConfigurationData, with its H5Url, gives the shape for parsing that string in a second
 * step, and OperatePage is a separate page and pid pair.
 */
package com.cyvolio.shortvideo.api.config;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

public class CloudConfigurationResponse extends ResponseBase {

    @JsonProperty("lastUpdateTime")
    public long lastUpdateTime;
    /** Raw JSON string of the configuration, see {@link ConfigurationData}. */
    @JsonProperty("data")
    public String data;

    /**
     * Prints the whole data string, so the output grows with the size of the configuration.
     */
    @Override
    public String toString() {
        String returnString = "CloudConfigurationResponse{, lastUpdateTime='" + lastUpdateTime + "', data=" + data + "}";
        return returnString;
    }

    public final static class ConfigurationData {
        /**
         * useHubble and xlDownload are strings rather than booleans, so their values are compared
         * as text.
         */
        @JsonProperty("use_hubble")
        public String useHubble;
        @JsonProperty("predownload_num")
        public int preDownloadNum;
        @JsonProperty("xl_download")
        public String xlDownload;
        @JsonProperty("auto_follow_like_count")
        public int autoFollowLikeCount;
        @JsonProperty("h5Url")
        public H5Url h5Url;
    }

    public final static class H5Url {
        @JsonProperty("user_profit_url")
        public String userProfitUrl;
        @JsonProperty("video_share_url_2")
        public String videoShareUrl;
        @JsonProperty("topic_share_url_2")
        public String topicShareUrl;
    }

    public final static class OperatePage {
        @JsonProperty("page")
        public String page;
        @JsonProperty("pid")
        public String pid;
    }
}
