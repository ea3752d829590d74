/*
 * Shows one page of a sticker picker as a four-column grid. newInstance stores the page index and
 * category id as arguments, and onCreate reads them back. onCreateView then builds the
 * RecyclerView and fills mStickerInfos from XlpsActionManager, putting a DIY placeholder first on
 * page 0. A tap goes through mOnClickListener, which either starts a download, passes the
 * placeholder to the listener, or makes the item current in XlpsActionManager and reports the
 * change. The download callbacks and onStickerChanged patch only on-screen cells, and a one-time
 * DIY guide popup is anchored above the first cell on page 0.
 */
package com.sensetime.stmobile.ui.picksticker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.common.XunleiRecorderStateHelper;
import com.common.image.ImageLoader;
import com.common.loading.RoundProgressBar;
import com.sensetime.stmobile.action.XlpsActionCategoryItem;
import com.sensetime.stmobile.action.XlpsActionItem;
import com.sensetime.stmobile.action.XlpsActionManager;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.hubble.Hubble;
import com.cyvolio.shortvideolib.hubble.data.ShootEditMovingClick;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.NetworkUtils;
import com.cyvolio.shortvideolib.utils.ScreenUtils;
import com.cyvolio.shortvideolib.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class XunleiStickerNewPageFragment extends Fragment {

    private static final String TAG = XunleiStickerNewPageFragment.class.getSimpleName();

    /**
     * Bundle key for the page index, written by newInstance and read in onCreate.
     */
    public static String ARG_PAGEINDEX = "arg_page_index";
    public static String ARG_STRICKER_CATEGORY_ID = "arg_stricker_category_id";
    /**
     * Backing list of the adapter, so list index equals adapter position. On page 0, index 0 is
     * the DIY placeholder and the category's stickers start at index 1.
     */
    private List<XlpsActionItem> mStickerInfos = new ArrayList<>();
    private View mRootView;
    private RecyclerView mRecyclerView;
    private StickerInfoChangeListener mListener;
    private RecyclerAdapter mRecyclerAdapter;
    /**
     * Page 0 is the only page that gets the DIY placeholder and the DIY guide.
     */
    private int mPageIndex;
    /**
     * Category id passed to getCurrentClassify when the list is rebuilt.
     */
    private long mClassifyId;
    /**
     * Kept so list indices can be turned into indices of the RecyclerView's attached children.
     */
    private GridLayoutManager mGridLayoutManager;

    /**
     * Held so onPause and hideDiyTip can dismiss it. The popup's dismiss listener sets it back to
     * null.
     */
    private PopupWindow mDiyGuidePopupWindow;
    /**
     * Preference key that records the DIY guide as already shown, so it appears at most once per
     * install.
     */
    public static final String DIY_GUIDE_TIP = "xlps_diy_guide_tip";
    /**
     * Cleared by onPause and hideDiyTip and set again by onResume. It blocks the guide while the
     * page is paused or the guide has been hidden.
     */
    private boolean mNeedShowDiyGuide = true;

    public static XunleiStickerNewPageFragment newInstance(int index, long categoryId) {
        XunleiStickerNewPageFragment xunleiStickerPageFragment = new XunleiStickerNewPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PAGEINDEX, index);
        bundle.putLong(ARG_STRICKER_CATEGORY_ID, categoryId);
        xunleiStickerPageFragment.setArguments(bundle);
        return xunleiStickerPageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults of 0, so the fragment then acts as
        // page 0.
        if (getArguments() != null) {
            mPageIndex = getArguments().getInt(ARG_PAGEINDEX);
            mClassifyId = getArguments().getLong(ARG_STRICKER_CATEGORY_ID);
        }
    }

    /**
     * Shared by every cell. onBindViewHolder stores the cell's adapter position as the tag of its
     * container view.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing happens unless the free-space check passes; otherwise a toast reports low
            // storage.
            if (FileUtil.hasRemainSize4M(3)) {
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    XlpsActionItem actionItem = null;
                    if (position < mStickerInfos.size()) {
                        actionItem = mStickerInfos.get(position);
                    }
                    reportClickAction(actionItem.getId(), actionItem.getName(), actionItem.getClassifyName());

                    // A tap on an item that is already downloading is ignored.
                    if (!actionItem.isDownloading()) {

                        // Maps the list position to an attached child: position 9 with first
                        // visible 4 gives child 5. A negative result means the cell is scrolled
                        // off the top, and the tap is then dropped.
                        int firstItem = mGridLayoutManager.findFirstVisibleItemPosition();
                        int item = position - firstItem;
                        if (item >= 0) {

                            View child = mRecyclerView.getChildAt(item);
                            if (child != null && mRecyclerView.getChildViewHolder(child) != null) {
                                RecyclerViewHolder viewHolder = (RecyclerViewHolder) mRecyclerView
                                        .getChildViewHolder(child);
                                // Starts the download and switches the cell from the download tip
                                // to the progress ring. The cell is not selected here; later
                                // progress arrives through updateProgress, onComplete and onError.
                                if (actionItem.shouldDownload()) {
                                    if (NetworkUtils.hasInternet(getContext())) {
                                        XlpsActionManager.getInstance().downLoadActionFile(actionItem);
                                        viewHolder.mDownloadTip.setVisibility(View.GONE);
                                        viewHolder.mProgressBar.setVisibility(View.VISIBLE);
                                    } else {
                                        ToastManager.showNoNetworkToast(getContext());
                                    }
                                } else if (actionItem != null && actionItem.isEmpty()
                                        && actionItem.isDiy()) {
                                    // The empty DIY placeholder does not change the current
                                    // selection; only the listener is told.
                                    if (mListener != null) {
                                        mListener.onDiyClick(actionItem);
                                    }

                                } else {
                                    // Moves the selection: the old current item is unflagged, the
                                    // tapped one is flagged and stored in the manager along with
                                    // this page index.
                                    XlpsActionItem previousSelectedItem = XlpsActionManager
                                            .getInstance().getCurrentActionItem();
                                    if (previousSelectedItem != null) {
                                        previousSelectedItem.setSelected(false);
                                    }
                                    viewHolder.mDownloadTip.setVisibility(View.GONE);
                                    viewHolder.mProgressBar.setVisibility(View.GONE);
                                    actionItem.setSelected(true);
                                    XlpsActionManager.getInstance().setLastPageIndex(mPageIndex);
                                    XlpsActionManager.getInstance().setCurrentActionItem(actionItem);
                                    // The listener fires only for a real change. A first pick, a
                                    // different id, or the same id in a different category all
                                    // count. Tapping the already-current sticker again does not
                                    // fire.
                                    if (previousSelectedItem == null
                                            || (!TextUtils.equals(previousSelectedItem.getId(),
                                            actionItem.getId())
                                            || previousSelectedItem.getClassifyId() != actionItem.getClassifyId())) {
                                        if (mListener != null) {
                                            mListener.onStickerInfoChange(actionItem,
                                                    previousSelectedItem);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            } else {
                ToastManager.showToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE,
                        "存储空间不足");
            }

        }
    };

    /**
     * Sends a click event with the item's id, name and category name to Hubble. It is called for
     * every tagged tap that passes the storage check.
     */
    private void reportClickAction(String actionId, String actionName, String classifyName) {
        ShootEditMovingClick moving = new ShootEditMovingClick(actionId, actionName, classifyName);
        Hubble.onEvent(moving);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        DebugLog.i("app.log.sticker", "page onCreate View  -------");
        // initView must run before updateData so the adapter exists when the list is refilled.
        mRootView = inflater.inflate(R.layout.xlps_fragment_sticker_page, container, false);
        initView(mRootView);
        updateData();

        return mRootView;
    }

    /**
     * Called from onBindViewHolder for position 0. It adds a one-shot layout listener that shows
     * the guide popup above the first grid cell.
     */
    private void showDiyGuide(final RecyclerView.ViewHolder parent) {
        if (mPageIndex != 0) {
            return;
        }
        // The guide is skipped while the recorder helper still reports a pending sticker tip.
        if (XunleiRecorderStateHelper.getInstance().isNeedStickerTip()) {
            return;
        }

        final SharedPreferences preferences = getActivity()
                .getSharedPreferences("xlps_diy_guide", FragmentActivity.MODE_PRIVATE);
        boolean showed = preferences.getBoolean(DIY_GUIDE_TIP, false);
        // Needs both conditions: the guide was never recorded as shown, and the page is not paused
        // or hidden.
        if (!showed && mNeedShowDiyGuide) {
            final RecyclerViewHolder holder = (RecyclerViewHolder) parent;
            // Show the guide once the first item has been laid out
            ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View textView = getActivity().getLayoutInflater().inflate(R.layout.xlps_diy_guide_tip, null);

                    // The popup is focusable and closes on outside touches.
                    mDiyGuidePopupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mDiyGuidePopupWindow.setTouchable(true);
                    mDiyGuidePopupWindow.setOutsideTouchable(true);
                    mDiyGuidePopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

                    View v = mRecyclerView.getChildAt(0);

                    // showAsDropDown places the popup below the anchor, so this negative offset
                    // lifts it above the cell. For example, 28dp is 56px at density 2; with a
                    // 200px cell the offset is -256, so the popup's top sits 56px above the cell's
                    // top.
                    int topMargin = ScreenUtils.dpToPx(28) + v.getHeight();

                    mDiyGuidePopupWindow.showAsDropDown(v, 0,
                            -topMargin);
                    // Removing the listener here makes the popup open only on the first layout
                    // pass, not on every later one.
                    holder.mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // commit writes the flag synchronously, so a rebind straight after sees it and
                    // does not show the guide again.
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean(DIY_GUIDE_TIP, true);
                    edit.commit();

                    mDiyGuidePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Clearing the reference makes hideDiyTip and onPause skip a popup
                            // that is already gone.
                            mDiyGuidePopupWindow = null;
                        }
                    });
                }
            };
            holder.mContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Dismisses a visible guide and blocks it until the next onResume.
     */
    public void hideDiyTip() {
        if (mDiyGuidePopupWindow != null && mDiyGuidePopupWindow.isShowing()) {
            mDiyGuidePopupWindow.dismiss();
        }
        mNeedShowDiyGuide = false;
    }

    /**
     * Rebinding every cell reaches showDiyGuide again through position 0. It still obeys the
     * preference flag and mNeedShowDiyGuide.
     */
    public void showDiyTip() {
        mRecyclerAdapter.notifyDataSetChanged();
    }

    public void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.xunlei_recylerview);
        // Four stickers per row.
        mGridLayoutManager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerAdapter = new RecyclerAdapter();
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    /**
     * Rebuilds the list from scratch each time the view is created, then rebinds.
     */
    private void updateData() {
        mStickerInfos.clear();
        if (mPageIndex == 0) {
            XlpsActionItem actionItem = new XlpsActionItem();
            // The placeholder is marked empty and DIY. Those are the flags the click listener and
            // onBindViewHolder test to treat it apart from real stickers.
            actionItem.setId("-3");
            actionItem.setEmpty(true);
            actionItem.setDiy(true);

            // Only when no action is current is the placeholder explicitly deselected.
            if (XlpsActionManager.getInstance().getCurrentActionItem() == null) {
                actionItem.setSelected(false);
            }
            mStickerInfos.add(0, actionItem);
        }

        // If the manager has no category for this id, the page holds just the placeholder on page
        // 0, or nothing on other pages.
        XlpsActionCategoryItem classify = XlpsActionManager.getInstance().getCurrentClassify(mClassifyId);
        if (classify != null ) {

            mStickerInfos.addAll(classify.stickers);
        }
        notifyDataSetChange();

    }

    /**
     * Safe to call before onCreateView, since the adapter is only touched once it exists.
     */
    public void notifyDataSetChange() {
        DebugLog.i("app.log.sticker", "  data set change ============  ");
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the ring of a visible cell in place, on the calling thread; onComplete and onError
     * post to the UI thread instead. Items that are not in this page's list are ignored.
     */
    public void updateProgress(final XlpsActionItem item) {
        int index = mStickerInfos.indexOf(item);
        if (index != -1) {
            int firstItem = mGridLayoutManager.findFirstVisibleItemPosition();
            int updateItem = index - firstItem;
            if (updateItem >= 0) {
                View child = mRecyclerView.getChildAt(updateItem);
                if (child != null && mRecyclerView.getChildViewHolder(child) != null) {
                    RecyclerViewHolder viewHolder = (RecyclerViewHolder) mRecyclerView.getChildViewHolder(child);
                    viewHolder.mProgressBar.setProgress(item.getDownloadProgress());
                }
            }

        }
    }

    /**
     * Only hides the progress ring of the visible cell. The rest of the cell's state comes from
     * the next rebind.
     */
    public void onComplete(final XlpsActionItem item) {
        final int index = mStickerInfos.indexOf(item);
        if (index != -1) {
            Activity activity = getActivity();
            if (activity != null) {
                // The UI work is posted to the UI thread; when the fragment has no activity,
                // nothing is done.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int firstItemPosition = mGridLayoutManager.findFirstVisibleItemPosition();
                        int completeItem = index - firstItemPosition;
                        if (completeItem >= 0) {
                            View child = mRecyclerView.getChildAt(completeItem);
                            if (child != null && mRecyclerView.getChildViewHolder(child) != null) {
                                final RecyclerViewHolder holder = (RecyclerViewHolder) mRecyclerView
                                        .getChildViewHolder(child);
                                holder.mProgressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Puts the visible cell back to its downloadable look, then shows a toast about the likely
     * cause.
     */
    public void onError(final XlpsActionItem item) {
        final int index = mStickerInfos.indexOf(item);
        Activity activity = getActivity();
        if (index != -1 && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int firstItemPosition = mGridLayoutManager.findFirstVisibleItemPosition();
                    int updateItem = index - firstItemPosition;
                    if (updateItem >= 0) {
                        View child = mRecyclerView.getChildAt(updateItem);
                        if (child != null && mRecyclerView.getChildViewHolder(child) != null) {
                            final RecyclerViewHolder holder = (RecyclerViewHolder) mRecyclerView
                                    .getChildViewHolder(child);
                            holder.mProgressBar.setVisibility(View.GONE);
                            holder.mDownloadTip.setVisibility(View.VISIBLE);
                        }
                    }
                    // If enough space remains, the failure is reported as a network problem;
                    // otherwise as low storage.
                    if (FileUtil.hasRemainSize4M(1)) {
                        ToastManager.showNoNetworkToast(getContext());
                    } else {
                        ToastManager.showToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE,
                                "存储空间不足");
                    }

                }
            });
        }
    }

    public void setStickerChangeListner(StickerInfoChangeListener l) {
        mListener = l;
    }

    /**
     * Rebinds the page only while the manager reports no action selected.
     */
    public void onPageSelected() {

        if (!XlpsActionManager.getInstance().isActionSelected()) {
            notifyDataSetChange();
        }
    }

    /**
     * Updates the highlight of the new and old cells directly, then rebinds the whole page.
     */
    public void onStickerChanged(XlpsActionItem newActionItem, XlpsActionItem lastActionItem) {
        if (newActionItem.isEmpty() && mRecyclerView != null) {
        }
        // When there was no earlier sticker or it was the placeholder, the first attached child is
        // deselected. That child is the placeholder only when page 0 is scrolled to the top.
        if ((lastActionItem == null || lastActionItem.isEmpty()) && mRecyclerView != null) {
            View child = mRecyclerView.getChildAt(0);
            if (child != null) {
                RecyclerViewHolder viewHolder = (RecyclerViewHolder) mRecyclerView.getChildViewHolder(child);
                viewHolder.mContainer.setSelected(false);
            }
        }
        // An index of -1 means the item belongs to another page, and that cell is skipped.
        int lastIndex = mStickerInfos.indexOf(lastActionItem);
        int newIndex = mStickerInfos.indexOf(newActionItem);

        if (newIndex != -1) {
            int firstPos = mGridLayoutManager.findFirstVisibleItemPosition();
            int trueNewPos = newIndex - firstPos;
            if (trueNewPos >= 0) {
                View child = mRecyclerView.getChildAt(trueNewPos);
                if (child != null && mRecyclerView.getChildViewHolder(child) != null) {
                    RecyclerViewHolder viewHolder = (RecyclerViewHolder) mRecyclerView.getChildViewHolder(child);
                    // The placeholder is never shown as selected.
                    if (!newActionItem.isEmpty()) {
                        viewHolder.mContainer.setSelected(true);
                    } else {
                        viewHolder.mContainer.setSelected(false);
                    }
                    // A newly chosen item that still needs downloading shows the progress ring at
                    // once.
                    if (newActionItem.shouldDownload()) {
                        viewHolder.mDownloadTip.setVisibility(View.GONE);
                        viewHolder.mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (lastIndex != -1) {
            int firstPos = mGridLayoutManager.findFirstVisibleItemPosition();
            int trueLastPos = lastIndex - firstPos;
            if (trueLastPos >= 0) {
                View child = mRecyclerView.getChildAt(trueLastPos);
                if (child != null && mRecyclerView.getChildViewHolder(child) != null) {
                    RecyclerViewHolder viewHolder = (RecyclerViewHolder) mRecyclerView.getChildViewHolder(child);
                    viewHolder.mContainer.setSelected(false);
                }
            }
        }

        // The full rebind afterwards redraws every cell from the items' own selected and download
        // flags.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        XlpsActionItem currentActionItem = XlpsActionManager.getInstance().getCurrentActionItem();
        // When a real sticker is current, page 0 clears the selection flag of item 0. On page 0,
        // item 0 is the DIY placeholder.
        if (mPageIndex == 0 && currentActionItem != null && (!currentActionItem.isEmpty()) && (mStickerInfos != null)
                && !mStickerInfos.isEmpty()) {
            mStickerInfos.get(0).setSelected(false);
        }
        // Rebinds so the item flags, including a selection made on another page, are shown.
        notifyDataSetChange();
        // Allows the guide again after a pause; the next bind of position 0 may show it.
        mNeedShowDiyGuide = true;
        DebugLog.i("app.log.sticker", "  sticker resume ============  ");

    }

    /**
     * Views of one grid cell. The container carries the tag, click listener and selected state;
     * the other views are toggled per item type.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private View mContainer;
        private ImageView mDownloadTip;
        private ImageView iv_sticker;
        private ImageView iv_diy;
        private ImageView mHot;
        private RoundProgressBar mProgressBar;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.xlps_action_layout);
            iv_sticker = (ImageView) itemView.findViewById(R.id.xlps_iv_sticker);
            mHot = (ImageView) itemView.findViewById(R.id.xlps_iv_hot_new);
            mDownloadTip = (ImageView) itemView.findViewById(R.id.xlps_iv_download_tip);
            mProgressBar = (RoundProgressBar) itemView.findViewById(R.id.xlps_action_download_progress);
            iv_diy = (ImageView) itemView.findViewById(R.id.xlps_iv_diy);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup is dismissed on pause, so it does not outlive the visible page.
        if (mDiyGuidePopupWindow != null && mDiyGuidePopupWindow.isShowing()) {
            mDiyGuidePopupWindow.dismiss();
        }
        mNeedShowDiyGuide = false;
    }

    /**
     * Binds mStickerInfos by position; it uses a single view type for both the placeholder and
     * real stickers.
     */
    class RecyclerAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return mStickerInfos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            XlpsActionItem itemInfo = mStickerInfos.get(position);
            ImageView imageView = ((RecyclerViewHolder) holder).iv_sticker;
            RecyclerViewHolder vh = ((RecyclerViewHolder) holder);

            // The placeholder shows only the DIY icon, with the sticker image, badge, tip and
            // progress all hidden.
            if (itemInfo.isEmpty()) {
                imageView.setVisibility(View.GONE);
                ((RecyclerViewHolder) holder).iv_diy.setVisibility(View.VISIBLE);
                vh.mDownloadTip.setVisibility(View.GONE);
                vh.mProgressBar.setVisibility(View.GONE);
                vh.mHot.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                ((RecyclerViewHolder) holder).iv_diy.setVisibility(View.GONE);

                ImageLoader.loadImage(getContext(), itemInfo.getImageUrl(), imageView, R.drawable.xlps_action_placeholder);
                // Only one badge is shown: hot takes priority over new, and the badge is hidden
                // when neither applies.
                vh.mHot.setVisibility(View.VISIBLE);
                if (itemInfo.isHot()) {
                    vh.mHot.setImageResource(R.drawable.xlps_action_hot);
                } else if (itemInfo.isNew()) {
                    vh.mHot.setImageResource(R.drawable.xlps_action_new);
                } else {
                    vh.mHot.setVisibility(View.GONE);
                }
                // While downloading, the cell shows the ring; otherwise it shows the download tip
                // only for items that still need downloading.
                if (itemInfo.isDownloading()) {
                    vh.mDownloadTip.setVisibility(View.GONE);
                    vh.mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    vh.mProgressBar.setVisibility(View.GONE);
                    if (itemInfo.shouldDownload()) {
                        vh.mDownloadTip.setVisibility(View.VISIBLE);
                    } else {
                        vh.mDownloadTip.setVisibility(View.GONE);
                    }
                }
            }

            // The container is highlighted only for a selected, non-empty item.
            if (itemInfo.isSelected() && (!itemInfo.isEmpty())) {
                vh.mContainer.setSelected(true);
            } else {
                vh.mContainer.setSelected(false);
            }

            ((RecyclerViewHolder) holder).mContainer.setTag(position);
            ((RecyclerViewHolder) holder).mContainer.setOnClickListener(mOnClickListener);

            // Every bind of position 0 asks for the guide; showDiyGuide's own checks keep it to a
            // single showing.
            if (position == 0) {
                showDiyGuide(holder);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item view is inflated with no parent, so the root layout params in the item
            // layout are not applied.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xlps_recycler_item, null);
            return new RecyclerViewHolder(itemView);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Clears the sticker image view's tag when the row is recycled.
            super.onViewRecycled(holder);

            ((RecyclerViewHolder) holder).iv_sticker.setTag(null);
        }
    }

}
