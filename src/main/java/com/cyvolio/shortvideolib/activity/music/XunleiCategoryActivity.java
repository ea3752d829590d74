/*
 * Shows the hot-music list under a header fragment that loads the music categories, and lets the
 * user pick a track to record with. The header's callbacks record whether categories failed or
 * came back empty, then start the hot-list request, whose callbacks record the same for the hot
 * list. The error or empty view appears only when both sides agree and the adapter has no rows.
 * Pull-to-refresh resets the paging cursor and reloads the header first. A publish listener closes
 * the screen once a video is published or saved as a draft.
 */
package com.cyvolio.shortvideolib.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.XunleiPublishFinisher;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicNetManager;
import com.cyvolio.shortvideolib.activity.music.data.MusicVo;
import com.cyvolio.shortvideolib.activity.music.data.ResultCallback;
import com.cyvolio.shortvideolib.activity.music.views.AlexListView;
import com.cyvolio.shortvideolib.utils.NetworkUtils;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.shortvideolib.view.XLEmptyView;

import java.util.List;

public class XunleiCategoryActivity extends BaseMusicActivity {
    private static final String TAG = XunleiCategoryActivity.class.getSimpleName();
    /**
     * Extra entry with viewType 4 that setData pins at index 0 of the first page of the list.
     */
    private MusicInfo hotMusicIfo;
    private MusicHeaderFragment musicHeaderFragment;
    /**
     * Category id used both for the hot-list network request and for its cache entry.
     */
    private static final int HOT_CATEGORY_ID = 1;

    private MusicInfo mNewHotMusciInfo;
    private MusicInfo mHotCacheMusicInfo;

    /**
     * The four flags below pair up: setError needs both error flags set and setEmpty needs both
     * empty flags set before either changes the view.
     */
    private boolean mHotMusicError;
    private boolean mCategoryError;
    private boolean mHotMusicEmpty;
    private boolean mCategoryEmpty;


