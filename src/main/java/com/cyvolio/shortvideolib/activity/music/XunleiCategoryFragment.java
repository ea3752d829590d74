/*
 * Shows the hot-music list beneath a header of music categories and keeps the two in step.
 * onCreateView builds the base view, then shows the loading state and installs pull-to-refresh.
 * getHeaderView embeds a MusicHeaderFragment whose success and error callbacks record category
 * flags and then request the hot list. loadNetWorkData fetches hot category 1 in pages of 20 after
 * startOrderId, and setData fills the adapter and moves that cursor forward. Four flags, two per
 * request, decide whether the shared empty view switches to its empty or its error state, and each
 * switch needs both requests to agree.
 */
package com.cyvolio.shortvideolib.activity.music;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.XunleiPublishFinisher;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicNetManager;
import com.cyvolio.shortvideolib.activity.music.data.MusicVo;
import com.cyvolio.shortvideolib.activity.music.data.ResultCallback;
import com.cyvolio.shortvideolib.activity.music.views.AlexListView;
import com.cyvolio.shortvideolib.hubble.data.SelectMusicPageReport;
import com.cyvolio.shortvideolib.utils.NetworkUtils;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.shortvideolib.view.XLEmptyView;

import java.util.List;

public class XunleiCategoryFragment extends XunLeiBaseMusicFragment
{
    /**
     * Same value as the constant XunleiCategoryNewActivity checks in its onActivityResult.
     */
    public static final int REQUESST_CODE_MUSIC  = 10000;
    private static final String TAG = XunleiCategoryFragment.class.getSimpleName();
    /**
     * Sent as the category id of every hot-music request and also passed to setCacheData.
     */
    private static final int            HOT_CATEGORY_ID      = 1;
    private MusicHeaderFragment         musicHeaderFragment;
    private XunleiPublishFinisher.PublishedListener mPublishedListener;
    /**
     * Placeholder row with viewType 4 that setData puts at the top of a fresh network page; the
     * same instance is reused, so it can be found and removed before it is inserted again.
     */
    private MusicInfo                   hotMusicIfo;
    /**
     * Hot-list versions handed over by the header callback; isNeedRefresh compares them to decide
     * whether another hot fetch is due.
     */
    private MusicInfo                   mHotCacheMusicInfo;
    private MusicInfo                   mNewHotMusciInfo;
    /**
     * showErrorView reads the error pair and showEmptyView the empty pair, and each view switch
     * needs both flags of its pair set.
     */
    private boolean                     mCategoryError;// 判断分类接口是否请求错误
    private boolean                     mHotMusicError;// 判断热门接口是否请网络错误
    private boolean                     mCategoryEmpty;// 判断所有分类接口是否请求成功但是没数据
    private boolean                     mHotMusicEmpty;// 判断热门接口是否请求成功但是没数据


    /**
     * Stores the entry source in the arguments under "from"; getHeaderView later forwards mFrom to
     * the header under the same key.
     */
    public static XunleiCategoryFragment getInstance(From from)
    {
        XunleiCategoryFragment xunleiCategoryFragment = new XunleiCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("from",from);
        xunleiCategoryFragment.setArguments(bundle);

        return xunleiCategoryFragment;
    }

