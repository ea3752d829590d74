/*
 * Describes a video media item at a given path, marked with data type 1.
 */
package com.cyvolio.xlmediasdk.media.xmobject;

public class XMVideoObject extends MediaObject {
    public XMVideoObject(String path) {
        setDataType(1);
        mPath = path;
    }
}
