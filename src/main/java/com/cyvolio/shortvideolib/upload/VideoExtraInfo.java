/*
 * Plain mutable holder of extra video metadata, with public fields and no methods, so callers set
 * and read each field directly.
 */
package com.cyvolio.shortvideolib.upload;

import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.location.XlpsLocationInfo;

public class VideoExtraInfo {
    public String mTopic;
    public String mRefer;
    public String mTitle;
    public String mFilterType;
    public String mMovintType;
    public String mCoverType;
    public MusicInfo mMusicInfo;
    public XlpsLocationInfo mLocationInfo;
    public String mGcid;
    public String mSize;
    public String mVideoId;
    /**
     * Starts as an empty string rather than null, unlike the other reference fields, which default
     * to null.
     */
    public String mVideoFrom = "";
    public boolean mHadClipMusic;
    public String mFrameEffectId;
    public String mFrameEffectName;

}
