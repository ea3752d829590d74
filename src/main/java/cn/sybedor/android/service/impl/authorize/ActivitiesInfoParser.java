package cn.sybedor.android.service.impl.authorize;

import android.graphics.Bitmap;
import android.net.Uri;

import cn.sybedor.android.utils.cache.LoadListener;

/** Shows the account's portrait on the authorize screen once the image cache has loaded it. */
class ActivitiesInfoParser implements LoadListener {

    private final AuthorizeActivity mActivity;

    ActivitiesInfoParser(AuthorizeActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onLoaded(Uri uri, final Bitmap bitmap) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mActivity.isFinishing()) {
                    mActivity.showAvatar(bitmap);
                }
            }
        });
    }
}
