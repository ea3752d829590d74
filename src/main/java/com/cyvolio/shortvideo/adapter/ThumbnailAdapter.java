package com.cyvolio.shortvideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvolio.shortvideo.model.DensityUtil;
import com.cyvolio.shortvideolib.model.thumbnail.XunleiThumbnailHelper;

/**
 * A strip of count frames taken evenly from the local video at path; item i shows frame i of count.
 */
public class ThumbnailAdapter extends BaseAdapter {

    private Context context;
    private String path;
    private int count;

    public ThumbnailAdapter(Context context, String path, int count) {
        this.context = context;
        this.path = path;
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int width = parent != null && parent.getWidth() > 0 && count > 0
                    ? parent.getWidth() / count : DensityUtil.dip2px(context, 60.0F);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        imageView.setImageDrawable(null);
        final Integer tag = position;
        imageView.setTag(tag);
        new XunleiThumbnailHelper(context, new XunleiThumbnailHelper.XunleiThumbnailListenter() {
            @Override
            public void onThumbnailComplete(Bitmap bitmap) {
                // The view may have been reused for another position meanwhile.
                if (tag.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }).getThumbnail(path, position, count);
        return imageView;
    }
}
