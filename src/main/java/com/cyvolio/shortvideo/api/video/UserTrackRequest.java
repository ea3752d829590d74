/*
 * Posts one user event to user.track with its action, resource type and resource id, all required;
 * the reply is a generic CommonResultResponse.
 */
package com.cyvolio.shortvideo.api.video;

import com.michael.corelib.internet.core.annotations.RequiredParam;
import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;

/**
 * 用户事件提交
 */
@RestMethodUrl("user.track")
public class UserTrackRequest extends ShortVideoRequestBase<CommonResultResponse> {
    @RequiredParam("act")       //事件类型
    public String act;

    @RequiredParam("resType")   //资源类型
    public String resType;

    /**
     * resId is a String, so a numeric id has to be converted before it is assigned.
     */
    @RequiredParam("resId")
    public String resId;
}
