/*
 * Result of VideoApi.praiseVideo. praiseNum is an int here, while VideoUnPraiseResponse declares
 * it as a long.
 */
package com.cyvolio.shortvideo.api.video;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class VideoPraiseResponse extends YLBaseResponse implements Serializable {

    public long videoId;

    public int praiseNum;

    public String gcid;
}
