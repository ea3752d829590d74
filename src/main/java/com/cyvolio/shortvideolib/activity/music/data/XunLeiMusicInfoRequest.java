package com.cyvolio.shortvideolib.activity.music.data;

import com.common.network.SigXunleiHttpRequestImp;
import com.common.network.XunleiHttpResponse;
import com.cyvolio.shortvideolib.activity.music.XunleiMusicInfoResponse;

/**
 * The details of one track. Its public fields are sent as the request's parameters.
 */
public class XunLeiMusicInfoRequest extends SigXunleiHttpRequestImp {

    public long audioId;

    public XunLeiMusicInfoRequest(String url) {
        super(url);
    }

    @Override
    protected XunleiHttpResponse parseFromResult(String s) {
        return new XunleiMusicInfoResponse(s);
    }
}
