package com.cyvolio.shortvideo.api.user;

import com.cyvolio.shortvideo.common.http.YLBaseResponse;

import java.io.Serializable;

/**
 * 获取签到返回结果信息
 */
public class PointResultResponse extends YLBaseResponse implements Serializable {

    /**
     * 签到结果
     */
    public int result;

    /**
     * 用户总宝玉数
     */
    public long point;

    /**
     * 新得宝玉数
     */
    public long newPoint;
}
