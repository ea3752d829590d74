package cn.sybedor.android.imagemerge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import cn.sybedor.android.R;
import cn.sybedor.android.utils.cache.ImageCache;
import cn.sybedor.android.utils.cache.ImageLoadCallback;

/**
 * The images of a grid: each item a Uri of an image (else a file path), shown through the app's
 * image cache with its name.
 */
public class ImageGridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList files;
    private final String account;

    public ImageGridAdapter(Context context, ArrayList files, String account) {
        this.context = context;
        this.files = files == null ? new ArrayList() : files;
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static Uri toUri(Object item) {
        return item instanceof Uri ? (Uri) item : Uri.fromFile(new File(String.valueOf(item)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_grid_image, parent, false);
        final ImageView image = (ImageView) v.findViewById(R.id.grid_image);
        final Uri uri = toUri(getItem(position));
        image.setTag(uri);
        image.setImageDrawable(null);
        String name = uri.getLastPathSegment();
        ((TextView) v.findViewById(R.id.grid_image_name)).setText(name == null ? "" : name);
        ImageCache cache = (ImageCache) context.getApplicationContext()
                .getSystemService(ImageCache.SERVICE_NAME);
        if (cache != null) {
            int size = context.getResources().getDisplayMetrics().widthPixels / 3;
            Drawable d = cache.loadImage(uri, size, size, ImageView.ScaleType.CENTER_CROP,
                    new ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Uri loaded, Drawable drawable) {
                            if (drawable != null && uri.equals(image.getTag())) {
                                image.setImageDrawable(drawable);
                            }
                        }
                    });
            if (d != null) {
                image.setImageDrawable(d);
            }
        }
        return v;
    }
}
