/*
 * Response body for user/sign; PrizeManager.sign reads newPoint to decide on the toast and passes
 * point to the session gold.
 */
package com.cyvolio.shortvideo.api.prize;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

public class SignResponse extends YLBaseResponse implements Serializable {

    public String source;
    public long newPoint; // 本次签到获得的金币数
    public long point;  // 用户当前金币数
    public int result;
    public String memo;

}
