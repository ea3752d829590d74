/*
 * Shows one page of stickers in a four-column grid, taking the page's items from XlpsActionManager
 * by the page index passed to newInstance. Clicking a tile either starts that sticker's download
 * or makes it the current action, recording it in the manager and telling the
 * StickerInfoChangeListener. Download callbacks (updateProgress, onComplete, onError) and
 * onStickerChanged find a tile by the item's index in mStickerInfos and change its views directly
 * without rebinding. The manager's current item and isActionSelected state are shared with the
 * other pages. The page index is read in onCreate, and the recycler exists only after
 * onCreateView, so view-touching methods depend on that order.
 */
package com.sensetime.stmobile.ui.picksticker;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.common.loading.RoundProgressBar;
import com.sensetime.stmobile.action.XlpsActionItem;
import com.sensetime.stmobile.action.XlpsActionManager;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.NetworkUtils;
import com.cyvolio.shortvideolib.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class XunleiStickerPageFragment extends Fragment {

    public static String ARG_PAGEINDEX = "arg_page_index";
    private View mRootView;
    private RecyclerView mRecyclerView;
    private RecyclerAdapter mRecyclerAdapter;
    /**
     * The adapter reads this list directly, so an item's index here is its adapter position.
     * updateData replaces it with the manager's list, and the indexOf lookups elsewhere rely on
     * XlpsActionItem equality.
     */
    private List<XlpsActionItem> mStickerInfos = new ArrayList<>();
    /**
     * This stays 0 when the fragment was created without arguments.
     */
    private int mPageIndex;
    private StickerInfoChangeListener mListener;

    /**
     * The guards run in order: storage check, tile tag, then the item's state. A downloading item
     * is ignored. An item that needs downloading gets a download started and is not selected. Only
     * a ready item becomes the current action.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!FileUtil.hasRemainSize4M(3)) {
                ToastManager.showToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "存储空间不足");
                return;
            }
            // onBindViewHolder sets the container's tag to the bound adapter position.
            Integer position = (Integer) v.getTag();
            if (position == null) {
                return;
            }
            XlpsActionItem item = null;
            if (position < mStickerInfos.size()) {
                item = mStickerInfos.get(position);
            }
            reportClickAction(item.getId(), item.getName());
            if (item.isDownloading()) {
                return;
            }
            int index = mStickerInfos.indexOf(item);
            // The tile's holder is found by using the item's list index as a child index of the
            // recycler.
            View view = mRecyclerView.getChildAt(index);
            RecyclerViewHolder holder = (RecyclerViewHolder) mRecyclerView.getChildViewHolder(view);
            // The tip is swapped for the progress bar at once, and the method returns, so the item
            // is not selected until a later click after the download.
            if (item.shouldDownload()) {
                if (NetworkUtils.hasInternet(getContext())) {
                    XlpsActionManager.getInstance().downLoadActionFile(item);
                    holder.mDownloadTip.setVisibility(View.GONE);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    ToastManager.showNoNetworkToast(getContext());
                }
                return;
            }
            // 取消选中
            XlpsActionItem lastItem = XlpsActionManager.getInstance().getCurrentActionItem();
            // The previous current item can belong to another page, so its flag is cleared on the
            // shared object rather than through this page's list.
            if (lastItem != null) {
                lastItem.setSelected(false);
            }
            holder.mDownloadTip.setVisibility(View.GONE);
            holder.mProgressBar.setVisibility(View.GONE);
            // 选中
            item.setSelected(true);
            // The manager stores both the page and the item, so other pages and isActionSelected
            // see the new choice.
            XlpsActionManager.getInstance().setLastPageIndex(mPageIndex);
            XlpsActionManager.getInstance().setCurrentActionItem(item);
            // The listener fires only when the id changes. Clicking the already-selected sticker
            // again updates the manager but does not notify.
            if (lastItem == null || !lastItem.getId().equals(item.getId())) {
                if (mListener != null) {
                    mListener.onStickerInfoChange(item, lastItem);
                }
            }
        }
    };

    /**
     * The page index travels in the arguments Bundle so onCreate can read it back.
     */
    public static XunleiStickerPageFragment newInstance(int pageIndex) {
        XunleiStickerPageFragment fragment = new XunleiStickerPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGEINDEX, pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    private void reportClickAction(String id, String name) {
    }

    /**
     * This swaps in the manager's list for this page and rebinds every tile. It runs from
     * onCreateView after initView, so the adapter already exists.
     */
    private void updateData() {
        mStickerInfos = XlpsActionManager.getInstance().getCurrentPageSticker(mPageIndex);
        notifyDataSetChange();
    }

    public void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.xunlei_recylerview);
        // With four spans, list index 5 lands in row 2, column 2.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerAdapter = new RecyclerAdapter();
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    public void notifyDataSetChange() {
        DebugLog.i("wang.log.sticker", "  data set change ============  ");
        // The adapter exists only after initView, so calls made before onCreateView do nothing.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPageIndex = getArguments().getInt(ARG_PAGEINDEX);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DebugLog.i("wang.log.sticker", "page onCreate View  -------");
        mRootView = inflater.inflate(R.layout.xlps_fragment_sticker_page, container, false);
        initView(mRootView);
        updateData();
        return mRootView;
    }

    /**
     * The view work is posted with runOnUiThread, so it runs on the UI thread whatever thread
     * calls this. Nothing happens when the item is not on this page or the fragment has no
     * activity. Only the progress ring is hidden.
     */
    public void onComplete(XlpsActionItem dataActionItem) {
        int index = mStickerInfos.indexOf(dataActionItem);
        if (index != -1) {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View view = mRecyclerView.getChildAt(index);
                        RecyclerViewHolder holder = (RecyclerViewHolder) mRecyclerView.getChildViewHolder(view);
                        holder.mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * This restores the download tip so the user can retry. The toast is the storage message when
     * FileUtil.hasRemainSize4M(1) is false, and the no-network toast otherwise.
     */
    public void onError(XlpsActionItem dataActionItem) {
        final int index = mStickerInfos.indexOf(dataActionItem);
        final Activity activity = getActivity();
        if (index != -1 && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = mRecyclerView.getChildAt(index);
                    RecyclerViewHolder holder = (RecyclerViewHolder) mRecyclerView.getChildViewHolder(view);
                    holder.mProgressBar.setVisibility(View.GONE);
                    holder.mDownloadTip.setVisibility(View.VISIBLE);
                    if (!FileUtil.hasRemainSize4M(1)) {
                        ToastManager.showToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "存储空间不足");
                    } else {
                        ToastManager.showNoNetworkToast(getContext());
                    }

                }
            });
        }
    }

    /**
     * The page is rebound only when the manager reports no selected action, which resets tile 0 to
     * highlighted in onBindViewHolder.
     */
    public void onPageSelected() {
        if (!XlpsActionManager.getInstance().isActionSelected()) {
            notifyDataSetChange();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a real (non-empty) action is current, the first entry's selected flag is cleared
        // before the rebind.
        XlpsActionItem item = XlpsActionManager.getInstance().getCurrentActionItem();
        if (item != null && !item.isEmpty()) {
            mStickerInfos.get(0).setSelected(false);
        }
        notifyDataSetChange();
        DebugLog.i("wang.log.sticker", "  sticker resume ============  ");
    }

    /**
     * The highlight is moved on the visible holders without rebinding. Child 0 is treated as the
     * tile for an empty item. For example, going from the empty item to the item at index 3
     * deselects child 0 and selects child 3.
     */
    public void onStickerChanged(XlpsActionItem newItem, XlpsActionItem lastItem) {
        View view;
        RecyclerViewHolder holder;
        if (newItem.isEmpty()) {
            view = mRecyclerView.getChildAt(0);
            holder = (RecyclerViewHolder) mRecyclerView.getChildViewHolder(view);
            holder.mContainer.setSelected(true);
        }
        if (lastItem == null || lastItem.isEmpty()) {
            view = mRecyclerView.getChildAt(0);
            holder = (RecyclerViewHolder) mRecyclerView.getChildViewHolder(view);
            holder.mContainer.setSelected(false);
        }
        int index = mStickerInfos.indexOf(newItem);
        int lastindex = mStickerInfos.indexOf(lastItem);
        if (index != -1) {
            view = mRecyclerView.getChildAt(index);
            holder =  (RecyclerViewHolder) mRecyclerView.getChildViewHolder(view);
            holder.mContainer.setSelected(true);
            // A newly chosen item that still needs downloading shows the progress ring in place of
            // the tip.
            if (newItem.shouldDownload()) {
                holder.mDownloadTip.setVisibility(View.GONE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
            }
        }
        if (lastindex != -1) {
            view = mRecyclerView.getChildAt(lastindex);
            holder =  (RecyclerViewHolder) mRecyclerView.getChildViewHolder(view);
            holder.mContainer.setSelected(false);
        }
    }

    public void setStickerChangeListner(StickerInfoChangeListener listener) {
        mListener = listener;
    }

    /**
     * This only sets the ring's value. It runs on the caller's thread and does nothing for items
     * not on this page.
     */
    public void updateProgress(XlpsActionItem item) {
        int index = mStickerInfos.indexOf(item);
        if (index != -1) {
            View view = mRecyclerView.getChildAt(index);
            RecyclerViewHolder holder = (RecyclerViewHolder) mRecyclerView.getChildViewHolder(view);
            holder.mProgressBar.setProgress(item.getDownloadProgress());
        }
    }

    class RecyclerAdapter extends RecyclerView.Adapter {

        public RecyclerAdapter() {
        }

        @Override
        public int getItemCount() {
            return mStickerInfos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The tile's badge, overlay and highlight state are all derived from this item at bind
            // time.
            final XlpsActionItem stickerInfo = mStickerInfos.get(position);

            final ImageView imageView  = ((RecyclerViewHolder) holder).iv_sticker;
            RecyclerViewHolder viewHolder = ((RecyclerViewHolder) holder);
            // An empty item gets a fixed drawable, and all three overlays are hidden.
            if (stickerInfo.isEmpty()) {
                imageView.setImageResource(R.drawable.xlps_action_none);
                viewHolder.mDownloadTip.setVisibility(View.GONE);
                viewHolder.mProgressBar.setVisibility(View.GONE);
                viewHolder.mHot.setVisibility(View.GONE);
            } else {

                // Keyed, as Glide keeps its request in the view's plain tag.
                imageView.setTag(R.id.view_tag_key, stickerInfo.getImageUrl());
                Glide.with(getContext()).load(stickerInfo.getImageUrl()).placeholder(R.drawable.xlps_action_placeholder).
                        into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // the view may have been rebound to another sticker meanwhile
                        if (stickerInfo.getImageUrl().equals(imageView.getTag(R.id.view_tag_key))) {
                            super.onResourceReady(resource, glideAnimation);
                        }
                    }
                });
                   // The hot badge takes precedence over new. When neither applies, the badge view
                   // is hidden.
                   viewHolder.mHot.setVisibility(View.VISIBLE);
                    if (stickerInfo.isHot()) {
                        viewHolder.mHot.setImageResource(R.drawable.xlps_action_hot);
                    } else if (stickerInfo.isNew()) {
                        viewHolder.mHot.setImageResource(R.drawable.xlps_action_new);
                    } else {
                        viewHolder.mHot.setVisibility(View.GONE);
                    }
                // A downloading item always shows the ring. Otherwise the tip appears only when
                // shouldDownload is true.
                if (stickerInfo.isDownloading()) {
                    viewHolder.mDownloadTip.setVisibility(View.GONE);
                    viewHolder.mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mProgressBar.setVisibility(View.GONE);
                    if (stickerInfo.shouldDownload()) {
                        viewHolder.mDownloadTip.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mDownloadTip.setVisibility(View.GONE);
                    }
                }
            }
            // Tile 0 is highlighted exactly when the manager has no action selected. Every other
            // tile follows its own selected flag.
            if (position == 0) {
                if (XlpsActionManager.getInstance().isActionSelected()) {
                    viewHolder.mContainer.setSelected(false);
                } else {
                    viewHolder.mContainer.setSelected(true);
                }
            } else {
                if (stickerInfo.isSelected()) {
                    viewHolder.mContainer.setSelected(true);
                } else {
                    viewHolder.mContainer.setSelected(false);
                }
            }
            ((RecyclerViewHolder)holder).mContainer.setTag(position);
            ((RecyclerViewHolder)holder).mContainer.setOnClickListener(mOnClickListener);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // This inflates without a parent, so the item layout's root layout params are not
            // applied from the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xlps_recycler_item, null);
            RecyclerViewHolder holder = new RecyclerViewHolder(view);
            return holder;
        }

        /**
         * Clearing the key tag makes a late Glide result for the old URL fail the check in
         * onResourceReady, so it is not drawn into the recycled view.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            ((RecyclerViewHolder) holder).iv_sticker.setTag(R.id.view_tag_key, null);
        }

    }

    /**
     * The holder caches the item layout's views once, so binds and the direct updates avoid
     * repeated findViewById calls.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder{
        private View mContainer;
        private ImageView iv_sticker;
        private ImageView mDownloadTip;
        private ImageView mHot;
        private RoundProgressBar mProgressBar;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.xlps_action_layout);
            iv_sticker = (ImageView) itemView.findViewById(R.id.xlps_iv_sticker);
            mHot = (ImageView) itemView.findViewById(R.id.xlps_iv_hot_new);
            mDownloadTip = (ImageView) itemView.findViewById(R.id.xlps_iv_download_tip);
            mProgressBar = (RoundProgressBar) itemView.findViewById(R.id.xlps_action_download_progress);
        }
    }
}
