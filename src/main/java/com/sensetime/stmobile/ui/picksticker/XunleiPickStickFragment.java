/*
 * Shows sticker pages in a swipeable pager with a circle indicator, or an empty image when
 * XlpsActionManager reports no action. The page count is read from the manager, and page fragments
 * are created in order and kept in mPageFragmentList. The list is only ever appended to, so a
 * page's position in the list equals its page index. Download progress goes only to the current
 * page, while completion and errors go to every created page.
 */
package com.sensetime.stmobile.ui.picksticker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sensetime.stmobile.action.XlpsActionDownloadListener;
import com.sensetime.stmobile.action.XlpsActionItem;
import com.sensetime.stmobile.action.XlpsActionManager;
import com.cyvolio.shortvideolib.R;

import java.util.ArrayList;
import java.util.List;

public class XunleiPickStickFragment extends Fragment implements XlpsActionDownloadListener {

    private View mRootView;
    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;
    private XunleiCircleIndicator mCircleIndicator;

    /**
     * getItem returns the entry at position if one exists; otherwise it creates the pages up to
     * position and appends them.
     */
    private List<XunleiStickerPageFragment> mPageFragmentList = new ArrayList<>();

    private ImageView mEmptyView;

    private StickerInfoChangeListener mStickerInfoChangeListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.xlps_fragment_picksticker, container, false);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.xlps_sticker_viewpager);
        mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);

        mCircleIndicator = (XunleiCircleIndicator) mRootView.findViewById(R.id.xlps_circle_indicator);
        mCircleIndicator.setViewPager(mViewPager);

        mEmptyView = (ImageView) mRootView.findViewById(R.id.xlps_empty_action);


        // With no action, the pager and indicator are hidden and the empty image is shown;
        // otherwise only the empty image is hidden.
        if (!XlpsActionManager.getInstance().haveAction()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mCircleIndicator.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only a page that has already been created is told that it was selected; other
                // positions are ignored.
                if (position < mPageFragmentList.size())
                    mPageFragmentList.get(position).onPageSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return mRootView;
    }


    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            // The count is read from the manager on every call rather than stored here.
            return XlpsActionManager.getInstance().getStickerPageCount();
        }

        @Override
        public Fragment getItem(int position) {
            XunleiStickerPageFragment pageFragment;
            // Example: with an empty list and position 2, pages 0, 1 and 2 are created, each with
            // its own list position as ARG_PAGEINDEX, and entry 2 is returned.
            while (position >= mPageFragmentList.size()) {
                pageFragment = new XunleiStickerPageFragment();

                Bundle bundle = new Bundle();
                bundle.putInt(XunleiStickerPageFragment.ARG_PAGEINDEX, mPageFragmentList.size());

                pageFragment.setArguments(bundle);

                // The listener is copied at creation, so it must be set before the pager first
                // asks for pages.
                pageFragment.setStickerChangeListner(mStickerInfoChangeListener);
                mPageFragmentList.add(pageFragment);
            }
            pageFragment = mPageFragmentList.get(position);

            return pageFragment;
        }
    }

    public void onStickerChanged(XlpsActionItem currentActionItem, XlpsActionItem lastActionItem) {
        for (XunleiStickerPageFragment pageFragment : mPageFragmentList) {
            // Pages created ahead by getItem have no view yet; they bind the selection when shown.
            if (pageFragment.getView() != null)
                pageFragment.onStickerChanged(currentActionItem, lastActionItem);
        }
    }

    public void setStickerChangeListener(StickerInfoChangeListener stickerInfoChangeListener) {
        mStickerInfoChangeListener = stickerInfoChangeListener;
    }

    public void setCurrentFragment(int index) {
        mViewPager.setCurrentItem(index);

        // Only a page already in mPageFragmentList is refreshed; a page not created yet gets its
        // data when the pager creates it.
        if (index < mPageFragmentList.size())
            mPageFragmentList.get(index).notifyDataSetChange();
    }

    @Override
    public void onProgress(XlpsActionItem xlpsActionItem, long count, long total) {
        int currentPageIndex = mViewPager.getCurrentItem();
        // This guard skips progress for a page that has not been created yet; mViewPager itself
        // must already exist.
        if (currentPageIndex >= mPageFragmentList.size())
            return;
        XunleiStickerPageFragment pageFragment = mPageFragmentList.get(currentPageIndex);
        pageFragment.updateProgress(xlpsActionItem);
    }

    @Override
    public void onComplete(XlpsActionItem xlpsActionItem) {
        // Unlike onStickerChanged, this does not check for a view, so pages created ahead of time
        // are told as well.
        for (XunleiStickerPageFragment fragment : mPageFragmentList) {
            fragment.onComplete(xlpsActionItem);
        }
    }

    @Override
    public void onError(XlpsActionItem xlpsActionItem, Exception e) {
        // Only the item is passed on; the exception is dropped here.
        for (XunleiStickerPageFragment fragment : mPageFragmentList) {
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