    /**
     * Runs from onCreateView after the base view exists, because it uses mListView. The refresh
     * listener does not load the hot list itself. It resets mIsFirst and startOrderId so the next
     * setData replaces the list from the start, and the reload comes from the header callbacks,
     * which call loadNetWorkData.
     */
    private void intit()
    {
        showLoadingView(true);
        hotMusicIfo = new MusicInfo();
        hotMusicIfo.viewType = 4;
        mListView.setonRefreshListener(new AlexListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // When offline, a toast shows and the refresh animation ends at once, leaving the
                // list and the paging cursor untouched.
                if (!NetworkUtils.hasInternet(getContext())) {
                    ToastManager.showNoNetworkToast(getContext());
                    mListView.onRefreshComplete();
                    return;
                }
                if (musicHeaderFragment != null) {
                    musicHeaderFragment.refreshData();
                }
                mIsFirst = true;
                startOrderId = 0;
            }
        });
    }

    /**
     * True only when both versions are known and differ; if either one is null, no refresh is
     * made.
     */
    private boolean isNeedRefresh() {
        if (mHotCacheMusicInfo != null && mNewHotMusciInfo != null
                && mHotCacheMusicInfo.version != mNewHotMusciInfo.version) {
            return true;
        }

        return false;
    }

    private void tryRefreshHotMusic() {
        if (isNeedRefresh()) {
            loadNetWorkData();
        }
    }
    @Override
    protected View getHeaderView()
    {
        // Inflated with no parent; the header fragment is attached into its fra_music_header
        // container further down.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.xlps_activity_music_header_layout,null);
        musicHeaderFragment  = MusicHeaderFragment.getInstance(mFrom);
        musicHeaderFragment.setmCallBackActivity(new MusicHeaderFragment.CallBackActivity() {
            // Category data counts as empty only if both the category list and the hot list are
            // null or empty, so zero categories but three hot songs still clears mCategoryEmpty.
            @Override
            public void loadCategorySuccess(MusicInfo hotCacheMusicInfo, MusicInfo newHotMusicInfo,
                                            List<MusicInfo> musicCategorys,List<MusicInfo> hotMusics) {
                Log.d(TAG, "loadCategorySuccess --------------------------------");
                mCategoryError = false;
                if ((musicCategorys != null && musicCategorys.size() != 0)
                        || (hotMusics != null && hotMusics.size() != 0)) {
                    mCategoryEmpty = false;
                } else {
                    mCategoryEmpty = true;
                }
                mHotCacheMusicInfo = hotCacheMusicInfo;
                mNewHotMusciInfo = newHotMusicInfo;
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                // tryRefreshHotMusic fetches only on a version change, while the loadNetWorkData
                // call after showEmptyView runs in every case.
                tryRefreshHotMusic();
                showEmptyView();
                loadNetWorkData();
            }

            @Override
            public void loadCategoryError(List<MusicInfo> musics){
                Log.d(TAG, "loadCategoryError --------------------------------");
                // A failure that still delivers a non-empty list leaves mCategoryError unchanged,
                // so this side does not count toward the error view.
                if (musics == null|| musics.size() == 0) {
                    mCategoryError = true;
                }
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                tryRefreshHotMusic();
                showErrorView();
                loadNetWorkData();
            }
        });
        Bundle arguments = new Bundle(3);
        arguments.putSerializable("from",mFrom);
        musicHeaderFragment.setArguments(arguments);
        getFragmentManager().beginTransaction().add(R.id.fra_music_header, musicHeaderFragment).commit();
        return headerView;
    }


    /**
     * Requests one page of 20 hot songs after startOrderId. Both callbacks return at once if the
     * fragment has no activity; otherwise they post their work to the UI thread, where the list
     * and adapter are touched.
     */
    @Override
    protected void loadNetWorkData()
    {
        MusicNetManager.getInstance().getMusicByCategoryId(new ResultCallback<String>()
        {
            @Override
            public void onError()
            {
                Activity activity = getActivity();
                if( activity == null ){
                    return;
                }
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Status 1 marks the failed load; setData sets it to 2 on success.
                        mLoadCommentStatus = 1;
                        removeBottomView();
                        mListView.onRefreshComplete();
                        mHotMusicError = true;
                        // With items already shown, a failure only hides the loading state, and
                        // the toast appears only for a later page (startOrderId not 0). With
                        // nothing shown, the cached list is loaded instead.
                        if (mMusicAdapter != null && mMusicAdapter.getDatas() != null && mMusicAdapter.getDatas().size() != 0)
                        {
                            showLoadingView(false);
                            if( startOrderId != 0 ) {
                                ToastManager.showCenterToast(getActivity(),
                                        ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "哎呀，出错了，请重试");
                            }
                        }
                        else
                        {
                            loadCache(1, 2, true);
                        }
                    }
                });

            }

            @Override
            public void onResponse(final String response)
            {
                Activity activity = getActivity();
                if( activity == null ){
                    return;
                }
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.d(TAG, response);
                        mHotMusicError = false;
                        mListView.onRefreshComplete();
                        MusicVo musicVo = MusicVo.stringToMusicVo(response, 2, "热门");

                        // A non-empty page goes to setData and setCacheData. An empty page falls
                        // back to the cache only when the adapter shows nothing; otherwise the
                        // current list stays.
                        if( musicVo.musicInfos != null && musicVo.musicInfos.size() > 0)
                        {
                            showLoadingView(false);
                            List<MusicInfo> data = musicVo.musicInfos;
                            setData(data, false, musicVo.hasMore);
                            setCacheData(musicVo.hasMore, HOT_CATEGORY_ID);
                        }
                        else if(mMusicAdapter == null || mMusicAdapter.getDatas() == null || mMusicAdapter.getDatas().size() == 0)
                        {
                            loadCache(1, 2, false);
                        }
                        else {
                            showLoadingView(false);
                        }
                    }
                });
            }
        }, HOT_CATEGORY_ID, startOrderId, 20);


    }

    /**
     * Clearing mIsFirst makes the next setData append rather than replace the list.
     */
    @Override
    protected void loadNextPageData()
    {
        super.loadNextPageData();
        mIsFirst = false;
        Log.d(TAG, "loadNextPageData---------------------------------" + "=HOT_CATEGORY_ID=" + HOT_CATEGORY_ID + ",PAGESIZE=" + 20 + ",startOrderId=" + startOrderId);
        loadNetWorkData();
    }

    @Override
    protected void notifyDataSetChanged()
    {
        if( mMusicAdapter != null )
        {
            mMusicAdapter.notifyDataSetChanged();
        }

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        View view = super.onCreateView( inflater, container, savedInstanceState );

        intit();

        return view;
    }

    @Override
    public void playMusic( View view ,MusicInfo musicInfo, int position, MusicPlayer.MusicBufferingUpdateListener musicBufferingUpdateListener)
    {
        super.playMusic(view,musicInfo,position,musicBufferingUpdateListener);
        SelectMusicPageReport.reportMusicPageClick(musicInfo, mFrom, "hot_recommend");

    }

    /**
     * Shared by network and cache results. On the first page the adapter is cleared, and a network
     * page also gets the placeholder row at index 0; any copy already in the list is removed
     * first, so it appears once. startOrderId becomes the orderId of the last item and serves as
     * the cursor for the next request: if a page ends with orderId 57, the next request starts at
     * 57.
     */
    @Override
    protected void setData( List<MusicInfo> musicInfoList ,boolean isCache, boolean hasMore)
    {
        mLoadCommentStatus = 2;
        Log.d(TAG, "setData hasMore=" + hasMore);
        // Paging stays off while items are added and is set again from hasMore at the end.
        setIsMore( false );
        removeBottomView();
        if( musicInfoList != null && musicInfoList.size() > 0 )
        {
            mHotMusicEmpty = false;
            if(mIsFirst)
            {
                mMusicAdapter.clear();
                if(!isCache)
                {
                    musicInfoList.remove(hotMusicIfo);
                    musicInfoList.add(0,hotMusicIfo);
                }
                // The first page also lets the host activity place its first-use tip over the
                // list; the cast requires the host to be XunleiCategoryNewActivity.
                mMusicAdapter.addItem( musicInfoList );
                ((XunleiCategoryNewActivity)getActivity()).onMusicDataResponse(mListView);

            }
            else
            {
                mMusicAdapter.addItem( musicInfoList );
            }


            if( !hasMore )
            {
                // No further pages, so a footer closes the list.
                addFooterView();
            }

            setIsMore( hasMore );
            startOrderId = musicInfoList.get(musicInfoList.size() - 1).orderId;
            Log.d(TAG, "setData startOrderId=" + startOrderId);

        }
        else if (mIsFirst) {
            mHotMusicEmpty = true;
        }
        // After cached data is shown, a version check runs that may start a network fetch.
        if (isCache) {
            tryRefreshHotMusic();
        }
    }
    /**
     * Called by the activity before it switches to search: it clears the selected row's highlight
     * flag, redraws the list, then stops playback, all only when a player exists.
     */
    public void stopCurentPlay()
    {
        if( mMusicPlayer != null )
        {
            if(currentSelectMusic != null)
            {
                currentSelectMusic.shouldShowSelectItem = false;
            }
            notifyDataSetChanged();
            mMusicPlayer.stop();
        }
    }

    /**
     * Switches to the empty state only when categories and hot list both came back empty and the
     * adapter holds no items.
     */
    @Override
    protected void showEmptyView() {
        if (mEmptyView != null
                && mCategoryEmpty && mHotMusicEmpty
                && (mMusicAdapter.getDatas() == null || mMusicAdapter.getDatas().size() == 0)) {
            mEmptyView.switchViewType(XLEmptyView.ViewType.EMPTY);
        }
    }

    /**
     * Switches to the error state only when both requests failed and no items are on display.
     */
    @Override
    protected void showErrorView() {
        if (mCategoryError && mHotMusicError
                && ((mEmptyView != null && mMusicAdapter == null)
                || (mMusicAdapter.getDatas() == null || mMusicAdapter.getDatas().size() == 0))) {
            mEmptyView.switchViewType(XLEmptyView.ViewType.ERROR);
        }
    }
}
