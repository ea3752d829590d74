/*
 * Describes one video. It is the direct result of VideoApi.queryVideo, the element type of
 * VideoListResponse.data, and the hotVideoDTO of each recommended item. Because it extends
 * YLBaseResponse, a single-video query also carries the base fields that class defines, while list
 * entries carry them as well even when unused. Most fields are plain counts, URLs and flags;
 * commentData is the only nested object.
 */
package com.cyvolio.shortvideo.api.video;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class VideoResponse extends YLBaseResponse implements Serializable {

    public String gcid;
    public long videoId;
    public int status;
    public long userId;
    public String userName;
    public String headIconUrl;
    public String vframeNoLogoUrl;
    public String vframeUrl;
    public String title;
    public String[] titleTags;
    public long praiseNum;
    public long playNum;
    public long downloadNum;
    public long createTime;
    public int width;
    public int height;
    public String playUrl;
    public long audioId;
    public String audioTitle;
    public String source;
    public long size;
    public String realGcid;
    public long length;
    public boolean praised;
    public String path;
    public long shareNum;
    public String animatedUrl;
    public String vframe98Url;
    public String vframe300Url;
    public long youliaoValue;
    public long hotNum;
    public boolean followed;
    public int encryptType;
    public boolean logo;
    public String playLogoUrl;
    public int publishType;
    public String rotatedPlayUrl;
    public boolean downloadable;

    public String sex;
    public String audioPosterUrl;
    public String audioSinger;
    public String introduction;

    public String locationName;

    public String locationCode;

    public int locationType;

    public int totalCount;

    public long issueTime;

    public String rowkey;

    /**
     * Holds counts and an id for the video's comments.
     */
    public CommentListResp commentData;

    public int original;

    public int[] userTypes;

    public String[] adminTags;

    public String[] userTypeNames;

    /**
     * Must remain Serializable, since commentData belongs to a Serializable class and serializing
     * a VideoResponse with commentData set would otherwise fail.
     */
    public static class CommentListResp implements Serializable {
        public int gcount;
        public int rcount;
        public String tid;
    }
}
