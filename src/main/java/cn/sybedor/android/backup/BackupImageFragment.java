package cn.sybedor.android.backup;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import cn.sybedor.android.R;
import cn.sybedor.android.app.BaseFragment;
import cn.sybedor.android.service.ConfigFactory;
import cn.sybedor.android.utils.cache.ImageCache;
import cn.sybedor.android.utils.cache.ImageLoadCallback;

/**
 * One backed-up photo, full screen under the overlaid action bar of BackupImageViewActivity: the
 * "path" argument names it; the copy saved on the phone is shown through the image cache, else its
 * name.
 */
public class BackupImageFragment extends BaseFragment implements ImageLoadCallback {

    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_image_view_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) view.findViewById(R.id.image_view_image);
        String path = getArguments() == null ? null : getArguments().getString("path");
        TextView name = (TextView) view.findViewById(R.id.image_view_name);
        if (TextUtils.isEmpty(path)) {
            name.setText(R.string.backup_image_none);
            return;
        }
        name.setText(new File(path).getName());
        getActivity().setTitle(new File(path).getName());
        File local = ConfigFactory.getConfig(getActivity()).getSaveFile(getAccount(), path);
        ImageCache cache = (ImageCache) getActivity().getApplicationContext()
                .getSystemService(ImageCache.SERVICE_NAME);
        if (local != null && local.exists() && cache != null) {
            int size = getResources().getDisplayMetrics().widthPixels;
            Drawable d = cache.loadImage(Uri.fromFile(local), size, size,
                    ImageView.ScaleType.FIT_CENTER, this);
            if (d != null) {
                imageView.setImageDrawable(d);
            }
        }
    }

    @Override
    public void onImageLoaded(Uri uri, Drawable drawable) {
        if (drawable != null && imageView != null && isAdded()) {
            imageView.setImageDrawable(drawable);
        }
    }
}
