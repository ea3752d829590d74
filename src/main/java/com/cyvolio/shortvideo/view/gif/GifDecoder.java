package com.cyvolio.shortvideo.view.gif;

import android.graphics.Bitmap;

/**
 * The GIF decoder GifImageView plays from: Glide's decoder, with frames drawn into bitmaps of
 * their own (no pool), so it can be made with no arguments.
 */
public class GifDecoder extends com.bumptech.glide.gifdecoder.GifDecoder {

    public GifDecoder() {
        super(new BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
                bitmap.recycle();
            }
        });
    }
}
