package com.cyvolio.shortvideolib.model.thumbnail;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.d;
import com.bumptech.glide.load.engine.a.c;
import com.bumptech.glide.load.engine.i;

import java.io.IOException;

/**
 * Adapts VideoThumbDecoder to decode a file descriptor into a bitmap resource, using the given
 * pool and decode format.
 */
public class VideoResourceDecoder implements d<ParcelFileDescriptor, Bitmap> {
    private VideoThumbDecoder mVideoThumbDecoder;
    private c mBitmapPool;
    private DecodeFormat mDecodeFormat;

    public VideoResourceDecoder(VideoThumbDecoder mVideoThumbDecoder, c mPool, DecodeFormat mDecodeFormat) {
        this.mVideoThumbDecoder = mVideoThumbDecoder;
        this.mBitmapPool = mPool;
        this.mDecodeFormat = mDecodeFormat;
    }

    @Override
    public i<Bitmap> decode(ParcelFileDescriptor resource, int width, int height) throws IOException {

        return com.bumptech.glide.load.resource.bitmap.c.a(mVideoThumbDecoder.decode(resource, mBitmapPool, width, height, mDecodeFormat), mBitmapPool);

    }

    @Override
    public String getId() {
        // The id is the same for every instance, whatever index and total the wrapped decoder
        // holds.
        return "VideoResourceDecoder.com.shortvideodemo.shortvideo.model.VideoSlideHelper";
    }
}
