/*
 * Models the configuration reply: the business code inherited from the base class, data, a JSON
 * string that ConfigureManager parses again into ConfigurationData, and lastUpdateTime, which
 * becomes the version sent with the next request.
 */
package com.cyvolio.shortvideo.common.configure;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class ConfigureResponse extends YLBaseResponse implements Serializable {

    public String data;

    public long lastUpdateTime;

    public static class ConfigurationData implements Serializable {

        public String use_hubble;
        public String bindRequired;
        public int auto_follow_like_count;

        public String xl_download;
        public int predownload_num;

        public String huanxinUserName;

        public H5Url h5Url;

    }

    public static final class H5Url implements Serializable {
        public String user_profit_url;
        public String video_share_url_2;
        public String topic_share_url_2;
    }

}
