/*
 * Horizontal strip of the most-shared videos. onFinishInflate finds the RecyclerView in the
 * inflated layout and attaches a horizontal layout manager, a spacing decoration and the adapter,
 * so setList works only after inflation. setList keeps the caller's list and hides the strip when
 * that list is null or empty. The adapter shows at most six video cards, adding one 'more' card
 * after them when there are over three videos. Taps on a thumbnail, avatar or the 'more' card go
 * to the matching listener, and a tap with no listener set is ignored.
 */
package com.cyvolio.shortvideo.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.shortvideo.utils.DensityUtil;
import com.cyvolio.shortvideo.utils.NumberFormatUtils;
import com.cyvolio.shortvideo.video.ShortVideo;

import java.util.List;

public class ShareTopLimitView extends LinearLayout {
    private RecyclerView recyclerView;
    private ShareAdapter adapter;
    private ItemClickListener itemClickListener;
    private HeaderClickListener headerClickListener;
    private MoreClickListener moreClickListener;
    /**
     * Holds the caller's list itself rather than a copy. The adapter reads it on every count and
     * bind, and treats null as empty.
     */
    private List<ShortVideo> videos;

    public ShareTopLimitView(Context context) {
        this(context, null);
    }

    public ShareTopLimitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here with null attributes and style 0.
     */
    public ShareTopLimitView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) findViewById(R.id.video_share_top);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The divider size is read from a dimension resource, in pixels.
        DividerItemDecoration divider = new DividerItemDecoration(getContext()
                .getResources().getDimensionPixelSize(R.dimen.share_top_divider_size));
        recyclerView.addItemDecoration(divider);
        adapter = new ShareAdapter();
        recyclerView.setAdapter(adapter);
    }

    private class ShareItemHolder extends RecyclerView.ViewHolder {
        AvatarView avatar;
        ImageView thumb;
        TextView name;
        TextView desc;

        public ShareItemHolder(View itemView) {
            super(itemView);
            avatar = (AvatarView) itemView.findViewById(R.id.avatar);
            thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            desc = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }

    private class ShareAdapter extends RecyclerView.Adapter<ShareItemHolder> {

        private ShortVideo getVideoAt(int pos) {
            // Returns null for a null list or an out-of-range position instead of throwing.
            int size = (videos == null) ? 0 : videos.size();

            return (size > 0 && pos >= 0 && pos < size) ? videos.get(pos) : null;
        }

        public ShareItemHolder createItemView(ViewGroup parent, int viewType) {
            // View type 0 inflates a video card and any other type the 'more' card. Both use the
            // same holder class, which looks up its fields by id in either layout.
            View view = LayoutInflater.from(getContext()).inflate(
                    (viewType == 0)
                            ? R.layout.item_share_top_limit
                            : R.layout.item_share_top_more, null
            );

            return new ShareItemHolder(view);
        }

        public void bindItemView(final ShareItemHolder holder,
                                 final int position) {
            if (null == holder) {
                return;
            }

            // Each card is set to 100 dp wide with wrapping height. Inflating with no parent
            // leaves the layout root without params of its own.
            final ViewGroup.LayoutParams params
                    = new ViewGroup.LayoutParams(
                    DensityUtil.dpToPx(getContext(), 100),
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            holder.itemView.setLayoutParams(params);

            int viewType = holder.getItemViewType();
            // The 'more' card only gets a click listener, which passes its own position; no video
            // data is bound to it.
            if (viewType == 1) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        if (null != moreClickListener) {
                            moreClickListener.onMoreClick(position, view);
                        }
                    }
                });
                return;
            }

            // A position with no video leaves the card's views untouched.
            final ShortVideo video = getVideoAt(position);
            if (null == video) {
                return;
            }

            if (!TextUtils.isEmpty(video.thumbUrl)) {
                // Glide center-crops before applying AvatarTransformation, and caches the source
                // and result on disk.
                Glide.with(getContext()).load(video.thumbUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new BitmapTransformation[]{
                                new com.bumptech.glide.load.resource.bitmap.CenterCrop(getContext()),
                                new AvatarTransformation(getContext())
                        }).into(holder.thumb);
            } else {
                holder.thumb.setImageDrawable(null);
            }

            // Listeners are set again on every bind, capturing this position and video, so a
            // recycled card reports its current item.
            holder.thumb.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(position, holder.thumb,
                                video);
                    }
                }
            });

            // Without an avatar URL the default head icon is shown.
            if (!TextUtils.isEmpty(video.headIconUrl)) {
                holder.avatar.setAvatar(video.headIconUrl);
            } else {
                holder.avatar.setAvatar(R.drawable.default_head_icon);
            }
            holder.avatar.setUserType(video.userType);
            holder.avatar.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (null != headerClickListener) {
                        headerClickListener.onHeaderClick(video.userId);
                    }
                }
            });

            holder.name.setText(video.userName);

            // Counts of zero or less show as "0" without formatting.
            String num = (video.shareNum <= 0) ? "0" : NumberFormatUtils.formatCount(
                    getContext(), video.shareNum);
            holder.desc.setText(getContext().getString(
                    R.string.share_top_num, num));
        }

        @Override
        public int getItemCount() {
            // Example: 10 videos give 7 items (6 videos plus 'more'), 5 give 6, and 4 give 5.
            // Three or fewer give just that many, with no 'more' card.
            int size = (videos == null) ? 0 : videos.size();
            if (size >= 6) {
                size = 7;
            } else if (size > 3) {
                size += 1;
            }

            return size;
        }

        @Override
        public int getItemViewType(int position) {
            // A count above 3 occurs only when the 'more' card is present, since three videos give
            // a count of 3. The last position is then type 1; for example, with a count of 6,
            // position 5 is 'more'.
            int size = getItemCount();
            if (size > 3) {
                size--;
                return (position == size) ? 1 : 0;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(ShareItemHolder holder, int position) {
            bindItemView(holder, position);
        }

        @Override
        public ShareItemHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
            return createItemView(parent, viewType);
        }
    }

    private class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private final int dividerSize;

        public DividerItemDecoration(int dividerSize) {
            this.dividerSize = dividerSize;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Only linear layout managers get spacing. Every item gets a left gap and the last
            // item also a right gap, so every gap, including both ends, is one divider wide.
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                outRect.left = dividerSize;

                // 最后一项需要Right边距
                int position = parent.getChildAdapterPosition(view);
                // Compares against the outer adapter's count, which includes the 'more' card.
                if (position == adapter.getItemCount() - 1) {
                    outRect.right = dividerSize;
                }
            }
        }
    }

    public void setList(List<ShortVideo> list) {
        videos = list;
        int size = (videos == null) ? 0 : videos.size();
        // An empty or null list hides only the RecyclerView, not this layout.
        recyclerView.setVisibility((size > 0) ? VISIBLE : GONE);
        adapter.notifyDataSetChanged();
    }

    public interface HeaderClickListener {
        /**
         * Receives the userId of the video whose avatar was tapped.
         */
        void onHeaderClick(long userId);
    }

    public void setOnHeaderClickListener(HeaderClickListener listener) {
        headerClickListener = listener;
    }

    public interface ItemClickListener {
        /**
         * Receives the adapter position, the tapped thumbnail view and that card's video.
         */
        void onItemClick(int position, View item, ShortVideo video);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface MoreClickListener {
        /**
         * Receives the position of the 'more' card, which is always the last item, and the card
         * view.
         */
        void onMoreClick(int position, View item);
    }

    public void setOnMoreClickListener(MoreClickListener listener) {
        moreClickListener = listener;
    }
}
