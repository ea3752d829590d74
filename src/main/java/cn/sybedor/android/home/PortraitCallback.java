package cn.sybedor.android.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.MaskDrawable;
import android.net.Uri;

import cn.sybedor.android.R;

/** Puts the loaded portrait, masked, into the drawer's portrait view. */
class PortraitCallback implements cn.sybedor.android.utils.cache.ImageLoadCallback {

    private final NavigationDrawerFragment fragment;
    private final Context context;
    private final Context resContext;

    PortraitCallback(NavigationDrawerFragment fragment, Context context, Context resContext) {
        this.fragment = fragment;
        this.context = context;
        this.resContext = resContext;
    }

    @Override
    public void onImageLoaded(Uri uri, Drawable drawable) {
        if (null == drawable || null == fragment.portraitView || !fragment.isAdded()) {
            return;
        }
        fragment.portraitView.setImageDrawable(new MaskDrawable(drawable,
                resContext.getResources().getDrawable(R.drawable.portrait_mask)));
        fragment.portraitView.setContentDescription(context.getString(R.string.app_name));
    }
}
