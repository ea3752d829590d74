package com.cyvolio.shortvideolib.activity.music.data;

import com.common.network.SigXunleiHttpRequestImp;
import com.common.network.XunleiHttpResponse;

/**
 * One page of music categories, from startOrderId on. Its public fields are sent as the request's parameters.
 */
public class XunLeiMusicCategoryRequest extends SigXunleiHttpRequestImp {

    public long startOrderId;
    public int pageSize;

    public XunLeiMusicCategoryRequest(String url) {
        super(url);
    }

    @Override
    protected XunleiHttpResponse parseFromResult(String s) {
        return new XunleiMusicCategoryResponse(s);
    }
}
