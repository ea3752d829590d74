/*
 * Adapts VideoThumbDecoder to Glide's ResourceDecoder interface. It receives the video as a
 * ParcelFileDescriptor, lets the wrapped decoder pick and scale the frame, and wraps the bitmap in
 * a BitmapResource that returns to the given pool.
 */
package com.cyvolio.shortvideolib.model.thumbnail;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.IOException;

public class VideoResourceDecoder implements ResourceDecoder<ParcelFileDescriptor, Bitmap> {
    private VideoThumbDecoder mVideoThumbDecoder;
    private BitmapPool mBitmapPool;
    private DecodeFormat mDecodeFormat;

    public VideoResourceDecoder(VideoThumbDecoder mVideoThumbDecoder, BitmapPool mPool, DecodeFormat mDecodeFormat) {
        this.mVideoThumbDecoder = mVideoThumbDecoder;
        this.mBitmapPool = mPool;
        this.mDecodeFormat = mDecodeFormat;
    }

    @Override
    public Resource<Bitmap> decode(ParcelFileDescriptor resource, int width, int height) throws IOException {

        // The width and height from Glide are passed through, but VideoThumbDecoder scales to the
        // size it was constructed with.
        return BitmapResource.obtain(mVideoThumbDecoder.decode(resource, mBitmapPool, width, height, mDecodeFormat), mBitmapPool);

    }

    @Override
    public String getId() {
        // Glide uses this fixed id as part of the cache key for results from this decoder.
        return "VideoResourceDecoder.com.shortvideodemo.shortvideo.model.VideoSlideHelper";
    }
}
