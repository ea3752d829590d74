// Stand-in for the WeChat open SDK (com.tencent.mm, not served): the called members only.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    /** The content of a message: a video, a web page ... */
    public interface IMediaObject {
    }
}
