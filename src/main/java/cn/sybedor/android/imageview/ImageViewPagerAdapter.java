package cn.sybedor.android.imageview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import cn.sybedor.android.R;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.utils.cache.ImageCache;
import cn.sybedor.android.utils.cache.ImageLoadCallback;

/**
 * The pages of the cloud images: the downloaded copy of the account's image when there is one,
 * loaded through the app's image cache; else the image's name, until it is downloaded.
 */
public class ImageViewPagerAdapter extends ImageViewAdapter {

    private final Context context;
    private final String account;

    public ImageViewPagerAdapter(Context context, Cursor cursor, String account) {
        super(cursor);
        this.context = context;
        this.account = account;
    }

    @Override
    protected View createPage(ViewGroup container, String path) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_image_view_page,
                container, false);
        final ImageView image = (ImageView) page.findViewById(R.id.image_view_image);
        TextView name = (TextView) page.findViewById(R.id.image_view_name);
        name.setText(path == null ? "" : new File(path).getName());
        File local = path == null ? null
                : ConfigFactory.getConfig(context).getSaveFile(account, path);
        ImageCache cache = (ImageCache) context.getApplicationContext()
                .getSystemService(ImageCache.SERVICE_NAME);
        if (local != null && local.exists() && cache != null) {
            int size = context.getResources().getDisplayMetrics().widthPixels;
            Drawable d = cache.loadImage(Uri.fromFile(local), size, size,
                    ImageView.ScaleType.FIT_CENTER, new ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Uri uri, Drawable drawable) {
                            if (drawable != null) {
                                image.setImageDrawable(drawable);
                            }
                        }
                    });
            if (d != null) {
                image.setImageDrawable(d);
            }
        }
        return page;
    }
}
