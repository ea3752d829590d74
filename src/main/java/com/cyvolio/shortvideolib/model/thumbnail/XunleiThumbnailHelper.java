/*
 * Fetches single thumbnails for callers that want a bitmap rather than an ImageView. Each
 * constructor sets one of two listener kinds, and each method runs only when the listener it
 * reports to is set. getThumbnail uses the same Glide frame pipeline as VideoSlideHelper.setIcon.
 * queryThumbnail and setIconByQuPai each build a new VideoThumbDecoderQupai, so nothing is cached
 * between calls.
 */
package com.cyvolio.shortvideolib.model.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.duanqu.qupai.stage.android.Thumbnailer;
import com.cyvolio.shortvideolib.model.Util;

public class XunleiThumbnailHelper {

    private Context mContext;
    private XunleiThumbailListener2 mThumbailListener2;
    private XunleiThumbnailListenter mListenter;

    /**
     * Only mThumbailListener2 is set here, so only queryThumbnail can report.
     */
    public XunleiThumbnailHelper(Context context, XunleiThumbailListener2 listener) {
        this.mContext = context;
        this.mThumbailListener2 = listener;
    }

    /**
     * Only mListenter is set here, so getThumbnail and setIconByQuPai can report and
     * queryThumbnail does nothing.
     */
    public XunleiThumbnailHelper(Context context, XunleiThumbnailListenter listenter) {
        this.mContext = context;
        this.mListenter = listenter;
    }

    /**
     * Without a listener no load is started.
     */
    public void getThumbnail(final String filePath, final int index, final int total) {
        if (mListenter == null) {
            return;
        }

        int width = (int) Util.convertDpToPixel(mContext, 120);
        int height = (int) Util.convertDpToPixel(mContext, 180);
        VideoThumbDecoder decoder = new VideoThumbDecoder(index, total, width, height);
        VideoResourceDecoder resourceDecoder = new VideoResourceDecoder(decoder,
                Glide.get(mContext).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888);
        StringSignature signature = new StringSignature(filePath + "index" + index + "total"
                + total);
        // There is no placeholder and no disk cache. The signature keeps each index/total pair as
        // a separate memory-cache entry for the same file.
        Glide.with(mContext).load(filePath)
                .asBitmap()
                .videoDecoder(resourceDecoder).diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(signature).into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        // Cleared and failed loads both report a null bitmap, so the listener
                        // hears once for any load that ends without a frame.
                        mListenter.onThumbnailComplete(null);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        mListenter.onThumbnailComplete(null);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mListenter.onThumbnailComplete(resource);
                    }

                });
    }

    public void queryThumbnail(final Uri uri, String projectPath, final String publishPath) {
        if (mThumbailListener2 != null) {
            VideoThumbDecoderQupai videoDecoderQupai = new VideoThumbDecoderQupai(mContext, uri, projectPath);
            // An index equal to total is kept by the clamp in load, so this asks for the frame at
            // the end of the project, such as 12 s for a 12,000 ms project.
            videoDecoderQupai.load(6, 6, new Thumbnailer.OnBitmapReadyCallback() {
                @Override
                public void onBitmapReady(Thumbnailer thumbnailer, Bitmap bitmap, int i) {
                    mThumbailListener2.onThumbnailComplete(bitmap, uri, publishPath);
                }
            });
        }
    }

    public void setIconByQuPai(final Uri uri, final int index,
                               final int total, String projectPath) {
        if (mListenter != null) {
            // This decoder is new, so its cache is empty and each call renders the frame again.
            VideoThumbDecoderQupai videoDecoderQupai = new VideoThumbDecoderQupai(mContext, uri, projectPath);
            videoDecoderQupai.load(index, total, new Thumbnailer.OnBitmapReadyCallback() {
                @Override
                public void onBitmapReady(Thumbnailer thumbnailer, Bitmap bitmap, int i) {
                    mListenter.onThumbnailComplete(bitmap);
                }
            });
        }
    }

    public interface XunleiThumbnailListenter {
        void onThumbnailComplete(Bitmap bitmap);
    }

    public interface XunleiThumbailListener2 {
        void onThumbnailComplete(Bitmap bitmap, Uri uri, String publishPath);
    }
}
