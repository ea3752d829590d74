/*
 * Result of VideoApi.playVideo: a result code, the play count and two point values.
 */
package com.cyvolio.shortvideo.api.video;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class VideoPlayResponse extends YLBaseResponse implements Serializable {

    public int result;

    public int playNum;

    public long point;

    public long newPoint;
}
