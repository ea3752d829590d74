/*
 * Horizontal strip of short-video thumbnails with an optional trailing "more" tile. The adapter
 * reads the list given to setList() directly, shows at most seven videos, and adds the more tile
 * once there are three or more. Thumbnails load through Fresco and prefer an animated URL; their
 * animations follow the autoplay switch both when an image loads and, for visible items, when the
 * switch changes. Clicks on a thumbnail or on the more tile go to the registered listeners. The
 * RecyclerView and adapter exist only after inflation, so setList() and setAutoPlay() must be
 * called after onFinishInflate().
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.sybedor.android.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvolio.shortvideo.common.utils.AppUtils;
import com.cyvolio.shortvideo.common.utils.ViewUtils;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.List;

public class VideoLimitView extends LinearLayout {
    /**
     * The reference is kept as given, so the adapter sees the caller's list each time it counts or
     * binds.
     */
    private List<ShortVideo> videoList;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private ItemClickListener itemClickListener;
    private MoreClickListener moreClickListener;

    public VideoLimitView(Context context) {
        this(context, null);
    }

    public VideoLimitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLimitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Forwards to the adapter, which updates visible items at once and applies the setting to
     * later items as their images load.
     */
    public void setAutoPlay(boolean autoPlay) {
        adapter.setAnimationEnabled(autoPlay);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) ViewUtils.findChildView(this, R.id.video_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Leaves a 1 dp gap to the left of every item and to the right of the last one.
        ItemSpacingDecoration decoration = new ItemSpacingDecoration(AppUtils.dpToPx(getContext(), 1.0f));
        recyclerView.addItemDecoration(decoration);
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setList(List<ShortVideo> videoList) {
        this.videoList = videoList;
        int count = videoList == null ? 0 : videoList.size();
        // Hides the list entirely when there are no videos.
        recyclerView.setVisibility(count > 0 ? VISIBLE : GONE);
        // Each call installs a fresh horizontal layout manager in place of the one set in
        // onFinishInflate(), so the strip is laid out again from its first item.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Rebinds every item with an empty payload list, which takes the full-bind path and sets a
        // new image controller for each video.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    public void setOnMoreClickListener(MoreClickListener l) {
        moreClickListener = l;
    }

    public interface ItemClickListener {
        void onItemClick(int position, View  sharedView, ShortVideo video);
    }

    public interface MoreClickListener {
        void onMoreClick(View view);
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {
        boolean animationEnabled = true;

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position, List<Object> payloads) {
            bindItemWithPayloads(holder, position, payloads);
        }

        /**
         * Type 1 is the more tile, and it goes in the last slot only when there are at least four
         * items, that is, three or more videos; every other slot is a thumbnail of type 0.
         */
        @Override
        public int getItemViewType(int position) {
            int count = getItemCount();
            if (count > 3 && position == count - 1) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getItemCount() {
            // Caps the strip at seven videos plus the more tile. Zero to two videos give that many
            // items, three to six videos get one extra slot, and seven or more give exactly 8;
            // e.g. 5 videos give 6 items and 12 videos give 8.
            int count = videoList == null ? 0 : videoList.size();
            if (count >= 7) {
                count = 8;
            } else if (count >= 3) {
                ++count;
            }
            return count;
        }

        private ShortVideo getVideo(int position) {
            ShortVideo video = null;
            int count = videoList == null ? 0 : videoList.size();
            // Returns null for slots past the list, such as the position of the more tile.
            if (count > 0 && position >= 0 && position < count) {
                video = videoList.get(position);
            }
            return video;
        }

        private void bindVideo(final VideoViewHolder holder, final int position, final
        ShortVideo video) {
            if (video != null) {
                String url;
                // Prefers the animated URL and falls back to the static thumbnail.
                if (TextUtils.isEmpty(video.animatedUrl)) {
                    url = video.thumbUrl;
                } else {
                    url = video.animatedUrl;
                }
                if (TextUtils.isEmpty(url)) {
                    // When neither URL is set, a bundled placeholder is shown.
                    holder.thumbView.setActualImageResource(R.drawable.default_video_icon);
                } else {
                    // The image is decoded at 105 dp wide and 105 / 0.75 = 140 dp tall, a 3:4
                    // frame; at 3x density that is about 315 x 420 px. RGB_565 stores two bytes
                    // per pixel and has no alpha.
                    int size = AppUtils.dpToPx(getContext(), 105.0f);
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                            .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(size, (int) (size / 0.75)))
                            .setImageDecodeOptions(com.facebook.imagepipeline.common.ImageDecodeOptions.newBuilder()
                                    .setDecodePreviewFrame(true).setBitmapConfig(Bitmap.Config.RGB_565).build())
                            .build();

                    // Passing the old controller lets Fresco reuse it when the holder is recycled,
                    // and the shared listener applies the autoplay switch once the image arrives.
                    com.facebook.drawee.interfaces.DraweeController controller = com
                            .facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setControllerListener(controllerListener)
                            .setOldController(holder.thumbView.getController())
                            .build();
                    holder.thumbView.setController(controller);
                }
                // The listener captures this bind's position and video, so it is replaced on each
                // full bind, while payload-only binds keep the previous one.
                holder.thumbView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position, holder.thumbView, video);
                        }
                    }
                });
            }
        }

        private void handlePayload(VideoViewHolder holder, String payload) {
            // A payload only starts or stops the animation that is already loaded, without
            // reloading the image; other strings and still images leave it unchanged.
            Animatable animatable = holder.thumbView.getController().getAnimatable();
            if (animatable != null) {
                if ("payload_play".equals(payload)) {
                    animatable.start();
                } else if ("payload_stop".equals(payload)) {
                    animatable.stop();
                }
            }
        }

        public VideoViewHolder inflateViewHolder(ViewGroup root, int viewType) {
            final View view = LayoutInflater.from(getContext())
                    .inflate(viewType == 0 ? R.layout.item_video_limit : R.layout
                            .item_video_more, null);
            return new VideoViewHolder(view);
        }

        public void bindItem(VideoViewHolder holder, int position) {
            bindItemWithPayloads(holder, position, null);
        }

        public void bindItemWithPayloads(final VideoViewHolder holder, final int position,
                                         List<Object> payloads) {
            if (holder == null) {
                return;
            }
            int viewType = holder.getItemViewType();
            // The more tile needs only its click handler, because it has no video to bind.
            if (viewType == 1) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (moreClickListener != null) {
                            moreClickListener.onMoreClick(view);
                        }
                    }
                });
                return;
            }
            final ShortVideo video = getVideo(position);
            // Exactly one payload is treated as a play or stop command; no payloads, or several,
            // fall through to a full bind.
            if (payloads != null && payloads.size() == 1) {
                try {
                    String payload = (String) payloads.get(0);
                    handlePayload(holder, payload);
                } catch (Exception ignored) {
                    // invalid payload or no controller yet: nothing to update
                }
            } else {
                bindVideo(holder, position, video);
            }
        }

        /**
         * Shared by every thumbnail controller, it starts or stops an animated image as soon as
         * the image is set, according to the value of animationEnabled at that moment.
         */
        com.facebook.drawee.controller.ControllerListener<ImageInfo> controllerListener =
                new com.facebook.drawee.controller.BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        if (anim != null) {
                            if (animationEnabled) {
                                anim.start();
                            } else {
                                anim.stop();
                            }
                        }
                    }
                };

        public void setAnimationEnabled(boolean enabled) {
            // Acts only on a real change and then applies it to visible items whose images are
            // already loaded; items bound later pick it up through controllerListener.
            if (animationEnabled != enabled) {
                animationEnabled = enabled;
                if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                int begin = layoutManager.findFirstVisibleItemPosition();
                int end = layoutManager.findLastVisibleItemPosition();
                // The positions are -1 when nothing is laid out, e.g. for an empty list, so there
                // is nothing to update.
                if (begin < 0 || end < 0) {
                    return;
                }
                for (int i = begin; i <= end; i++) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition
                            (i);
                    if (holder instanceof VideoViewHolder) {
                        Animatable animatable = ((VideoViewHolder)holder) == null ? null :
                                ((VideoViewHolder)holder).thumbView.getController().getAnimatable();
                        if (animatable != null) {
                            if (enabled) {
                                animatable.start();
                            } else {
                                animatable.stop();
                            }
                        }
                    }
                }
            }
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbView = (SimpleDraweeView) ViewUtils.findChildView(itemView, R.id.video_thumb);
        }
    }

    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
                state) {
            // Every item gets left spacing, and only the last adapter position, which is the more
            // tile when one is present, also gets right spacing, so the strip ends with a gap.
            if(parent.getLayoutManager() instanceof LinearLayoutManager) {
                outRect.left = spacing;
                int position = parent.getChildAdapterPosition(view);
                if (position == adapter.getItemCount() - 1) {
                    outRect.right = spacing;
                }
            }
        }
    }
}
