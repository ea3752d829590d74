package com.cyvolio.shortvideolib.activity.music.data;

import com.common.network.XunleiHttpResponseImp;

/**
 * Reply of the track page of a category request; its raw JSON text is parsed by the caller.
 */
public class XunleiMusicResponse extends XunleiHttpResponseImp {
    public XunleiMusicResponse(String responseString) {
        super(responseString);
    }
}
