package com.duanqu.qupai.effect.thumb;

/** Makes the empty thumbnails the pool fills. */
public class ThumbnailAllocator {
    public ShareableThumbnail allocate() {
        return new ShareableThumbnail();
    }
}
