/*
 * Binds a list of ShortVideo items to RecyclerView cells. Each cell shows a square thumbnail half
 * the screen wide and, when a duration is known, a duration label. onCreateViewHolder inflates the
 * item layout, MyViewHolder caches its two views, and onBindViewHolder fills them for each
 * position. The adapter keeps the list passed in by reference. setData swaps that list and asks
 * for a full redraw, so changes made to the list in place show only after a notify call.
 */
package com.cyvolio.shortvideolib.upload;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.utils.AppUtils;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideolib.view.FixedImageView;

import java.util.List;

public class UploadHistoryAdapter extends RecyclerView.Adapter<UploadHistoryAdapter.MyViewHolder> {
    private Context               mContext;
    private List<ShortVideo>      mVideos;

    public UploadHistoryAdapter(Context aContext, List<ShortVideo> aVideos) {
        mContext = aContext;
        mVideos = aVideos;
    }

    /**
     * Looks up the thumbnail and duration views once per inflated cell, so binding does not search
     * the view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        FixedImageView iv_thumb;
        TextView tv_length;

        public MyViewHolder(View itemView) {
            super(itemView);

            iv_thumb = (FixedImageView) itemView
                    .findViewById(R.id.iv_thumb);
            tv_length = (TextView) itemView.findViewById(R.id.tv_length);

        }
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    /**
     * Turns a count of seconds into a clock string and adds an hour field only when there is at
     * least one full hour. For example, 3725 gives hour 1, min 2, sec 5, so "1:02:05", while 125
     * gives "02:05".
     */
    public static String convertShortVideoLength(int aLength) {
        int sec = aLength % 60;
        int min = (aLength / 60) % 60;
        int hour = aLength / 3600;

        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, min, sec);
        }
        return String.format("%02d:%02d", min, sec);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ShortVideo video = mVideos.get(position);
        // A length of zero or less hides the label with GONE so it takes no space. Visibility is
        // set on both branches because holders are reused and may carry the previous item's state.
        if (video.length > 0) {
            holder.tv_length.setVisibility(View.VISIBLE);
            holder.tv_length.setText(convertShortVideoLength((int) video.length));
        } else {
            holder.tv_length.setVisibility(View.GONE);
        }
        // Each thumbnail is sized to half the screen width with an equal height, which makes the
        // cells square.
        int wantedWidth = AppUtils.getScreenWidth(mContext) / 2;
        ViewGroup.LayoutParams params = holder.iv_thumb.getLayoutParams();
        params.width = wantedWidth;
        params.height = (int) (params.width / 1.0f);
        holder.iv_thumb.setLayoutParams(params);
        final float whRatio = 1.0f / 1.0f;
        holder.iv_thumb.setWhRatio(whRatio);
        // Since whRatio is fixed at 1.0, this always picks the logo-free thumbnail URL.
        String thumbUrl = whRatio >= 1.0f ? video.thumbUrlWithoutLogo : video.thumbUrl;
        if (!TextUtils.isEmpty(thumbUrl)) {
            Glide.with(mContext)
                    .load(thumbUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .crossFade()
                    .into(holder.iv_thumb);
        } else {
            // With no URL, any pending Glide load on this view is cancelled and the image is
            // cleared, so a recycled cell does not keep showing the previous video's picture.
            Glide.clear(holder.iv_thumb);
            holder.iv_thumb.setImageDrawable(null);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(
                R.layout.xlps_item_video_upload_history, parent, false));
    }

    public void setData(List<ShortVideo> aVideos) {
        this.mVideos = aVideos;
        notifyDataSetChanged();
    }
}
