/*
 * Common generic base for the video requests, passing the response type T on to
 * ShortVideoRequestBase.
 */
package com.cyvolio.shortvideo.api.video;

import com.cyvolio.shortvideo.api.ShortVideoRequestBase;

public class VideoRequestBase<T> extends ShortVideoRequestBase<T> {

    public static final int TYPE_ID_VIDEO = 1;
}
