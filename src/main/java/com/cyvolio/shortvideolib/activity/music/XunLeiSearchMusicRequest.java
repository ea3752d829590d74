/*
 * Signed HTTP request for a music search that carries a keyword, a paging start key and a count as
 * public fields, and parses the raw response string into a XunleiSearchMusicResponse.
 */
package com.cyvolio.shortvideolib.activity.music;

import com.common.network.SigXunleiHttpRequestImp;
import com.common.network.XunleiHttpResponse;
import com.cyvolio.shortvideolib.activity.music.data.XunleiSearchMusicResponse;

public class XunLeiSearchMusicRequest extends SigXunleiHttpRequestImp {

    public String keyword;
    public String startKey;
    public int count;


    public XunLeiSearchMusicRequest(String url) {
        super(url);
    }

    @Override
    protected XunleiHttpResponse parseFromResult(String s) {
        XunleiSearchMusicResponse xunleiSearchMusicResponse = new XunleiSearchMusicResponse(s);
        return xunleiSearchMusicResponse;
    }


}
