package com.cyvolio.shortvideolib.activity.music.data;

import com.common.network.XunleiHttpResponseImp;

/**
 * Reply of the music search request; its raw JSON text is parsed by the caller.
 */
public class XunleiSearchMusicResponse extends XunleiHttpResponseImp {
    public XunleiSearchMusicResponse(String responseString) {
        super(responseString);
    }
}
