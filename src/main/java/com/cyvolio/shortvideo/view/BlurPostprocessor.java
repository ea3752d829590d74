/*
 * Blurs each decoded bitmap in place with a native stack blur, using radius 30 unless one is
 * given, and names its cached output only by the caller's key string.
 */
package com.cyvolio.shortvideo.view;

import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;

import net.qiujuer.genius.blur.StackNative;

/**
 * 对解码后的图片做模糊处理，缓存键由构造参数指定
 */
public class BlurPostprocessor extends com.facebook.imagepipeline.request.BasePostprocessor {
    private static int defaultRadius = 30;
    private int radius;
    private String cacheKey;

    public BlurPostprocessor(String cacheKey) {
        this(cacheKey, defaultRadius);
    }

    public BlurPostprocessor(String cacheKey, int radius) {
        this.cacheKey = cacheKey;
        this.radius = radius;
    }

    @Override
    public void process(Bitmap bitmap) {
        try {
            StackNative.blurBitmap(bitmap, radius);
        } catch (Exception e) {

        }
    }

   @Override
    public String getName() {
        return "blurPostprocessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // The radius is not part of this key, so equal strings with different radii share one
        // cached result.
        return new SimpleCacheKey(cacheKey);
    }
}
