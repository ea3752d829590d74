/*
 * Serializable holder for location, music, music clip and topic chosen before publishing; each
 * non-null field's type must also be Serializable.
 */
package com.cyvolio.shortvideolib.upload;

import com.cyvolio.shortvideolib.activity.music.data.MusicClipInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.location.XlpsLocationInfo;

import java.io.Serializable;

/**
 * 临时记录发布时选择的相关信息
 */

public class XlpsEditData implements Serializable {

    public XlpsLocationInfo mLocationInfo;
    public MusicInfo mMusicInfo;
    public MusicClipInfo mMusicClipInfo;
    public String mTopic;
}
