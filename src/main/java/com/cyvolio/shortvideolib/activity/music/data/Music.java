package com.cyvolio.shortvideolib.activity.music.data;

import java.io.Serializable;

/**
 * 音乐信息类
 */
public class Music implements Serializable{
    public static final String TYPE = "type";
    public static final String MD5 = "md5";
    /**
     * Key is lowercase "filename" while the field is fileName, so match on this constant, not the
     * field's name.
     */
    public static final String FILENAME = "filename";
    public static final String DURATION = "duration";
    public static final String URL = "url";

    /**
     * music download url
     */
    public String url;
    /**
     * music type
     */
    public String type;
    /**
     * music file md5
     */
    public String md5;
    /**
     * music file name
     */
    public String fileName;
    /**
     * music file duration
     */
    public long duration;


}
