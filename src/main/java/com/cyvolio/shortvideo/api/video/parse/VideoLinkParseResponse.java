/*
 * Holds a parsed link: play URL, task id, duration, size, source platform, cover image URL, status
 * and title. It is Serializable, so the whole object can be put into an Intent or a Bundle.
 */
package com.cyvolio.shortvideo.api.video.parse;

import com.michael.corelib.internet.core.ResponseBase;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.io.Serializable;

public class VideoLinkParseResponse extends ResponseBase implements Serializable{

    @JsonProperty("playUrl")
    public String playUrl;

    @JsonProperty("taskId")
    public String taskId;

    @JsonProperty("length") // 单位是毫秒
    public long length;

    @JsonProperty("size")
    public long size;

    @JsonProperty("source")
    // 视频平台：kuaipai（快拍），xigualive（头条直播），funvideo（纷享）,weiguanshipin(微官视频)
    public String source;

    /**
     * The JSON key "vframe" is stored in screenUrl, so code that reads the cover must use this
     * field name.
     */
    @JsonProperty("vframe") // 图片Url
    public String screenUrl;

    @JsonProperty("status")
    public int status;

    @JsonProperty("title")
    public String title;
}
