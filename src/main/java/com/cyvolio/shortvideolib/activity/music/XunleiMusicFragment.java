/*
 * Shows the songs of one music category in a pull-to-refresh list and hands a chosen song back to
 * the screen that asked for it. getInstance packs the category id, name and caller type into the
 * arguments. onCreate reads them before onCreateView triggers the first load. Each load asks
 * MusicNetManager for up to 20 items starting at startOrderId, and the results are applied on the
 * UI thread. When the network gives nothing and the list is empty, cached data for the category is
 * shown. Pull-to-refresh rewinds paging to the start, while loadNextPageData continues from the
 * current position.
 */
package com.cyvolio.shortvideolib.activity.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicNetManager;
import com.cyvolio.shortvideolib.activity.music.data.MusicVo;
import com.cyvolio.shortvideolib.activity.music.data.ResultCallback;
import com.cyvolio.shortvideolib.activity.music.views.AlexListView;
import com.cyvolio.shortvideolib.hubble.data.SelectMusicPageReport;
import com.cyvolio.shortvideolib.utils.NetworkUtils;
import com.cyvolio.shortvideolib.utils.ToastManager;

import java.util.List;

public class XunleiMusicFragment extends XunLeiBaseMusicFragment{
    private static final String TAG = XunleiMusicFragment.class.getSimpleName();
    public static final String CATEGORY_ID = "category_Id";
    public static final String CATEGORY_NAME = "category_name";
    public static final String CATEGORY_SHOULD_LOAD_DATA = "category_should_load_data";

    private String mCategory;
    private long categoryId;
    private boolean mNeedRefresh;
    /**
     * The should-load-data flag is never put in this bundle, so handleIntent reads it as false for
     * fragments built here.
     */
    public static XunleiMusicFragment getInstance(long categoryID, String category, From from){
        XunleiMusicFragment xunleiMusicFragment = new XunleiMusicFragment();
        Bundle bundle = new Bundle(3);
        bundle.putLong(CATEGORY_ID, categoryID);
        bundle.putString(CATEGORY_NAME, category);
        bundle.putSerializable("from", from);
        xunleiMusicFragment.setArguments(bundle);
        return xunleiMusicFragment;
    }
    private void handleIntent(){
        Bundle arguments = getArguments();
        categoryId = arguments.getLong(CATEGORY_ID, -1L);
        mCategory = arguments.getString(CATEGORY_NAME);
        mNeedRefresh = arguments.getBoolean(CATEGORY_SHOULD_LOAD_DATA, false);
        // A missing category id falls back to -1 and fails here in onCreate, so a fragment created
        // without getInstance's arguments never sends a request.
        if(-1 == categoryId){
            throw new IllegalStateException("categoryId is -1");
        }
    }
    private void init(){
        mListView.setonRefreshListener(new AlexListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a connection the refresh spinner is stopped at once, because no callback
                // will arrive to end it; rows already shown stay in place.
                if(!NetworkUtils.hasInternet(getContext())) {
                    ToastManager.showNoNetworkToast(getContext());
                    mListView.onRefreshComplete();

                } else {
                    // Marks the next load as a first page and rewinds paging to order id 0, so the
                    // list is fetched again from its start.
                    mIsFirst = true;
                    startOrderId = 0;
                    loadNetWorkData();
                }
            }
        });
        // The first load starts as soon as the view exists, and the full loading view stays up
        // until one of the callbacks hides it.
        showLoadingView(true);
        loadNetWorkData();
    }

    protected void loadNetWorkData() {
        // The callback may run off the main thread, so each branch posts its work to the
        // activity's UI thread. A result that arrives after the fragment is detached, when
        // getActivity() returns null, is dropped.
        MusicNetManager.getInstance().getMusicByCategoryId(new ResultCallback<String>() {
            @Override
            public void onError() {
                final Activity activity = getActivity();
                if(null != activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingView(false);
                            mListView.onRefreshComplete();
                            removeBottomView();
                            mLoadCommentStatus = STATUS_LOAD_FAIL;
                            // With nothing on screen, a failure falls back to the cached list for
                            // this category (type 2, flag true). With rows already shown, only an
                            // error toast appears, so those rows stay visible.
                            if(null == mMusicAdapter || null == mMusicAdapter.getDatas() || 0 == mMusicAdapter.getDatas().size()){
                                loadCache(categoryId, 2, true);
                            } else {
                                ToastManager.showCenterToast(getActivity(), ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "哎呀，出错了，请重试");
                            }
                        }
                    });

                }
            }

            @Override
            public void onResponse(final String response) {
                final Activity activity = getActivity();
                if(null != activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Music", "response=" + response);
                            showLoadingView(false);
                            mListView.onRefreshComplete();
                            // A null response only ends the loading and refresh indicators and
                            // leaves the list as it was.
                            if (null != response) {
                                // Parses the body as type 2 entries and tags them with this
                                // category's name.
                                final MusicVo data = MusicVo.stringToMusicVo(response, 2, mCategory);
                                if (null != data.musicInfos && data.musicInfos.size() > 0) {
                                    final List<MusicInfo> musicInfos = data.musicInfos;
                                    // A non-empty page is handed to setData with the server's
                                    // hasMore, and hasMore is then passed with the category id to
                                    // setCacheData.
                                    setData(musicInfos, false, data.hasMore);
                                    setCacheData(data.hasMore, categoryId);
                                } else {
                                    // 旧数据不为空，则标记为没有更多数据，反之，显示缓存数据
                                    if (null != mMusicAdapter && null != mMusicAdapter.getDatas() && 0 != mMusicAdapter.getDatas().size()) {
                                        setNoMoreDataDirect();
                                    } else {
                                        // An empty page on an empty list also shows the cache, but
                                        // with the flag false, unlike the error path.
                                        loadCache(categoryId, 2, false);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }, categoryId, startOrderId, 20);
    }
    protected void loadNextPageData() {
        super.loadNextPageData();
        // mIsFirst is cleared after the base class has run, so this load counts as a further page
        // rather than a fresh list.
        mIsFirst = false;
        Log.d(TAG, "loadNextPageData---------------------------------=HOT_CATEGORY_ID="+categoryId +",PAGESIZE=20,startOrderId="+startOrderId);
        loadNetWorkData();
    }

    protected void notifyDataSetChanged(){
        if(null != mMusicAdapter) {
            mMusicAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // init uses mListView, so it runs only after the base class has built the view.
        init();
        return rootView;
    }

    @Override
    public void playMusic(View v, MusicInfo item, int position, MusicPlayer.MusicBufferingUpdateListener musicBufferingUpdateListener) {
        super.playMusic(v, item, position, musicBufferingUpdateListener);
        // Playback is started by the base class first, then the click is reported with the page
        // tag class_page.
        SelectMusicPageReport.reportMusicPageClick(item, mFrom, "class_page");
    }

    @Override
    protected void startRecord(MusicInfo item) {
        if(null != item) {
            // Stamps the song with the action code for the current caller, so the screen that
            // receives it gets that code.
            item.mAction = SelectMusicPageReport.getAction(mFrom);
        }
        // For these three callers the song goes back in the serializable extra music_info with
        // result code 10000, and the host activity closes. Any other From value does nothing here.
        switch (getFrom()) {
            case SETTING:
            case VIDEORECORD:
            case VIDEOPUBLISH:
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("music_info", item);
                data.putExtras(bundle);
                getActivity().setResult(10000, data);
                getActivity().finish();
                break;
        }
    }
}
