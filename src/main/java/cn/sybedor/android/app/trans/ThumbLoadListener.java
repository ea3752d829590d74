package cn.sybedor.android.app.trans;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import cn.sybedor.android.utils.cache.ImageLoadCallback;

/**
 * A transfer thumbnail has been loaded: the visible row that still asks for it shows it with the
 * photo frame; rows recycled meanwhile are left alone.
 */
class ThumbLoadListener implements ImageLoadCallback {

    private final TransAdapter adapter;
    private final Context context;

    ThumbLoadListener(TransAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onImageLoaded(Uri uri, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        ViewHolder holder = adapter.findHolderForThumb(uri);
        if (holder != null) {
            holder.icon.setImageDrawable(drawable);
            holder.icon.setBackgroundDrawable(adapter.mImageBackground);
        }
    }
}
