/*
 * Shows a share panel: a grid of share targets built from the ShareResources text and icon arrays,
 * a text that also works as the replay button, and a header with a back button that stays hidden
 * until setHeaderVisible(). Clicks on the replay text and the back button go to listeners set by
 * the caller, and an item click reports that item's itemTexts value. highlightItem() finds a
 * laid-out grid cell through the adapter's view holders and animates the large share icon from
 * that cell's position.
 */
package com.cyvolio.shortvideo.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.shortvideo.model.ShareResources;
import com.cyvolio.shortvideo.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoShareView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "VideoShareView";
    private Context context;
    private ImageView shareIcon;
    private TextView shareTitleText;
    private GridView shareGrid;
    private ShareAdapter shareAdapter;
    private View headerContainer;
    private TextView headerTitle;
    private View headerBack;
    /**
     * The adapter position indexes both arrays, so they must be the same length. getCount() uses
     * itemTexts.
     */
    private int[] itemTexts = ShareResources.SHARE_TEXTS;
    private int[] itemIcons = ShareResources.SHARE_ICONS;
    private View.OnClickListener rePlayListener;
    private View.OnClickListener backListener;
    private ShareItemListener shareItemListener;
    /**
     * Starts true, and only updateVisibility() reads it.
     */
    private AtomicBoolean shareEnabled;

    public VideoShareView(Context context) {
        this(context, null);
    }

    public VideoShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.video_share_view_layout, this, true);
        setOrientation(VERTICAL);

        shareEnabled = new AtomicBoolean(true);

        shareIcon = (ImageView) root.findViewById(R.id.video_share_icon);
        ShareResources.prepareIcon(shareIcon);

        shareTitleText = (TextView) root.findViewById(R.id.video_share_play_btn);
        shareTitleText.setOnClickListener(this);

        shareGrid = (GridView) root.findViewById(R.id.video_share_grid);
        shareAdapter = new ShareAdapter();
        shareGrid.setAdapter(shareAdapter);
        shareGrid.setOnItemClickListener(this);

        headerContainer = root.findViewById(R.id.header_container);
        headerTitle = (TextView) headerContainer.findViewById(R.id.header_title);
        headerBack = headerContainer.findViewById(R.id.header_back);
        headerBack.setOnClickListener(this);
        // The header starts hidden.
        headerContainer.setVisibility(GONE);
    }

    /**
     * Negative types are ignored. The lookup is posted so that it runs after pending layout, when
     * the grid's children and their positions exist. shareType is used both as the adapter
     * position and as the index into SHARE_ICONS.
     */
    public void highlightItem(final int shareType) {
        if (shareType < 0) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                ShareItemViewHolder holder = shareAdapter.findHolder(shareType);
                if (holder == null) {
                    Logger.e(TAG, "not find view holder");
                } else {
                    holder.icon.setImageResource(R.drawable.icon_share_bg);

                    // Holder offsets are relative to the grid, so adding the grid's own offset
                    // gives a point in this view. For example, a grid at left 16, a cell at 200
                    // and an icon at 30 inside the cell give 246.
                    int l = shareGrid.getLeft() + holder.left;
                    int t = shareGrid.getTop() + holder.top;
                    shareIcon.setImageResource(ShareResources.SHARE_ICONS[shareType]);
                    ShareResources.animateIcon(shareIcon, l, t, holder.icon, shareType);
                }
            }
        });
    }

    public void updateVisibility(boolean alpha, int count) {
        // The grid shows only when sharing is enabled and count is not 0, and count comes from the
        // caller, not from the adapter. When sharing is disabled the title text is emptied. alpha
        // decides whether the whole view is visible.
        shareGrid.setVisibility(shareEnabled.get() ? VISIBLE : GONE);
        shareTitleText.setText(shareEnabled.get() ? context.getString(R.string.share_to) : "");
        if (count == 0) {
            shareGrid.setVisibility(GONE);
        }
        setVisibility(alpha ? VISIBLE : GONE);
    }

    public void setHeaderVisible(boolean visible, String title) {
        if (visible) {
            headerContainer.setVisibility(VISIBLE);
            headerTitle.setText(title);
        } else {
            headerContainer.setVisibility(GONE);
        }
    }

    private class ShareItemViewHolder {
        TextView text;
        ImageView icon;
        int position;
        int left;
        int top;
    }

    private class ShareAdapter extends BaseAdapter {
        private ViewGroup parent;

        /**
         * Searches only the grid's current children, so a position with no laid-out view gives
         * null, and parent stays null until getView() has run once. The found holder's left and
         * top are set to the icon's offset inside the grid.
         */
        public ShareItemViewHolder findHolder(int position) {
            ShareItemViewHolder holder = null;
            if (position >= 0 && parent != null) {
                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = parent.getChildAt(i);
                    Object object = view.getTag();
                    if (object instanceof ShareItemViewHolder) {
                        ShareItemViewHolder temp = (ShareItemViewHolder) object;
                        if (temp.position == position) {
                            holder = temp;
                            holder.left = view.getLeft() + holder.icon.getLeft();
                            holder.top = view.getTop() + holder.icon.getTop();
                            break;
                        }
                    }
                }
            }
            return holder;
        }

        @Override
        public int getCount() {
            return itemTexts.length;
        }

        @Override
        public Object getItem(int position) {
            return itemTexts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Remembered for findHolder().
            this.parent = parent;

            View itemView = convertView;
            if (itemView == null) {
                LayoutInflater context = LayoutInflater.from(VideoShareView.this.context);
                itemView = context.inflate(R.layout.item_video_share, null, true);
                ShareItemViewHolder holder = new ShareItemViewHolder();
                holder.text = (TextView) itemView.findViewById(R.id.video_share_text);
                holder.icon = (ImageView) itemView.findViewById(R.id.video_share_icon);
                // The holder is stored in the view's tag, so a recycled view reuses it.
                itemView.setTag(holder);
            }
            ShareItemViewHolder itemViewHolder = (ShareItemViewHolder) itemView.getTag();
            // Updated on every bind, so findHolder() matches a recycled view to the position it
            // shows now.
            itemViewHolder.position = position;
            itemViewHolder.text.setText(itemTexts[position]);
            itemViewHolder.icon.setImageResource(itemIcons[position]);

            return itemView;
        }
    }

    public ImageView getShareIcon() {
        return shareIcon;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Dispatches by view id. A click with no listener set does nothing.
        if (v.getId() == R.id.video_share_play_btn) {
            if (rePlayListener != null) {
                rePlayListener.onClick(v);
            }
        } else if (v.getId() == R.id.header_back) {
            if (backListener != null) {
                backListener.onClick(v);
            }
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        VdsAgent.onItemClick(this, parent, itemView, position, id);
        if (shareItemListener != null) {
            // Passes the item's itemTexts value, not its position, as shareType.
            shareItemListener.onItemSelected(this, itemTexts[position]);
        }
    }

    public void setBackClickListener(OnClickListener backListener) {
        this.backListener = backListener;
    }

    public void setRePlayClickListener(OnClickListener rePlayListener) {
        this.rePlayListener = rePlayListener;
    }

    public void setShareEnabled(boolean shareEnabled) {
        // Takes effect at the next updateVisibility() call.
        this.shareEnabled.set(shareEnabled);
    }

    public void setShareItemListener(ShareItemListener shareItemListener) {
        this.shareItemListener = shareItemListener;
    }

    public interface ShareItemListener {
        void onItemSelected(VideoShareView sharePage, int shareType);
    }
}
