/*
 * A mutable holder describing what to play or export: the ordered video list with its total
 * duration, the media object, clip start, filter index, music path, compose and source paths, and
 * the display size. XlpsComposeManager passes it to XlpsXlMediaHelper to derive export info and
 * composed media.
 */
package com.cyvolio.shortvideolib.activity.xlmedia;

import com.cyvolio.shortvideolib.utils.MediaUtils;
import com.cyvolio.xlmediasdk.media.xmobject.XMVideoObject;

import java.util.LinkedHashMap;

/**
 * 播放信息，包括视频总列表，时长，画质
 */
public class XlpsPlayInfo {
    /**
     * 视频列表
     */
    public LinkedHashMap<String, Long> mVideos;
    /**
     * 视频时长，视频列表中的视频时长之和
     */
    public long mDuration;
    /**
     * 媒体信息， 包括声音混合和声音对象
     */
    public XMVideoObject mVideoObject;
    /**
     * 裁剪的开始时间
     */
    public int mClipStartTime = 0;
    /**
     * 滤镜的index， -1表示表示没有滤镜
     * 0 表示纯纯滤镜，跟-1一样
     */
    public int mFilterIndex = -1;
    /**
     * 配音路径
     */
    public String mMusicPath;
    public String mComposeVideoPath;
    public String mFirstVideoPath;

    public String mSecondVideoPath;

    public MediaUtils.VideoInfo mVideoInfo;
    /**
     * 播放时的宽度，高度信息，用来设置视频是自适应的
     */
    public int mWidth = 0;
    public int mHeight = 0;

    /**
     * 裁剪URI对应的画面大小的比例
     */
    public int mScreenMode = 0;

}
