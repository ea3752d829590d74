package com.cyvolio.shortvideolib.activity.music.data;

import com.common.network.SigXunleiHttpRequestImp;
import com.common.network.XunleiHttpResponse;

/**
 * One page of the tracks of a music category, from startOrderId on. Its public fields are sent as the request's parameters.
 */
public class XunLeiMusicRequest extends SigXunleiHttpRequestImp {

    public long categoryId;
    public long startOrderId;
    public int pageSize;

    public XunLeiMusicRequest(String url) {
        super(url);
    }

    @Override
    protected XunleiHttpResponse parseFromResult(String s) {
        return new XunleiMusicResponse(s);
    }
}
