/*
 * Request for tag search that carries the keyword, paging and version fields and parses its reply
 * as XunleiTagSearchResponse.
 */
package com.cyvolio.shortvideolib.api.video;

import com.common.network.XunleiHttpResponse;
import com.common.network.XunleiShortVideoRequest;

/**
 *  接口说明：标签搜索
 */
public class XunleiTagSearchRequest extends XunleiShortVideoRequest{

    public String keyword; //标签名



    /**
     * userId and count are boxed, so they can stay null.
     */
    public Long userId;

    public Integer count;

    public String startKey;

    public int musicVideo = 1;

    public String  apiVersion = "1.1";

    public boolean optionalTicket = true; //不需要用户登录


    @Override
    protected XunleiHttpResponse parseFromResult(String s) {
        XunleiHttpResponse ret = new XunleiTagSearchResponse(s);
        return ret;
    }

    public XunleiTagSearchRequest(String relativeUrl) {
        super(relativeUrl, 1);
    }

}
