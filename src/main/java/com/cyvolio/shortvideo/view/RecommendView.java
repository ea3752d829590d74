/*
 * Shows ShortVideo items in a grid, each cell with a thumbnail, title and formatted play count.
 * setList copies the given videos into the view's own list and tells the adapter to refresh. The
 * adapter reads that same list for its count and for each cell. It reuses cell views through a
 * holder stored in the view's tag.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.cyvolio.shortvideo.utils.NumberFormatUtils;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of recommended videos. Every constructor creates the list and adapter, and setList and the
 * adapter depend on them.
 */
public class RecommendView extends NestGridView {
    /**
     * Used by the adapter to inflate cells, load images and read resources.
     */
    private Context context;
    private List<ShortVideo> videos;
    private RecommendAdapter adapter;

    public RecommendView(Context context) {
        super(context);
        this.context = context;
        videos = new ArrayList<>();
        adapter = new RecommendAdapter();
        this.setAdapter(adapter);
    }

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        videos = new ArrayList<>();
        adapter = new RecommendAdapter();
        this.setAdapter(adapter);
    }

    public RecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        videos = new ArrayList<>();
        adapter = new RecommendAdapter();
        this.setAdapter(adapter);
    }

    /**
     * Item ids are simply positions, so they change whenever setList replaces or reorders the
     * items.
     */
    private class RecommendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int i) {
            return videos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RecommendItemHolder holder;
            // A recycled cell already carries its holder in its tag, so the child lookups run only
            // once per inflated view.
            if (view == null) {
                // Inflated with no parent, so the grid supplies the cell's layout params when it
                // adds it.
                view = LayoutInflater.from(context).inflate(R.layout.item_recommend_video, null);
                holder = new RecommendItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (RecommendItemHolder) view.getTag();
            }

            ShortVideo video = videos.get(i);

            holder.title.setText(video.title);

            // An empty or null thumbnail URL clears the image, so a recycled cell does not keep
            // the previous video's picture.
            if (!TextUtils.isEmpty(video.thumbUrl)) {
                // Caches both source and transformed images on disk. It center-crops, then applies
                // ThumbTransformation, with no fade-in.
                Glide.with(context).load(video.thumbUrl).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .transform(new BitmapTransformation[]{
                                new ThumbTransformation(context)}).dontAnimate()
                        .into(holder.thumb);
            } else {
                holder.thumb.setImageDrawable(null);
            }
            // The play count selects the plural form, and its NumberFormatUtils formatting is
            // passed as the format argument.
            holder.playCount.setText(context.getResources().getQuantityString(
                    R.plurals.video_play_num, (int) video.playNum,
                    NumberFormatUtils.formatCount(context, video.playNum)));

            return view;
        }
    }

    private class RecommendItemHolder {
        ImageView thumb;
        TextView title;
        TextView playCount;

        public RecommendItemHolder(View itemView) {
            thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            playCount = (TextView) itemView.findViewById(R.id.tv_play_count);
        }
    }

    public void setList(List<ShortVideo> videos) {
        // Copies into the existing list instead of keeping the caller's list. Later changes to the
        // argument therefore do not reach the adapter.
        this.videos.clear();
        this.videos.addAll(videos);
        adapter.notifyDataSetChanged();
    }
}
