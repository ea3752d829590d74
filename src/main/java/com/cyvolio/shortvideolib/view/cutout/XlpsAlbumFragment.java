/*
 * Shows the device's images in a four-column grid and passes a picked photo to the listener set
 * before the view is created. onCreateView runs initData, which sizes cells and starts a
 * MediaStore scan through CustomThreadPool, then initUI, which builds the grid around the shared
 * mPhotos list. Scan results are applied on the UI thread: photos under the recorder folder are
 * dropped, the rest sorted newest first, and the grid, empty or failure view shown. After the
 * first load, onResume prunes photos whose files are gone instead of scanning again.
 */
package com.cyvolio.shortvideolib.view.cutout;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.log.AppLogger;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.ScreenUtils;
import com.cyvolio.shortvideolib.view.XLLoadIngView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XlpsAlbumFragment extends Fragment {

    private View mRootView;
    private XLLoadIngView mLoadingView;
    private RecyclerView mRecyclerView;
    private int mScreenWidth;
    /**
     * One list instance shared with the adapter; it is filled and pruned in place and never
     * replaced.
     */
    private List<XlpsPhoto> mPhotos;
    private XlpsAlbumAdapter mAdatper;
    private ImageView mBackIcon;
    private RelativeLayout mEmptyView;
    private RelativeLayout mLoadFailView;

    private static final float ITEM_INTERVAL = 1;
    private OnItemChooseListener mOnChooseListener;
    private int mUnitItemWidth;
    private static final int ROW_NUM = 4;

    /**
     * Set once a scan result is applied and never cleared; it blocks rescans on later view
     * creation and switches onResume from loading to pruning.
     */
    private boolean mIsLoadCompleted = false;

    // Keeps only photos that are not inside the recorder's own output folder
    private void filterPhotos(List<XlpsPhoto> photos) {
        // A null or empty result returns before clearing, so the list keeps its earlier contents,
        // empty on a first load, which leads to the empty view.
        if (photos == null || photos.isEmpty()) {
            return;
        }
        mPhotos.clear();
        for (XlpsPhoto p : photos) {
            // Any path starting with the recorder output path is excluded, including files in its
            // subfolders.
            if (!p.getPath().startsWith(SdkConfig.getRecorderPath())) {
                mPhotos.add(p);
            }
        }
    }

    private View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    private void init() {
        initData();
        initUI();
    }

    private void initData() {
        mScreenWidth = ScreenUtils.getScreenWidth();
        // Kept across view re-creation so a completed load survives while the fragment instance
        // lives.
        if (mPhotos == null) {
            mPhotos = new ArrayList<>();
        }
        // Three ITEM_INTERVAL dp gaps between four columns come off the screen width first; if one
        // dp is 3px on a 1080px screen, (1080 - 9) / 4 gives 267 after integer division.
        mUnitItemWidth = (mScreenWidth - 3 * ScreenUtils.dpToPx(ITEM_INTERVAL)) / ROW_NUM;
        // Started before initUI builds the views; results touch the views only inside
        // runOnUiThread posts.
        loadAlbum();
    }

    private void initUI() {
        mRecyclerView = (RecyclerView) findViewById(R.id.xlps_album_recyclerview);
        mLoadingView = (XLLoadIngView) findViewById(R.id.xlps_album_loadingview);
        mBackIcon = (ImageView) findViewById(R.id.xlps_album_back);
        mLoadFailView = (RelativeLayout) findViewById(R.id.xlps_fail_load_album);
        mEmptyView = (RelativeLayout) findViewById(R.id.xlps_empty_album);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), ROW_NUM);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdatper = new XlpsAlbumAdapter(getActivity(), mPhotos);
        mRecyclerView.setAdapter(mAdatper);
        // Holders read this width when they are created, so it must be set before the grid's first
        // layout.
        mAdatper.setItemWidth(mUnitItemWidth);
        mAdatper.setChooseListener(mOnChooseListener);

        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private void loadAlbum() {

        // A failed scan leaves the flag false, so the next view creation scans again.
        if(!mIsLoadCompleted) {
            CustomThreadPool.asyncWork(new Runnable() {
                @Override
                public void run() {
                    XlpsAlbumScanner scanner = new XlpsAlbumScanner();
                    scanner.scanAlbum(getActivity(), new XlpsAlbumScanner.AlbumScanListener() {
                        @Override
                        public void onCompleted(final List<XlpsPhoto> photos) {
                            // A null activity means the fragment is not attached; the result is
                            // then dropped.
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the UI thread, so mPhotos and the adapter are
                                        // only changed there.
                                        filterPhotos(photos);
                                        sortPhotosByTime();
                                        onLoadDataCompleted();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onScannerFailed() {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoadFailView();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

    }

    private void onLoadDataCompleted() {
        // An empty list shows the empty view; either way loading is hidden and the load marked
        // done.
        if (mPhotos == null || mPhotos.isEmpty()) {
            showEmptyView();
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdatper.notifyDataSetChanged();
            mEmptyView.setVisibility(View.GONE);
            mLoadFailView.setVisibility(View.GONE);
        }
        mLoadingView.setVisibility(View.GONE);
        mIsLoadCompleted = true;
    }

    /**
     * Copies, clears and re-adds only entries whose files still exist, pruning the adapter's list
     * in place; five photos with two deleted leave three.
     */
    private void removeDeletedPhotos() {
        if(mPhotos != null && !mPhotos.isEmpty()) {
            List<XlpsPhoto> tmps = new ArrayList<>();
            tmps.addAll(mPhotos);
            mPhotos.clear();
            int size = tmps.size();
            AppLogger.log("xlps_album", "pre delete size=" + tmps.size());
            for(int i = 0 ; i < size; i++) {
                XlpsPhoto p = tmps.get(i);
                boolean isExisted = FileUtil.isFileExisted(p.getPath());
                if(isExisted) {
                    mPhotos.add(p);
                }
            }
            AppLogger.log("xlps_album", "after delete size=" + mPhotos.size());
        }
    }

    private void showEmptyView() {
        mRecyclerView.setVisibility(View.GONE);
        mLoadFailView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void showLoadFailView() {
        mLoadFailView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    // Newest photos first
    private void sortPhotosByTime() {
        if (mPhotos != null && !mPhotos.isEmpty()) {
            // Descending by create time: compare(5, 9) returns 1, putting 9 first; equal times
            // return 0 and Collections.sort keeps their scan order.
            Comparator<XlpsPhoto> comparator = new Comparator<XlpsPhoto>() {
                @Override
                public int compare(XlpsPhoto lhs, XlpsPhoto rhs) {
                    return rhs.getCreateTime() > lhs.getCreateTime() ? 1
                            : (rhs.getCreateTime() < lhs.getCreateTime() ? -1 : 0);
                }
            };
            Collections.sort(mPhotos, comparator);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.xlps_album_fragment, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.log("xlps_album", "resume=");
        // Before the first result the grid hides behind the loading animation; afterwards the list
        // is pruned and redrawn without rescanning.
        if(!mIsLoadCompleted) {
            mLoadingView.startLoading();
            mRecyclerView.setVisibility(View.INVISIBLE);
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            removeDeletedPhotos();
            mRecyclerView.setVisibility(View.VISIBLE);
            Log.i("xlps_photo", "size=" + mPhotos.size());
            mAdatper.notifyDataSetChanged();
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.stopLoading();
        }
    }

    /**
     * Must be called before the view is created, because initUI hands the listener to the adapter
     * only once.
     */
    public void setOnChooseListenr(OnItemChooseListener chooseListenr) {
        mOnChooseListener = chooseListenr;
    }
}
