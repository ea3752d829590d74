/*
 * Wraps a raw music-info response string in the shared HTTP response base type.
 */
package com.cyvolio.shortvideolib.activity.music;

import com.common.network.XunleiHttpResponseImp;

public class XunleiMusicInfoResponse extends XunleiHttpResponseImp{
    public XunleiMusicInfoResponse(String responseString) {
        super(responseString);
    }

}
