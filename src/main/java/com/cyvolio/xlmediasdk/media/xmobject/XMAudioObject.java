/*
 * Audio media object: the constructor tags it DATA_TYPE_AUDIO and stores the file path.
 */
package com.cyvolio.xlmediasdk.media.xmobject;

/**
 * XMAudioObject
 * 作为音乐资源的容器类，包含唯一的媒体文件。
 */

/**
 * 注释：音频对象
 */
public class XMAudioObject extends MediaObject {

    public XMAudioObject(  String path) {
        setDataType(MediaObject.DATA_TYPE_AUDIO);
        mPath=path;
    }


}
