package cn.sybedor.android.qrcode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.MaskDrawable;
import android.net.Uri;

import cn.sybedor.android.R;
import cn.sybedor.android.utils.cache.ImageLoadCallback;

/** The account's portrait has been loaded: it is shown, in the portrait mask, on the scan screen. */
class QrcodeServiceListener implements ImageLoadCallback {

    private final QrcodeActivity activity;
    private final Context context;

    QrcodeServiceListener(QrcodeActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onImageLoaded(Uri uri, Drawable drawable) {
        if (drawable == null || activity.isFinishing() || activity.accountPhoto == null) {
            return;
        }
        Drawable mask = context.getResources().getDrawable(R.drawable.portrait_mask);
        activity.accountPhoto.setImageDrawable(new MaskDrawable(drawable, mask));
    }
}