    /**
     * Sets up the visible controls and starts the loading view, but fetches nothing itself. Data
     * arrives when the header fragment reports back through the callback in getHeaderView.
     */
    private void intit() {
        closeImg.setVisibility(View.VISIBLE);
        titleTex.setVisibility(View.VISIBLE);
        if (mFrom == BaseMusicActivity.From.SETTING) {
            startCameraLin.setVisibility(View.VISIBLE);
        } else {
            startCameraLin.setVisibility(View.GONE);
        }
        showLoadingView(true);
        hotMusicIfo = new MusicInfo();
        hotMusicIfo.viewType = 4;

        mListView.setonRefreshListener(new AlexListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a connection the spinner is stopped at once, because no callback will
                // arrive to stop it.
                if (!NetworkUtils.hasInternet(getContext())) {
                    ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "无网络连接");
                    mListView.onRefreshComplete();
                } else {
                    if (musicHeaderFragment != null) {
                        musicHeaderFragment.refreshData();
                    }
                    // Resetting mIsFirst and startOrderId makes the next setData clear the adapter
                    // and page again from the start. The hot list is reloaded from the header
                    // callback, which always calls loadNetWorkData.
                    mIsFirst = true;
                    startOrderId = 0;
                }

            }
        });
    }

    /**
     * True only when both infos exist and their versions differ. For example, a cached version of
     * 3 against a new version of 4 returns true, and a null on either side returns false.
     */
    private boolean isNeedRefresh() {
        if (mHotCacheMusicInfo != null && mNewHotMusciInfo != null) {
            if (mHotCacheMusicInfo.version != mNewHotMusciInfo.version) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used by XunleiMusicActivity as its request code and also as its result code.
     * onActivityResult here checks only the request code, so any returned intent carrying
     * "music_info" starts recording.
     */
    public static final int REQUESST_CODE_MUSIC = 10000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESST_CODE_MUSIC && data != null) {
            MusicInfo musicInfo = (MusicInfo) data.getSerializableExtra("music_info");
            startRecord(musicInfo);
        }
    }

    public static void startSelf(Context context) {
        // Passes a null From. intit then hides the start-camera row, and getHeaderView hands a
        // null From to the fragment.
        XunleiCategoryActivity.startSelf(context, null);
    }

    public static void startSelf(Context context, From from) {
        Intent intent = new Intent(context, XunleiCategoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("from", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void tryRefreshHotMusic() {
        if (isNeedRefresh()) {
            loadNetWorkData();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intit();
        registerPublishedFinish();
    }

    private XunleiPublishFinisher.PublishedListener mPublishedListener;

    /**
     * Either outcome, published or saved as a draft, clears the SDK's extra params and closes the
     * screen. The listener is unregistered in onDestroy.
     */
    private void registerPublishedFinish() {
        mPublishedListener = new XunleiPublishFinisher.PublishedListener() {
            @Override
            public void onPublished() {
                XunleiShortVideoSdkImpl.getInstance().resetExtasParams();
                finish();
            }

            @Override
            public void onSaveDraft(boolean saveDraft) {
                XunleiShortVideoSdkImpl.getInstance().resetExtasParams();
                finish();
            }
        };
        XunleiPublishFinisher.getInstance().registerPublishedListener(mPublishedListener);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the ones triggered by the publish listener, exits with the
        // slide-down animation.
        overridePendingTransition(0, R.anim.xlps_slide_down);
    }

    @Override
    protected View getHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.xlps_activity_music_header_layout, null);
        // Maps between the two From enums by constant name, so valueOf throws if a name here has
        // no match in XunLeiBaseMusicFragment.From.
        musicHeaderFragment = MusicHeaderFragment.getInstance(mFrom == null ? null : XunLeiBaseMusicFragment.From.valueOf(mFrom.name()));
        musicHeaderFragment.setmCallBackActivity(new MusicHeaderFragment.CallBackActivity() {
            @Override
            public void loadCategorySuccess(MusicInfo cacheMusicInfo, MusicInfo newHotMusciInfo, List<MusicInfo> categoryMusic, List<MusicInfo> hotMusic) {
                mCategoryError = false;
                // Counts as empty only when both the category list and the hot list are null or
                // empty.
                if ((categoryMusic == null || categoryMusic.size() == 0) && (hotMusic == null || hotMusic.size() == 0)) {
                    mCategoryEmpty = true;
                } else {
                    mCategoryEmpty = false;
                }
                mHotCacheMusicInfo = cacheMusicInfo;
                mNewHotMusciInfo = newHotMusciInfo;
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                // loadNetWorkData runs unconditionally after this, so every header load, including
                // one from pull-to-refresh, re-requests the hot list from the current
                // startOrderId.
                tryRefreshHotMusic();
                setEmpty();
                loadNetWorkData();
            }

            @Override
            public void loadCategoryError(List<MusicInfo> data) {
                // The error flag is set only when no fallback data came with the failure, so a
                // failed load that still has data never shows the error view.
                if (data == null || data.size() == 0) {
                    mCategoryError = true;
                }
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                tryRefreshHotMusic();
                setError();
                loadNetWorkData();
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.fra_music_header, musicHeaderFragment).commit();

        return headerView;
    }


    /**
     * Requests 20 hot items starting after startOrderId and switches to the UI thread before
     * touching views. An empty or failed result falls back to the cache only when the adapter has
     * no rows yet. The last loadCache argument tells it whether the fallback follows an error.
     */
    @Override
    protected void loadNetWorkData() {
        MusicNetManager.getInstance().getMusicByCategoryId(new ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, response);
                        mHotMusicError = false;
                        mListView.onRefreshComplete();
                        // Parsed with list type 2 and no category name, unlike
                        // XunleiMusicActivity, which passes its category name.
                        MusicVo vo = MusicVo.stringToMusicVo(response, 2, null);
                        if (vo.musicInfos != null && vo.musicInfos.size() > 0) {
                            showLoadingView(false);
                            List<MusicInfo> musicInfos = vo.musicInfos;
                            setData(musicInfos, false, vo.hasMore);
                            setCacheData(vo.hasMore, HOT_CATEGORY_ID);
                        } else {
                            if (mMusicAdapter != null && mMusicAdapter.getDatas() != null && mMusicAdapter.getDatas().size() != 0) {
                                showLoadingView(false);
                            } else {
                                loadCache(HOT_CATEGORY_ID, 2, false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A status of 1 records a failed load, and the footer is removed so no
                        // "loading more" row stays visible.
                        mLoadCommentStatus = 1;
                        removeBottomView();
                        mListView.onRefreshComplete();
                        mHotMusicError = true;
                        if (mMusicAdapter != null && mMusicAdapter.getDatas() != null && mMusicAdapter.getDatas().size() != 0) {
                            showLoadingView(false);
                        } else {
                            loadCache(HOT_CATEGORY_ID, 2, true);
                        }
                    }
                });
            }
        }, HOT_CATEGORY_ID, startOrderId, 20);
    }


    @Override
    protected void loadNextPageData() {
        super.loadNextPageData();
        // Clearing mIsFirst makes setData append the next page instead of replacing the list.
        mIsFirst = false;
        Log.d(TAG, "loadNextPageData---------------------------------=" + "HOT_CATEGORY_ID=" + HOT_CATEGORY_ID + ",PAGESIZE=" + 20 + ",startOrderId=" + startOrderId);
        loadNetWorkData();
    }

    @Override
    protected void notifyDataSetChanged() {
        if (mMusicAdapter != null) {
            mMusicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XunleiShortVideoSdkImpl.getInstance().resetExtasParams();
        XunleiPublishFinisher.getInstance().unRegisterPublishedListener(mPublishedListener);
    }

    @Override
    protected void setData(List<MusicInfo> list, boolean isRefresh, boolean hasMore) {
        // Status 2 and setIsMore(false) put paging in a settled state. Paging is re-enabled only
        // after the new rows are added.
        mLoadCommentStatus = 2;
        Log.d(TAG, "setData hasMore=" + hasMore);
        setIsMore(false);
        removeBottomView();
        if (list != null && list.size() > 0) {
            mHotMusicEmpty = false;
            if (mIsFirst) {
                mMusicAdapter.clear();
                // Removing before inserting keeps only one pinned entry, even when the hot-music
                // entry is already in the list.
                if (!isRefresh) {
                    // keep the hot-music entry at the top of the first page
                    list.remove(hotMusicIfo);
                    list.add(0, hotMusicIfo);
                }
                mMusicAdapter.addItem(list);
            } else {
                mMusicAdapter.addItem(list);
            }
            // The end-of-list footer is shown once the server reports no further pages.
            if (!hasMore) {
                addFooterView();
            }
            setIsMore(hasMore);
            // The last row's orderId becomes the cursor for the next request. For example, a page
            // ending at orderId 57 makes the next call request items after 57.
            MusicInfo info = list.get(list.size() - 1);
            startOrderId = info.orderId;
            Log.d(TAG, "setData startOrderId=" + startOrderId);
        } else {
            // An empty page counts as an empty hot list only on the first page. Later empty pages
            // leave the flag unchanged.
            if (mIsFirst) {
                mHotMusicEmpty = true;
            }
        }
        if (isRefresh) {
            tryRefreshHotMusic();
        }
    }

    protected void setError() {
        // For example, if only the category load failed, this returns and the hot list stays
        // visible. The error view needs both failures and an empty adapter.
        if (!mCategoryError || !mHotMusicError) {
            return;
        }
        if (mMusicAdapter == null || mMusicAdapter.getDatas() == null || mMusicAdapter.getDatas().size() == 0) {
            mEmptyView.switchViewType(XLEmptyView.ViewType.ERROR);
        }
    }

    protected void setEmpty() {
        // Shows the empty view only when the categories and the hot list were both empty and the
        // adapter still has no rows.
        if (!mCategoryEmpty || !mHotMusicEmpty) {
            return;
        }
        if (mMusicAdapter.getDatas() == null || mMusicAdapter.getDatas().size() == 0) {
            showEmptyView();
        }
    }
}
