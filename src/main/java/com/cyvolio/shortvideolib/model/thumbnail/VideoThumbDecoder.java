/*
 * Extracts one frame from a video file descriptor and shrinks it toward a target size. The frame
 * is the index-th of total evenly spaced positions across the video's duration. Glide calls decode
 * through VideoResourceDecoder, and index, total and target size come from the constructor.
 */
package com.cyvolio.shortvideolib.model.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapDecoder;
import com.cyvolio.shortvideolib.model.Util;

import java.io.IOException;

public class VideoThumbDecoder implements BitmapDecoder<ParcelFileDescriptor> {

    private int mIndex;
    private int mTotal;
    private int mWidth;
    private int mHeight;

    public VideoThumbDecoder(int index, int total, int width, int height) {
        this.mIndex = index;
        this.mTotal = total;
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    public Bitmap decode(ParcelFileDescriptor source, BitmapPool bitmapPool, int outWidth, int outHeight, DecodeFormat decodeFormat) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            retriever.setDataSource(source.getFileDescriptor());
            // Duration metadata is in milliseconds; multiplying by 1000 gives the microseconds
            // that getFrameAtTime expects.
            long duration = Long.valueOf(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            // The index is clamped to [0, total], and a total below 1 becomes 1, which keeps the
            // division below safe. An index equal to total selects the very end of the video.
            mIndex = mIndex >= mTotal ? mTotal : mIndex;
            mIndex = mIndex < 0 ? 0 : mIndex;
            mTotal = mTotal < 1 ? 1 : mTotal;
            // The position is index × duration / total. For example, a 10,000 ms video at index 2
            // of 5 gives 10,000,000 × 2 / 5 = 4,000,000 µs, that is 4 s, taken from the nearest
            // sync frame.
            bitmap = retriever.getFrameAtTime(mIndex * duration / mTotal, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } finally {
            retriever.release();
        }

        source.close();

        if (bitmap != null && mWidth > 0 && mHeight > 0) {
            Bitmap newBmp = Util.downSampleBitmap(bitmap, mWidth, mHeight);
            // The unscaled frame is recycled only when downsampling returned a different bitmap,
            // so the returned bitmap is never recycled.
            if (bitmap != newBmp && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return newBmp;
        }
        return bitmap;
    }

    @Override
    public String getId() {
        return "VideoThumbDecoder.com.shortvideodemo.shortvideo.model.VideoSlideHelper";
    }
}
