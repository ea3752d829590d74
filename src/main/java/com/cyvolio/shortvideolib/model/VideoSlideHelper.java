/*
 * Loads video thumbnails into ImageViews through two paths. setIcon decodes a chosen frame of a
 * video file through Glide with VideoResourceDecoder. setIconByQuPai renders a frame of a qupai
 * project through one shared VideoThumbDecoderQupai, which resetQupai replaces. Both paths report
 * each finished frame to listeners registered per file key, passing the frame's index and total. A
 * single process-wide instance holds the listener map and the shared decoder.
 */
package com.cyvolio.shortvideolib.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.duanqu.qupai.stage.android.Thumbnailer;
import com.cyvolio.shortvideolib.model.thumbnail.VideoResourceDecoder;
import com.cyvolio.shortvideolib.model.thumbnail.VideoThumbDecoder;
import com.cyvolio.shortvideolib.model.thumbnail.VideoThumbDecoderQupai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoSlideHelper {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile VideoSlideHelper sInstance;
    private static final int TARGET_WIDTH = 120;
    private static final int TARGET_HEIGHT = 180;
    private Context mContext;
    /**
     * Listeners keyed by file path. A key is removed once its list empties, so a present key
     * always has at least one listener.
     */
    private HashMap<String, List<OnLoadListener>> mListenerMap;
    /**
     * Created on the first setIconByQuPai call and then reused, so its frame cache spans calls.
     * resetQupai swaps it out, cache included.
     */
    private VideoThumbDecoderQupai mDecoderQupai;


    private VideoSlideHelper(Context context) {
        // The application context is kept, so the singleton does not hold on to the first caller's
        // Activity.
        mContext = context.getApplicationContext();
        mListenerMap = new HashMap<String, List<OnLoadListener>>();
    }

    /**
     * Only the first caller's context is used; later context arguments are ignored.
     */
    public static VideoSlideHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VideoSlideHelper.class) {
                if (sInstance == null) {
                    sInstance = new VideoSlideHelper(context);
                }
            }
        }
        return sInstance;
    }

    private void onError(String file, int index, int total) {
        List<OnLoadListener> listeners = mListenerMap.get(file);
        if (listeners != null && !listeners.isEmpty()) {
            // Listeners are called over a copy, so one may remove itself inside its callback
            // without upsetting the iteration.
            for (OnLoadListener listener : new ArrayList<OnLoadListener>(listeners)) {
                listener.onError(index, total);
            }
        }
    }

    private void onSuccess(String file, int index, int total) {
        List<OnLoadListener> listeners = mListenerMap.get(file);
        if (listeners != null && !listeners.isEmpty()) {
            for (OnLoadListener listener : new ArrayList<OnLoadListener>(listeners)) {
                listener.onSuccess(index, total);
                Log.d("videoslide", "load end:" + System.currentTimeMillis());
            }
        }

    }

    /**
     * An empty file key is ignored, and the same listener is not added twice for one key.
     */
    public synchronized void addOnLoadListener(OnLoadListener listener, String file) {
        if (!TextUtils.isEmpty(file)) {
            List<OnLoadListener> listeners = mListenerMap.get(file);
            if (listeners == null) {
                listeners = new ArrayList<OnLoadListener>();
                mListenerMap.put(file, listeners);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Removing the last listener for a key also drops the key from the map.
     */
    public synchronized void removeOnLoadListener(OnLoadListener listener, String file) {
        if (!TextUtils.isEmpty(file)) {
            List<OnLoadListener> listeners = mListenerMap.get(file);
            if (listeners != null) {
                listeners.remove(listener);
                if (listeners.isEmpty()) {
                    mListenerMap.remove(file);
                }
            }
        }
    }

    /**
     * Discards the current decoder and its cached frames, and binds a new one to the given
     * project.
     */
    public void resetQupai(Uri projectUri, String projectPath) {
        mDecoderQupai = new VideoThumbDecoderQupai(mContext, projectUri, projectPath);
    }

    public void setIcon(final String filePath, final ImageView imageView, final int index,
                        final int total, int placeHolderResId) {
        // The 120x180 dp target becomes pixels for this screen, which the decoder then uses to
        // downsample the frame.
        int width = (int) Util.convertDpToPixel(mContext, TARGET_WIDTH);
        int height = (int) Util.convertDpToPixel(mContext, TARGET_HEIGHT);
        VideoThumbDecoder decoder = new VideoThumbDecoder(index, total, width, height);
        VideoResourceDecoder resourceDecoder = new VideoResourceDecoder(decoder,
                Glide.get(mContext).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888);
        // Including index and total in the signature gives each frame of the same file its own
        // Glide cache entry. Without it, every slot would share one cached bitmap.
        StringSignature signature = new StringSignature(filePath + "index" + index + "total"
                + total);
        Glide.with(mContext).load(filePath).asBitmap()
                .videoDecoder(resourceDecoder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(placeHolderResId)
                .signature(signature)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        if (placeholder != null) {
                            imageView.setImageDrawable(placeholder);
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> r) {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        onSuccess(filePath, index, total);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        // A cleared load is reported as an error, the same as a failed one, so
                        // listeners hear about every request that does not deliver.
                        onError(filePath, index, total);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        onError(filePath, index, total);
                    }
                });
    }


    public void setIconByQuPai(final Uri uri, final ImageView imageView, final int index,
                               final int total, final int resId, final String projectPath) {
        // The uri and projectPath count only on the first call; after that, the existing decoder
        // is reused until resetQupai.
        if (mDecoderQupai == null) {
            mDecoderQupai = new VideoThumbDecoderQupai(mContext, uri, projectPath);
        }

        mDecoderQupai.load(index, total, new Thumbnailer.OnBitmapReadyCallback() {
            @Override
            public void onBitmapReady(Thumbnailer thumbnailer, Bitmap bitmap, int i) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    // Caches the rendered frame under the caller's index, so a later load of the
                    // same slot skips rendering.
                    mDecoderQupai.save(index, bitmap);
                }
                // Success is reported even when no bitmap arrived. Its key is uri.getPath(), so
                // listeners must register with that path to hear from this path.
                onSuccess(uri.getPath(), index, total);
            }
        });
    }


    public interface OnLoadListener {
        /**
         * 成功
         *
         * @param total 总共个数
         * @param index 当前第几个完成了 从 0 -- n-1
         */
        void onSuccess(int index, int total);

        /**
         * 失败
         *
         * @param total 总共个数
         * @param index 当前第几个完成了 从 0 -- n-1
         */
        void onError(int index, int total);
    }


}
