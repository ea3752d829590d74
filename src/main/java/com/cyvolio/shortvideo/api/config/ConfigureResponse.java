/*
 * Configuration response: data carries the configuration as a string, with lastUpdateTime beside
 * it. The nested ConfigurationData and H5Url types describe a configuration shape of chat user
 * name, feature switches, counts and page URLs.
 */
package com.cyvolio.shortvideo.api.config;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class ConfigureResponse extends YLBaseResponse implements Serializable {

    public String data;

    public long lastUpdateTime;

    public static class ConfigurationData implements Serializable {
        public String huanxinUserName;

        public String use_hubble;

        public int auto_follow_like_count; //开启自动关注的最小点赞数

        public int predownload_num;

        public H5Url h5Url;

        public String xl_download;
    }

    public static final class H5Url implements Serializable {

        public String topic_share_url_2;
        public String video_share_url_2;
        public String user_profit_url;
    }
}
