/*
 * Result of VideoApi.shareVideo: a result code, shareNum and two point values.
 */
package com.cyvolio.shortvideo.api.video;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class VideoShareResponse extends YLBaseResponse implements Serializable {

    public int result;

    public int shareNum;

    public long point;

    public long newPoint;
}
