/*
 * Page of videos returned by listFiles and listLikedVideos. data holds the VideoResponse entries,
 * and count and hasMore describe the page. Location, audio and tag details sit in three nested
 * blocks next to the list.
 */
package com.cyvolio.shortvideo.api.video;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class VideoListResponse extends YLBaseResponse implements Serializable {

    public boolean hasMore;

    public int count;

    public VideoResponse[] data;

    public LocationInfo locationInfo;

    public AudioInfo audioInfo;

    public TagInfo tagInfo;

    /**
     * Each nested block must stay Serializable, because Java serialization of the outer response
     * would otherwise throw NotSerializableException whenever that block is set.
     */
    public static class LocationInfo implements Serializable{
        public long userNum;
        public long playNum;
        public long count;
        public String locationName;
        public String locationCode;
        public int locationType;
        public String locationDesc;
    }

    public static class AudioInfo implements Serializable{

        public int status;
        public long audioId;
        public String audioPosterUrl;
        public String audioTitle;
        public String audioSinger;
    }

    public static class TagInfo implements Serializable{

        public boolean promoteTag;
        public boolean followed;
        public String tagDesc;
        public String backgroundImage;
        public String desc1;
        public String desc2;
        public String help;
    }
}
