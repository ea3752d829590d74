/*
 * Renders the draft-box entry of a mixed ViewTyped list as one thumbnail cell in a grid.
 * isForViewType and onBindViewHolder both go through getVideoAt, so the delegate claims only
 * VideoUriItem entries with view type 1. Binding sizes the thumbnail from the grid's span count
 * and loads the item's URI through Fresco. A tap on the thumbnail opens drafts through
 * UploadSdkHelper and reports a DraftBoxClickEvent, and the adapter itself is the click listener
 * shared by every bound thumbnail.
 */
package com.cyvolio.shortvideo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sybedor.android.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvolio.shortvideo.adapter.delegate.AdapterDelegate;
import com.cyvolio.shortvideo.analytics.event.DraftBoxClickEvent;
import com.cyvolio.shortvideo.share.ViewTyped;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.common.widget.waterflow.XRecyclerView;
import com.cyvolio.shortvideo.upload.UploadSdkHelper;
import com.cyvolio.shortvideo.video.VideoUriItem;

import java.util.List;

/**
 * 压框流适配器，显示视频缩略图
 */
public class DraftVideoAdapter extends AdapterDelegate<List<ViewTyped>> implements View.OnClickListener {
    private final Activity activity;
    /**
     * Used only to read the span count. Its layout manager must be a GridLayoutManager, or binding
     * fails with a ClassCastException.
     */
    private final XRecyclerView recyclerView; // 列表视图

    public DraftVideoAdapter(Activity activity, XRecyclerView recyclerView) {
        super();
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    /**
     * Returns null for a null or empty list, a position outside [0, size), a null entry, or any
     * entry that is not a VideoUriItem, so callers need one null check instead of bounds and type
     * checks.
     */
    private VideoUriItem getVideoAt(List<ViewTyped> items, int position) {
        final int itemCount = items == null ? 0 : items.size();
        if (itemCount <= 0 || position < 0 || position >= itemCount)
            return null;

        final ViewTyped item = items.get(position);
        if (item == null || !(item instanceof VideoUriItem))
            return null;

        return (VideoUriItem) item;
    }

    @Override
    protected boolean isForViewType(List<ViewTyped> list, int position) {
        VideoUriItem item = getVideoAt(list, position);
        return item != null && item.getViewType() == 1;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_draft_flow, parent, false);
        return new DraftViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(List<ViewTyped> dataSource, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        final VideoUriItem item = getVideoAt(dataSource, position);
        if (item == null || holder == null)
            return;

        final DraftViewHolder draftHolder = (DraftViewHolder) holder;

        // The cell width is the screen width split evenly across the columns, and the height is
        // width / 0.75, a 3:4 portrait cell: a 1080 px screen with 3 spans gives 360 × 480.
        int numPerRow = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        int widthOfPhoto = AppUtils.getScreenWidth(activity) / numPerRow;
        ViewGroup.LayoutParams lp = draftHolder.thumb.getLayoutParams();
        lp.width = widthOfPhoto;
        lp.height = (int) (widthOfPhoto / 0.75);
        draftHolder.thumb.setLayoutParams(lp);

        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves thumbnail
        // memory but drops alpha.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(item.getUri())
                .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setBitmapConfig(Bitmap.Config.RGB_565).build())
                .build();

        // Passing the holder's old controller lets Fresco reuse it when the view is recycled,
        // instead of starting from scratch on each bind.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(draftHolder.thumb.getController()).build();

        draftHolder.thumb.setController(controller);
        draftHolder.thumb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click from any view whose id is not iv_thumb falls through with no effect.
        if (v.getId() == R.id.iv_thumb) {
            UploadSdkHelper.openDraft(activity);
            EventReporter.report(activity, new DraftBoxClickEvent());
        }
    }

    private class DraftViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumb;

        public DraftViewHolder(View itemView) {
            super(itemView);
            thumb = (SimpleDraweeView) ViewUtils.findChildView(itemView, R.id.iv_thumb);
        }
    }
}
