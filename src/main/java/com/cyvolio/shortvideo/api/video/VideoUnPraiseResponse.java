/*
 * Result of VideoApi.unPraiseVideo. praiseNum is a long here, whereas VideoPraiseResponse declares
 * the same field as an int.
 */
package com.cyvolio.shortvideo.api.video;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class VideoUnPraiseResponse extends YLBaseResponse implements Serializable {

    public long videoId;

    public long praiseNum;

    public String gcid;
}
