package com.cyvolio.shortvideolib.activity.music.data;

import com.common.network.XunleiHttpResponseImp;

/**
 * Reply of the music category page request; its raw JSON text is parsed by the caller.
 */
public class XunleiMusicCategoryResponse extends XunleiHttpResponseImp {
    public XunleiMusicCategoryResponse(String responseString) {
        super(responseString);
    }
}
