/*
 * Shows a horizontal row of round category icons above a pager that holds one page fragment per
 * category, and passes sticker selection and download events on to those pages. initData fills
 * mActionCategoryItems with the categories from XlpsActionManager that the manager judges legal,
 * and both adapters read that shared list for their counts and items. Tapping an icon calls
 * setCurrentFragment, which stores the index in mCurrSelectIndex and in the manager, moves the
 * pager and rebinds the icon row so that only the selected icon is drawn in colour with its
 * background shown. Download progress goes only to the page at the current pager index, while
 * completion, error and sticker changes go to every page still held in mPageFragmentList. A
 * separate button makes a placeholder empty item the current item.
 */
package com.sensetime.stmobile.ui.picksticker;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.common.log.AppLogger;
import com.common.widget.NoScrollViewPager;
import com.sensetime.stmobile.action.XlpsActionCategoryItem;
import com.sensetime.stmobile.action.XlpsActionCategoryVo;
import com.sensetime.stmobile.action.XlpsActionDownloadListener;
import com.sensetime.stmobile.action.XlpsActionItem;
import com.sensetime.stmobile.action.XlpsActionManager;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.hubble.data.EditPageReport;

import java.util.ArrayList;
import java.util.List;

public class XunleiNewPickStickFragment extends Fragment implements XlpsActionDownloadListener {


    private static final String TAG = XunleiNewPickStickFragment.class.getSimpleName();

    /**
     * Starting value of mCurrSelectIndex, so the first category icon is drawn as selected before
     * any tap.
     */
    private static final int DEFAULT_INDEX = 0;

    private View mRootView;
    private ViewPagerAdapter mViewPagerAdapter;
    private NoScrollViewPager mViewPager;

    /**
     * getItem appends every page fragment it creates. destroyItem removes the pages the pager drops.
     */
    private List<XunleiStickerNewPageFragment> mPageFragmentList = new ArrayList<>();

    private PickStickerCategoryAdapter mItemViewAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Both adapters count and index this list. It is null until initData runs, which is why
     * getItemCount and getCount check for null.
     */
    private List<XlpsActionCategoryItem> mActionCategoryItems;

    private ImageView mEmptyView;

    private StickerInfoChangeListener mStickerInfoChangeListener;

    private ImageView mImageNonePicker;

    /**
     * onBindViewHolder compares each position with this value to decide which icon gets colour and
     * a visible background.
     */
    private int mCurrSelectIndex = DEFAULT_INDEX;
    /**
     * Placeholder item with id "-2" and the empty flag set. It becomes the manager's current item
     * when the separate button is tapped, and in resetDiyClick.
     */
    private XlpsActionItem mEmptyActionItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.xlps_new_fragment_picksticker, container, false);

        // initView must run first, because initData calls notifyDataSetChanged on both adapters
        // and sets the visibility of views that initView looks up; in the other order these fields
        // would still be null.
        initView(mRootView);
        initData();

        return mRootView;
    }

    private void initData() {
        mActionCategoryItems = new ArrayList<>();

        mEmptyActionItem = new XlpsActionItem();
        mEmptyActionItem.setId("-2");
        mEmptyActionItem.setEmpty(true);


        // If there is no category object or its list is null, the list stays empty, both adapters
        // report zero and the empty image is shown. If the list exists but every item fails the
        // legality check, the empty image stays hidden and both adapters still report zero.
        XlpsActionCategoryVo xlpsActionCategoryVo = XlpsActionManager.getInstance().getXlpsActionCategoryVo();
        if (xlpsActionCategoryVo != null && xlpsActionCategoryVo.xlpsActionCategoryItems != null) {
            for (XlpsActionCategoryItem categoryItem : xlpsActionCategoryVo.xlpsActionCategoryItems) {
                if (XlpsActionManager.getInstance().isLegalXlpsActionCategoryItem(categoryItem)) {
                    mActionCategoryItems.add(categoryItem);
                }
            }

            // The adapters were attached in initView while the list was empty, so they must be
            // told that the data changed.
            mItemViewAdapter.notifyDataSetChanged();
            mViewPagerAdapter.notifyDataSetChanged();

            // This bypasses setCurrentFragment, so the manager's last page index is not updated
            // and no category click is reported.
            mViewPager.setCurrentItem(0);

            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View rootView) {
        mViewPager = (NoScrollViewPager) rootView.findViewById(R.id.xlps_sticker_viewpager);
        // The child fragment manager makes the page fragments children of this fragment.
        mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setNoScroll(true);

        mEmptyView = (ImageView) rootView.findViewById(R.id.xlps_empty_action);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.xlps_pick_stick);

        LinearLayoutManager pickStickManager = new LinearLayoutManager(getContext());
        pickStickManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(pickStickManager);

        mItemViewAdapter = new PickStickerCategoryAdapter();
        mRecyclerView.setAdapter(mItemViewAdapter);


        mImageNonePicker = (ImageView) rootView.findViewById(R.id.xlps_img_none);
        // Clears the selected flag on the previous item and makes the placeholder the current
        // item. The listener is told only if there was no previous item or its id differs from
        // "-2". Example: if the current item has id "17", the listener gets (placeholder, item
        // 17); a second tap finds the placeholder itself as the last item and sends no change.
        mImageNonePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XlpsActionItem lastActionItem =  XlpsActionManager.getInstance().getCurrentActionItem();

                if(lastActionItem != null){
                    lastActionItem.setSelected(false);
                }
                XlpsActionManager.getInstance().setCurrentActionItem(mEmptyActionItem);

                if(lastActionItem == null || !lastActionItem.getId().equals(mEmptyActionItem.getId())){
                    if (mStickerInfoChangeListener != null) {
                        mStickerInfoChangeListener.onStickerInfoChange(mEmptyActionItem, lastActionItem);
                    }
                }

                // The click is reported on every tap, even when the selection did not change.
                EditPageReport.reportEditMovingTypeClick("\u65e0");
            }
        });
    }

    private class PickStickerCategoryAdapter extends RecyclerView.Adapter<PickStickerCategoryHolder> {

        @Override
        public PickStickerCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.xlps_action_category_item, parent, false);

            return new PickStickerCategoryHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final PickStickerCategoryHolder holder, final int position) {
            final XlpsActionCategoryItem xlpsActionCategoryItem = mActionCategoryItems.get(position);


            // Shows the default category drawable while the icon loads and applies
            // CircleBitmapTransformation to the loaded image.
            Glide.with(getContext()).load(xlpsActionCategoryItem.icon)
                    .placeholder(R.drawable.xlps_action_category_default_icon)
                    .transform(new BitmapTransformation[]{new CircleBitmapTransformation(getContext())})
                    .into(holder.mIcon);

            // The listener captures the position from this bind. setCurrentFragment rebinds the
            // whole row, and that rebind redraws every icon's colour and background from
            // mCurrSelectIndex.
            holder.mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentFragment(position);
                    setImageViewColorFilter(holder.mIcon, true);
                }
            });

            // The selection state comes only from mCurrSelectIndex, so a recycled holder is always
            // reset one way or the other.
            if (mCurrSelectIndex == position) {
                setImageViewColorFilter(holder.mIcon, true);

                holder.mIconBg.setVisibility(View.VISIBLE);
            } else {
                setImageViewColorFilter(holder.mIcon, false);

                holder.mIconBg.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return mActionCategoryItems == null ? 0 : mActionCategoryItems.size();
        }
    }

    // Unselected icons are shown desaturated (grey), selected ones in full colour.
    private void setImageViewColorFilter(ImageView imageView, boolean isSelected) {
        // A null view is ignored. A saturation of 0 maps each pixel to grey, and a null filter
        // removes any tint; invalidate makes the view redraw at once.
        if (imageView != null) {
            AppLogger.log(TAG, "setImageViewColorFilter isSelected=" + isSelected);
            if (!isSelected) {
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                imageView.setColorFilter(new ColorMatrixColorFilter(cm));
            } else {
                imageView.setColorFilter(null);
            }
            imageView.invalidate();
        }
    }

    class PickStickerCategoryHolder extends RecyclerView.ViewHolder {

        public ImageView mIcon;
        public ImageView mIconBg;

        public PickStickerCategoryHolder(View itemView) {
            super(itemView);

            mIcon = (ImageView) itemView.findViewById(R.id.xlps_action_category_item_icon);
            mIconBg = (ImageView) itemView.findViewById(R.id.xlps_action_category_item_bg);
        }
    }


    /**
     * The base adapter calls getItem when the pager needs a page and destroyItem for pages it
     * drops, so mPageFragmentList holds only pages that exist.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Last fragment the pager passed to setPrimaryItem; it is null until the pager has chosen
         * one.
         */
        private XunleiStickerNewPageFragment mCurrentView;

        public ViewPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return mActionCategoryItems == null ? 0 : mActionCategoryItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            XunleiStickerNewPageFragment pageFragment = new XunleiStickerNewPageFragment();

            Bundle bundle = new Bundle();
            // findPageFragment later finds this page by the index stored here, not by its place in
            // mPageFragmentList.
            bundle.putInt(XunleiStickerNewPageFragment.ARG_PAGEINDEX, position);
            bundle.putLong(XunleiStickerNewPageFragment.ARG_STRICKER_CATEGORY_ID, mActionCategoryItems.get(position).classifyId);

            pageFragment.setArguments(bundle);

            // The listener is copied into the page when the page is created, so later calls to
            // setStickerChangeListener do not reach pages that already exist.
            pageFragment.setStickerChangeListner(mStickerInfoChangeListener);
            mPageFragmentList.add(pageFragment);

            return pageFragment;
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentView = (XunleiStickerNewPageFragment) object;
        }

        public XunleiStickerNewPageFragment getPrimaryItem() {
            return mCurrentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing the page from the list keeps later broadcasts away from a page the pager
            // has destroyed.
            mPageFragmentList.remove(object);
        }

    }

    public void hideDiyTip(){
        // Acts only on the pager's current page and does nothing before one is set.
        XunleiStickerNewPageFragment fragment = mViewPagerAdapter.getPrimaryItem();
        if(fragment != null){
            fragment.hideDiyTip();
        }
    }

    public void showDiyTip(){
        XunleiStickerNewPageFragment fragment = mViewPagerAdapter.getPrimaryItem();
        if(fragment != null){
            fragment.showDiyTip();
        }
    }




    /**
     * Each live page is told first; resetDiyClick may then replace the manager's current item, but
     * the pages have already seen the original item.
     */
    public void onStickerChanged(XlpsActionItem currentActionItem, XlpsActionItem lastActionItem) {
        for (XunleiStickerNewPageFragment pageFragment : mPageFragmentList) {
            pageFragment.onStickerChanged(currentActionItem, lastActionItem);
        }

        resetDiyClick(currentActionItem);
    }



    private void resetDiyClick(XlpsActionItem currentActionItem){
        // A DIY item that is flagged empty is not kept as the manager's current item; the
        // placeholder takes its place.
        if(currentActionItem != null && currentActionItem.isDiy() && currentActionItem.isEmpty()){
            XlpsActionManager.getInstance().setCurrentActionItem(mEmptyActionItem);
        }
    }

    public void setStickerChangeListener(StickerInfoChangeListener stickerInfoChangeListener) {
        mStickerInfoChangeListener = stickerInfoChangeListener;
    }

    public void setCurrentFragment(int index) {
        // Does nothing before onCreateView or when there are no categories. Otherwise index must
        // lie in 0..size-1, because get(index) at the end throws for any other value.
        if (mViewPager != null && mActionCategoryItems != null && !mActionCategoryItems.isEmpty()) {
            mCurrSelectIndex = index;
            XlpsActionManager.getInstance().setLastPageIndex(mCurrSelectIndex);
            mViewPager.setCurrentItem(index);

            // The pager may not have created this page yet; in that case nothing is refreshed
            // here.
            XunleiStickerNewPageFragment fragment = findPageFragment(index);
            if (fragment != null) {
                fragment.notifyDataSetChange();
            }

            // Rebinding the whole row moves the colour and background to the new index.
            mItemViewAdapter.notifyDataSetChanged();

            EditPageReport.reportEditMovingTypeClick(mActionCategoryItems.get(index).name);
        }
    }

    /**
     * Only the page fragment whose page index equals the current pager index is updated.
     */
    @Override
    public void onProgress(XlpsActionItem xlpsActionItem, long count, long total) {
        // mViewPager is used without a null check, so progress events must not arrive before
        // onCreateView.
        int currentPageIndex = mViewPager.getCurrentItem();
        XunleiStickerNewPageFragment pageFragment = findPageFragment(currentPageIndex);
        if (pageFragment != null) {
            pageFragment.updateProgress(xlpsActionItem);
        }
    }

    /**
     * Searches from the newest entry back, so the most recently created page with that index wins.
     * Pages without the index argument read -1 and never match. Returns null when no page matches.
     */
    private XunleiStickerNewPageFragment findPageFragment(int index) {
        for (int i = mPageFragmentList.size() - 1; i >= 0; i--) {
            XunleiStickerNewPageFragment pageFragment = mPageFragmentList.get(i);
            Bundle args = pageFragment.getArguments();
            if (args != null && args.getInt(XunleiStickerNewPageFragment.ARG_PAGEINDEX, -1) == index) {
                return pageFragment;
            }
        }
        return null;
    }

    @Override
    public void onComplete(XlpsActionItem xlpsActionItem) {
        for (XunleiStickerNewPageFragment fragment : mPageFragmentList) {
            fragment.onComplete(xlpsActionItem);
        }
    }

    @Override
    public void onError(XlpsActionItem xlpsActionItem, Exception e) {
        for (XunleiStickerNewPageFragment fragment : mPageFragmentList) {
            // Only the item is passed on; the exception is dropped here.
            fragment.onError(xlpsActionItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the manager to check its data each time this fragment resumes.
        XlpsActionManager.getInstance().checkData();
    }


}
