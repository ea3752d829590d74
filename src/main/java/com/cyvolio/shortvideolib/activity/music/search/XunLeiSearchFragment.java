/*
 * Searches music by keyword over the network and shows paged results in a list, with previews that
 * can be played and a chosen track that is downloaded, checked against its md5 and handed on to
 * recording. When a search yields nothing, it scans the device for local mp3 files and shows those
 * whose titles match the keyword. searchMusicByKeyword resets the paging cursor and the first-page
 * flag, then calls loadNetWorkData, whose callbacks hop to the UI thread and end in setData,
 * showEmptyView or showErrorView. Scrolling near the list end calls loadNextPageData, which sends
 * the last row's rowKey (mStartKey) as the cursor, while mLoadCommentStatus stops a second page
 * request from starting while one is in flight. Picking a track, online or local, ends in
 * startRecord, which acts on the From value read from the fragment arguments in onCreate.
 */
package com.cyvolio.shortvideolib.activity.music.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.handler.SafeHandler;
import com.sensetime.stmobile.ui.XunleiStickerActivity;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.activity.XlpsWebActivity;
import com.cyvolio.shortvideolib.activity.music.MusicAdapter;
import com.cyvolio.shortvideolib.activity.music.MusicPlayer;
import com.cyvolio.shortvideolib.activity.music.XunLeiBaseMusicFragment.From;
import com.cyvolio.shortvideolib.activity.music.data.MusicConfigHelper;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicNetManager;
import com.cyvolio.shortvideolib.activity.music.data.MusicSearchVo;
import com.cyvolio.shortvideolib.activity.music.data.OkHttpClientManager;
import com.cyvolio.shortvideolib.activity.music.data.ResultCallback;
import com.cyvolio.shortvideolib.activity.music.local.XlpsLocalMusicAdapter;
import com.cyvolio.shortvideolib.activity.music.views.AlexListView;
import com.cyvolio.shortvideolib.activity.music.views.FooterMusicView;
import com.cyvolio.shortvideolib.activity.music.views.MusicItemView;
import com.cyvolio.shortvideolib.adapter.BaseCommonListAdapter;
import com.cyvolio.shortvideolib.hubble.data.EditPageReport;
import com.cyvolio.shortvideolib.hubble.data.SelectMusicPageReport;
import com.cyvolio.shortvideolib.music.MusicScaner;
import com.cyvolio.shortvideolib.music.XlpsLocalMusic;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.NetworkUtils;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.shortvideolib.view.XLEmptyView;
import com.cyvolio.shortvideolib.view.dialog.VideoPublishProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Request;

/**
 * The adapter is built with this fragment as both of its listeners, so row actions arrive here as
 * playMusic, stopMusic and startToCamera.
 */
public class XunLeiSearchFragment extends Fragment implements MusicAdapter.ViewOnClickListener,
        BaseCommonListAdapter.Callback {
    private static final String TAG = XunLeiSearchFragment.class.getSimpleName();
    private static final String MP3_TYPE = ".mp3";
    protected SafeHandler mHandler = new SafeHandler();
    protected AlexListView mListView;
    protected XLEmptyView mEmptyView;
    protected MusicAdapter mMusicAdapter;
    protected MusicPlayer mMusicPlayer;
    /**
     * Placeholder row with viewType -1 that addBottomView appends while a next page loads; setData
     * and the error path remove it again.
     */
    protected MusicInfo mBottomMusicInfo;
    /**
     * Item whose preview was started last; its shouldShowSelectItem flag is cleared when another
     * item plays, on stopMusic and on onPause.
     */
    private MusicInfo currentSelectMusic;
    private From mFrom;
    protected long startOrderId = 0;
    /**
     * True for a fresh keyword search, so setData replaces the list and the empty or error views
     * clear it; loadNextPageData sets it false so later pages are appended.
     */
    protected boolean mIsFirst = true;
    /**
     * These status values serve both mLoadCommentStatus (network paging) and mLoadLocalMusicState
     * (local scan).
     */
    protected static final int STATUS_LOADING = 0;
    protected static final int STATUS_LOAD_FAIL = 1;
    protected static final int STATUS_LOAD_SUCCESS = 2;
    protected static final int STATUS_LOAD_UNSTART = 3;
    protected static final int STATUS_LOAD_FINISH = 4;
    /**
     * Starts as LOADING, so isCanLoadMore refuses paging until setData or a failed request changes
     * it.
     */
    protected int mLoadCommentStatus = STATUS_LOADING;

    // 是否还有下一页
    private boolean isMoreData;
    /**
     * Page size passed with every keyword request.
     */
    protected static final int PAGESIZE = 20;
    private View mRootView;
    /**
     * Paging cursor: null for the first page of a search, then the rowKey of the last item that
     * setData received.
     */
    private String mStartKey;
    /**
     * Current search term, used for the network query, local title matching and click reports.
     */
    private String mkeyword;
    private FrameLayout mSearchMusicLy;
    private RecyclerView mLocalRecyclerView;
    private RelativeLayout mLocalMusicTotalLy;
    private LinearLayout mLocalMusicLy;
    private LinearLayout mNoLocalMusicLy;
    private TextView mFeedBackTv;
    private TextView mNoLocalMusicFeedBackTv;
    /**
     * Local tracks from mAllLocalMusics whose titles contain the keyword; rebuilt by
     * getCorrelateMusics.
     */
    private List<XlpsLocalMusic> mCorrelateMusics;
    /**
     * Filtered local tracks, sorted newest first; filled only after a scan finishes.
     */
    private List<XlpsLocalMusic> mAllLocalMusics;
    /**
     * Minimum length in the units getDuration returns; toMusicInfo divides that value by 1000 to
     * fill MusicInfo.duration.
     */
    private static final long LOCAL_MUSIC_DURATION_LIMIT = 3*1000;
    private XlpsLocalMusicAdapter mLocalMusicAdapter;
    /**
     * UNSTART until a scan is asked for, LOADING during it, FINISH after it; a new search or
     * resetState sets it back to UNSTART, so the next empty result scans again.
     */
    private int mLoadLocalMusicState = STATUS_LOAD_UNSTART;
    /**
     * Created once on first need in showEmptyView and reused for later scans.
     */
    private LoadLocalMusicCallback mLoadLocalMusicCallback;
    /**
     * Download progress dialog; set to null on dismiss so showRenderDialog builds a fresh one next
     * time.
     */
    private VideoPublishProgressDialog mRenderDialog;
    /**
     * Built on first use by getmFooterView and shown once the server reports no more pages.
     */
    private View mFooterView;

    /**
     * Sorts by createTime descending: for o1 at 100 and o2 at 200 it returns 1, so o2 comes first.
     */
    private Comparator<? super XlpsLocalMusic> mLocalComparator = new Comparator<XlpsLocalMusic>() {
        @Override
        public int compare(XlpsLocalMusic o1, XlpsLocalMusic o2) {
            if (o2.getCreateTime()>o1.getCreateTime()){
                return 1;
            }else if (o2.getCreateTime()<o1.getCreateTime()){
                return -1;
            }else{
                return 0;
            }
        }
    };

    private boolean canShowLocalMusicView() {
        if (mLoadLocalMusicState == STATUS_LOAD_FINISH && mAllLocalMusics != null
                && mAllLocalMusics.size() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Dismisses only a dialog that is showing and clears the field only then; exceptions from
     * dismiss are caught and printed.
     */
    private void dismissRenderDialog() {
        try {
            if (mRenderDialog != null && mRenderDialog.isShowing()) {
                mRenderDialog.dismiss();
                mRenderDialog = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both feedback buttons; with no connection it only shows a toast and reports
     * nothing.
     */
    private void feedback() {
        if (!NetworkUtils.hasInternet(getContext())) {
            ToastManager.showNoNetworkToast(getContext());
        } else{
            EditPageReport.reportFeedBackMusic();
            XlpsWebActivity.startActivity(getActivity(), "http://shortvideo.example/feedback.html", "吐槽反馈");
        }
    }

    /**
     * A null list leaves the previous mAllLocalMusics as it was; otherwise the list is rebuilt
     * from scratch and sorted newest first.
     */
    private void filterLocalMusics(List<XlpsLocalMusic> musicList) {
        if (musicList != null) {
            mAllLocalMusics.clear();
            
            for (XlpsLocalMusic musicInfo : musicList) {
                // Files under the SDK music directory are left out of the local list.
                if (musicInfo.getPath().startsWith(SdkConfig.getMusicPath())) {
                    continue;
                }

                // A track shorter than the limit is dropped, and endsWith is case sensitive, so a
                // file named "a.MP3" is skipped as well.
                if (musicInfo == null
                        || musicInfo.getDuration() < LOCAL_MUSIC_DURATION_LIMIT
                        || !musicInfo.getPath().endsWith(MP3_TYPE)) {
                    continue;
                }

                mAllLocalMusics.add(musicInfo);
            }
            Collections.sort(mAllLocalMusics, mLocalComparator);
        }
    }

    /**
     * Clears and rebuilds the matches with a case-insensitive substring test: keyword "Love"
     * matches title "lovely day". An empty keyword, a missing layout or an empty local list leaves
     * the match list empty.
     */
    private void getCorrelateMusics() {
        if (mCorrelateMusics == null) {
            mCorrelateMusics = new ArrayList<>();
        }
        mCorrelateMusics.clear();

        if (TextUtils.isEmpty(mkeyword) || mLocalMusicLy == null || mAllLocalMusics.size() == 0) {
            return;
        }

        String lowerKeyWord = mkeyword.toLowerCase();
        for (XlpsLocalMusic musicInfo : this.mAllLocalMusics) {
            if (musicInfo == null) {
                continue;
            }
            String title = musicInfo.getTitle();
            if (title.toLowerCase().contains(lowerKeyWord)) {
                mCorrelateMusics.add(musicInfo);
            }
        }
    }

    /**
     * Stores From under "from" in the arguments; handleIntent reads it back in onCreate. The
     * Bundle capacity only sets its initial size.
     */
    public static XunLeiSearchFragment getInstance(From from) {
        XunLeiSearchFragment XunLeiSearchFragment = new XunLeiSearchFragment();
        Bundle args = new Bundle(3);
        args.putSerializable("from", from);
        XunLeiSearchFragment.setArguments(args);
        return XunLeiSearchFragment;
    }

    /**
     * Yields null if the arguments hold no "from"; getFrom then falls back to SETTING.
     */
    private void handleIntent() {
        mFrom = (From) getArguments().getSerializable("from");
    }

    /**
     * One listener serves both the feedback link in the local-music layout and the one in the
     * no-local-music layout.
     */
    private void initFeedbackView(View view) {
        mFeedBackTv = (TextView) view.findViewById(R.id.xlps_feed_back);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback();
            }
        };
        mFeedBackTv.setOnClickListener(onClickListener);

        mNoLocalMusicFeedBackTv = (TextView) view.findViewById(R.id.xlps_feed_back_no_local_music);
        mNoLocalMusicFeedBackTv.setOnClickListener(onClickListener);

    }

    /**
     * Refuses while a page request is in flight; otherwise follows the hasMore flag that the last
     * setData stored.
     */
    private boolean isCanLoadMore() {
        if (mLoadCommentStatus == STATUS_LOADING) {
            return false;
        } else {
            return getIsMore();
        }
    }

    /**
     * Marks the state LOADING before scanning. On completion it filters the list, which sets
     * FINISH, and only then calls the callback, so the callback sees the filtered data.
     */
    private void loadLocalMusic(final LoadLocalMusicCallback callback) {
        MusicScaner musicScaner = new MusicScaner(getActivity());
        mLoadLocalMusicState = STATUS_LOADING;
        musicScaner.scan(new MusicScaner.ScanListener() {
            @Override
            public void onCompleted(List<XlpsLocalMusic> list) {
                onLoadLocalMusicCompleted(list);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * The state becomes FINISH even when the list is null and nothing is filtered.
     */
    private void onLoadLocalMusicCompleted(List<XlpsLocalMusic> list) {
        mLoadLocalMusicState = STATUS_LOAD_FINISH;
        filterLocalMusics(list);
    }

    /**
     * With no local tracks it shows the no-local-music layout; otherwise the adapter gets both the
     * keyword matches and the full list. The search results layout is hidden in both cases.
     */
    private void showLocalMusic() {
        getCorrelateMusics();

        if (mAllLocalMusics.size() == 0){
            showNoLocalMusicLy();
        } else{
            mLocalMusicAdapter.updateData(mCorrelateMusics, mAllLocalMusics);
            showLocalMusicLy();
        }

        mSearchMusicLy.setVisibility(View.GONE);
    }

    private void showLocalMusicLy() {
        mLocalMusicTotalLy.setVisibility(View.VISIBLE);
        mNoLocalMusicLy.setVisibility(View.GONE);
        mLocalMusicLy.setVisibility(View.VISIBLE);

    }

    private void showNoLocalMusicLy() {
        mLocalMusicTotalLy.setVisibility(View.VISIBLE);
        mNoLocalMusicLy.setVisibility(View.VISIBLE);
        mLocalMusicLy.setVisibility(View.GONE);
    }

    /**
     * Builds the dialog only when none exists, so the repeated calls from onProgress reuse it;
     * exceptions while showing are caught and printed.
     */
    private void showRenderDialog() {
        try {
            if (mRenderDialog == null) {
                mRenderDialog = VideoPublishProgressDialog.show(getActivity(), getResources().getString(R.string.xlps_file_download_music), false, null);
                mRenderDialog.setProgressColor(Color.WHITE);
                mRenderDialog.setShouldDrawPrecent(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSearchMusicLy() {
        mSearchMusicLy.setVisibility(View.VISIBLE);
        mLocalMusicTotalLy.setVisibility(View.GONE);
    }

    /**
     * Converts the local track to the network model so both paths share startRecord; the click
     * report is sent after the hand-off.
     */
    private void startRecord(XlpsLocalMusic localMusic) {
        MusicInfo musicInfo = toMusicInfo(localMusic); //同意使用网络音乐model
        startRecord(musicInfo);
        EditPageReport.reportSearchMusicResultClick(mkeyword, musicInfo);
    }

    private void stopLocalMusicPlayer() {
        if (mLocalMusicAdapter != null) {
            mLocalMusicAdapter.stopPlayer();
        }
    }

    /**
     * Null in gives null out. Both localPath and url receive the file path, and duration is
     * divided by 1000, so 185000 becomes 185.
     */
    private MusicInfo toMusicInfo(XlpsLocalMusic localMusic) {
        MusicInfo musicInfo = null;
        if (localMusic != null) {
            musicInfo = new MusicInfo();
            musicInfo.localPath = localMusic.getPath();
            musicInfo.duration = localMusic.getDuration() / 1000;
            musicInfo.fileName = localMusic.getTitle();
            musicInfo.posterUrl = localMusic.getCoverPath();
            musicInfo.singer = localMusic.getArtist();
            musicInfo.title = localMusic.getTitle();
            musicInfo.url = localMusic.getPath();
            musicInfo.setFrom(MusicInfo.MusicFrom.LOCAL);
        }

        return musicInfo;
    }

    /**
     * Removes any existing placeholder before adding it, so repeated scroll triggers don't stack
     * placeholders.
     */
    protected void addBottomView() {
        removeBottomView();
        if (mBottomMusicInfo != null) {
            addItem(mBottomMusicInfo);
        }
    }

    /**
     * Removes before adding, so the footer is attached at most once.
     */
    protected void addFooterView() {
        removeFooterView();
        if (mListView != null) {
            mListView.addFooterView(getmFooterView());
        }
    }

    protected void addItem(MusicInfo musicInfo) {
        if (this.mMusicAdapter != null) {
            this.mMusicAdapter.addItem(musicInfo);
        }
    }

    @Override
    public void categoryItemViewClick(MusicInfo musicInfo, int position) {
    }

    /**
     * If the file stored under musicId already matches the expected md5, the cached path is used
     * straight away. Otherwise it checks the connection and free space, shows progress, downloads
     * to the music directory as audio.mp3 and checks the md5 again before going on. The report is
     * sent before any of these checks.
     */
    protected void downloadMusic(final MusicInfo musicInfo) {
        EditPageReport.reportSearchMusicResultClick(mkeyword, musicInfo);
        if (!MusicConfigHelper.getFileMD5String(musicInfo.musicId).equals(musicInfo.md5)) {
            if (!NetworkUtils.hasInternet(getActivity())) {
                ToastManager.showNoNetworkToast(getActivity());
                return;
            }

            if (!FileUtil.hasRemainSize(3)) {
                ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "存储空间不足");
                return;
            }

            showRenderDialog();
            MusicNetManager.getInstance().downLoadMusic(musicInfo.url, MusicConfigHelper.getMusicDirByMusicId(musicInfo.musicId), "audio.mp3", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    dismissRenderDialog();
                    ToastManager.showCenterToast(getActivity(), ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "哎呀，出错了，请重试");

                }

                @Override
                public void onProgress(long total, long current) {
                    Log.d(TAG, "onProgress total=" + total + ",current=" + current);
                    // Rebuilds the dialog if it was dismissed, so progress stays visible
                    // throughout the download.
                    showRenderDialog();
                    // Multiplying before dividing keeps integer precision: current 512 of total
                    // 2048 gives 100*512/2048 = 25, whereas 512/2048*100 would give 0. Only larger
                    // values are applied, so the bar never moves backward.
                    int progress = (int) (100 * current / total);
                    if (mRenderDialog != null) {
                        if (mRenderDialog.getProgress() < progress) {
                            mRenderDialog.setProgress(progress);
                        }
                    }
                }

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse=" + response);
                    dismissRenderDialog();
                    // A finished download whose content fails the md5 check is reported as an
                    // error and not used.
                    if (!MusicConfigHelper.getFileMD5String(musicInfo.musicId).equals(musicInfo.md5)) {
                        ToastManager.showCenterToast(getActivity(), ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "哎呀，出错了，请重试");
                    } else {
                        musicInfo.localPath = response;
                        // A page left while the track downloaded has no screen to hand it to.
                        if (getActivity() != null) {
                            startRecord(musicInfo);
                        }
                    }
                }
            });
        } else {
            musicInfo.localPath = MusicConfigHelper.getMusicPathByMusicId(musicInfo.musicId);
            startRecord(musicInfo);
        }
    }

    /**
     * Falls back to SETTING when no From was given.
     */
    protected From getFrom() {
        return mFrom == null ? From.SETTING : mFrom;
    }

    protected boolean getIsMore() {
        return isMoreData;
    }

    public View getmFooterView() {
        if (mFooterView == null) {
            mFooterView = new FooterMusicView(getActivity());
        }
        return mFooterView;
    }

    /**
     * Needs mListView, so it must run after initView. The placeholder row is built here once and
     * reused for every page load.
     */
    protected void initData() {
        this.mBottomMusicInfo = new MusicInfo();
        this.mBottomMusicInfo.viewType = -1;
        mMusicPlayer = new MusicPlayer();
        mMusicAdapter = new MusicAdapter(this, this);
        mListView.setAdapter(this.mMusicAdapter);

        this.mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires near the end of the list: with 20 items, first visible 12 and 8 visible,
                // 20 >= 19 triggers it. The check runs on every scroll callback, and isCanLoadMore
                // keeps it from sending a second request while one is loading.
                if ((firstVisibleItem + visibleItemCount) >= mMusicAdapter.getDatas().size() - 1) {
                    if (isCanLoadMore()) {
                        if (!NetworkUtils.hasInternet(getContext())) {
                            ToastManager.showNoNetworkToast(getContext());
                        } else {
                            // The placeholder shows while loading; removing the footer keeps both
                            // from appearing at once.
                            addBottomView();
                            removeFooterView();
                            loadNextPageData();
                        }
                    }
                }
            }
        });
    }

    /**
     * Finds the views, wires the local list and its adapter, and starts on the search results
     * layout. It must run before initData and before any search, because later methods use these
     * views without null checks.
     */
    protected void initView(View view) {
        mListView = (AlexListView) view.findViewById(R.id.list_music);
        mEmptyView = (XLEmptyView) view.findViewById(R.id.empty_view);

        mSearchMusicLy = (FrameLayout) view.findViewById(R.id.xlps_search_music_ly);
        mLocalMusicTotalLy = (RelativeLayout) view.findViewById(R.id.xlps_no_music_ly);
        mLocalMusicLy = (LinearLayout) view.findViewById(R.id.xlps_local_music_ly);
        mLocalRecyclerView = (RecyclerView) view.findViewById(R.id.xlps_local_music_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLocalRecyclerView.setLayoutManager(linearLayoutManager);
        mCorrelateMusics = new ArrayList<>();
        mAllLocalMusics = new ArrayList<>();
        mLocalMusicAdapter = new XlpsLocalMusicAdapter(getContext(), mLocalRecyclerView);
        mLocalMusicAdapter.setChooseMusicListener(new XlpsLocalMusicAdapter.MusicLitener() {
            @Override
            public void onChoose(XlpsLocalMusic chooseMusic) {
                Log.i("xlps_localmusic", "music:" + chooseMusic.getTitle() + " " + chooseMusic.getPath() + " " + chooseMusic.getDuration() + "  " + chooseMusic.getSize());
                startRecord(chooseMusic);
            }
        });

        mLocalRecyclerView.setAdapter(mLocalMusicAdapter);
        mNoLocalMusicLy = (LinearLayout) view.findViewById(R.id.xlps_no_local_music_ly);

        initFeedbackView(view);

        showSearchMusicLy();
    }

    /**
     * Sends the keyword, page size and cursor. Replies are posted to the UI thread and dropped if
     * the fragment has no activity.
     */
    protected void loadNetWorkData() {
        MusicNetManager.getInstance().searchMusicByKeyword(new ResultCallback<MusicSearchVo>() {
            @Override
            public void onError() {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the status becomes LOAD_FAIL rather than LOADING, so if
                            // an earlier page left isMore true, the next scroll retries.
                            removeBottomView();
                            showLoadingView(false);
                            showErrorView();
                            mLoadCommentStatus = STATUS_LOAD_FAIL;
                        }
                    });
                }
            }

            @Override
            public void onResponse(final MusicSearchVo musicSearchVo) {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingView(false);
                            // A null reply only hides the loading view. An empty list goes to
                            // showEmptyView, which may fall back to local music.
                            if (musicSearchVo != null) {
                                if (musicSearchVo.musicInfos != null && musicSearchVo.musicInfos.size() > 0) {
                                    setData(musicSearchVo.musicInfos, musicSearchVo.hasMore);
                                } else {
                                    showEmptyView();
                                }

                            }
                        }
                    });
                }
            }
        }, mkeyword, PAGESIZE, mStartKey);
    }

    /**
     * Needs a non-empty list. It marks the status LOADING and clears mIsFirst before the request,
     * so the reply is appended rather than replacing the list.
     */
    protected void loadNextPageData() {
        if (isCanLoadMore() && !mMusicAdapter.getDatas().isEmpty()) {
            this.mLoadCommentStatus = XunLeiSearchFragment.STATUS_LOADING;
            this.mIsFirst = false;
            Log.d(TAG, "loadNextPageData-------------------------------------------------");
            loadNetWorkData();
        }
    }

    protected void notifyDataSetChanged() {
        if (mMusicAdapter != null) {
            mMusicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    /**
     * initView must come before initData because initData uses the list view that initView finds.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.xlps_fragment_search_music_layout, container, false);

        initView(mRootView);

        initData();

        return mRootView;
    }

    /**
     * Releases both players and closes any download dialog left open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mMusicPlayer != null) {
            mMusicPlayer.release();
        }
        if (mLocalMusicAdapter != null) {
            mLocalMusicAdapter.releasePlayer();
        }

        dismissRenderDialog();
    }

    /**
     * Clears the selection highlight and stops the preview, then resets the local adapter. That
     * adapter exists only after onCreateView.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMusicPlayer != null) {
            if (currentSelectMusic != null) {
                currentSelectMusic.shouldShowSelectItem = false;
                notifyDataSetChanged();
            }
            mMusicPlayer.stop();
        }
        mLocalMusicAdapter.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Acts only when the tapped view is a MusicItemView. It plays the cached file when its md5
     * matches; otherwise it warns when offline and still tries the remote url. The report passes
     * mFrom as it is, which may be null, not the getFrom fallback.
     */
    @Override
    public void playMusic(View focusView, MusicInfo bean, int position, MusicPlayer.MusicBufferingUpdateListener mMusicBufferingUpdateListener) {
        if (focusView != null && focusView instanceof MusicItemView) {
            if (this.currentSelectMusic != null && this.currentSelectMusic != bean) {
                this.currentSelectMusic.shouldShowSelectItem = false;
            }
            this.currentSelectMusic = bean;
            notifyDataSetChanged();

            if (MusicConfigHelper.getFileMD5String(bean.musicId).equals(bean.md5)) {
                mMusicPlayer.playUrl(MusicConfigHelper.getMusicPathByMusicId(bean.musicId), mMusicBufferingUpdateListener);
            } else {
                if (!NetworkUtils.hasInternet(getContext())) {
                    ToastManager.showNoNetworkToast(getContext());
                }
                mMusicPlayer.playUrl(bean.url, mMusicBufferingUpdateListener);

            }

            SelectMusicPageReport.reportMusicPageClick(bean, mFrom, "search_result_page");
        }
    }

    protected void removeBottomView() {
        if (mBottomMusicInfo != null) {
            removeItem(mBottomMusicInfo);
        }
    }

    protected void removeFooterView() {
        if (mListView != null && mFooterView != null) {
            mListView.removeFooterView(mFooterView);
        }
    }

    protected void removeItem(MusicInfo musicInfo) {
        if (this.mMusicAdapter != null) {
            this.mMusicAdapter.removeItem(musicInfo);
        }
    }

    /**
     * Returns to the idle search layout with an empty list and no paging. It sets the local scan
     * state to UNSTART so the next empty result scans again, and it needs the views from
     * onCreateView.
     */
    public void resetState() {
        setIsMore(false);
        if (mMusicPlayer != null) {
            mMusicPlayer.stop();
        }
        if (mMusicAdapter != null) {
            removeFooterView();
            mMusicAdapter.clear();
        }

        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }

        showSearchMusicLy();

        stopLocalMusicPlayer();
        mLocalMusicAdapter.reset();
        mLoadLocalMusicState = STATUS_LOAD_UNSTART;
    }

    /**
     * When offline it returns before storing the keyword, so the previous search state is kept.
     * The list is not cleared here: the reply clears it through setData or showEmptyView, because
     * mIsFirst is true.
     */
    public void searchMusicByKeyword(String keyword) {
        if (!NetworkUtils.hasInternet(getContext())) {
            ToastManager.showNoNetworkToast(getContext());
            return;
        }
        this.mkeyword = keyword;
        mStartKey = null;
        mIsFirst = true;
        if (mMusicPlayer != null) {
            mMusicPlayer.stop();
        }

        showLoadingView(true);

        mLocalRecyclerView.scrollToPosition(0);
        showSearchMusicLy();
        loadNetWorkData();

        mLocalMusicAdapter.reset();
        // Reset after the request is sent, so an empty reply to this search scans local music
        // again.
        mLoadLocalMusicState = STATUS_LOAD_UNSTART;
    }

    /**
     * Clears isMore and the placeholder first, then replaces the list on a first page or appends
     * otherwise. The last item's rowKey becomes the cursor, so after a page of 20 the next request
     * starts from the 20th row. The status becomes SUCCESS even for an empty page.
     */
    protected void setData(List<MusicInfo> musicInfos, boolean hasMore) {
        Log.d(TAG, "setData hasMore=" + hasMore);
        setIsMore(false);
        removeBottomView();
        if (musicInfos != null && musicInfos.size() > 0) {
            if (this.mIsFirst) {
                this.mMusicAdapter.clear();
                this.mMusicAdapter.addItem(musicInfos);
            } else {
                this.mMusicAdapter.addItem(musicInfos);
            }

            // The footer marks the end of the results once the server says no more pages follow.
            if (!hasMore) {
                addFooterView();
            }
            setIsMore(hasMore);
            mStartKey = musicInfos.get(musicInfos.size() - 1).rowKey;
            Log.d(TAG, "setData startOrderId=" + startOrderId);
            showSearchMusicLy();
        } else {
            showEmptyView();
        }
        mLoadCommentStatus = STATUS_LOAD_SUCCESS;
    }

    protected void setIsMore(boolean isMore) {
        this.isMoreData = isMore;
    }

    /**
     * Acts only for a first-page result or an empty list; when a later page comes back empty, rows
     * already shown stay as they are. It then shows local matches at once if a scan has finished,
     * or starts a scan and keeps the loading view up until the callback shows the result.
     */
    protected void showEmptyView() {
        if (mMusicAdapter == null || mMusicAdapter.getDatas() == null
                || mMusicAdapter.getDatas().size() == 0 || mIsFirst) {
            if (mMusicAdapter != null) {
                mMusicAdapter.clear();
            }
            setIsMore(false);
            removeFooterView();
            mEmptyView.setEmptyView(R.string.xlps_search_empty);
        } else {
            return;
        }

        if (mLoadLocalMusicState == STATUS_LOAD_FINISH) {
            showLocalMusic();
        } else {

            if (mLoadLocalMusicCallback == null) {
                mLoadLocalMusicCallback = new LoadLocalMusicCallback() {
                    @Override
                    public void onFinish() {
                        showLocalMusic();
                        showLoadingView(false);
                    }
                };
            }
            loadLocalMusic(mLoadLocalMusicCallback);
            showLoadingView(true);
        }
    }

    /**
     * Like showEmptyView, it replaces the list only for a first page or an empty list, but it
     * shows the error view and never scans local music.
     */
    protected void showErrorView() {
        if (mMusicAdapter == null || mMusicAdapter.getDatas() == null
                || mMusicAdapter.getDatas().size() == 0 || mIsFirst) {
            if (mMusicAdapter != null) {
                mMusicAdapter.clear();
            }
            setIsMore(false);
            removeFooterView();
            mEmptyView.switchViewType(XLEmptyView.ViewType.ERROR);
        }

    }

    protected void showLoadingView(boolean isLoading) {
        if (isLoading) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.switchViewType(XLEmptyView.ViewType.LOADING);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Tags a non-null track with the search-page region and action. SETTING opens the sticker
     * screen; VIDEORECORD and VIDEOPUBLISH return the track under "music_info" with result code
     * 40000 and close the activity. Any other From value does nothing.
     */
    protected void startRecord(MusicInfo musicInfo) {
        if (musicInfo != null) {
            //统计网络音乐
            musicInfo.mRegion = "search_result_page";
            musicInfo.mAction = SelectMusicPageReport.getAction(mFrom);
        }
        switch (getFrom()) {
            case SETTING:
                XunleiStickerActivity.startSelf(getActivity(), musicInfo);
                break;
            case VIDEORECORD:
            case VIDEOPUBLISH:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("music_info", musicInfo);
                intent.putExtras(bundle);
                getActivity().setResult(40000, intent);
                getActivity().finish();
                break;
        }
    }

    /**
     * Null rows are ignored; every other row goes through downloadMusic, even when it is already
     * cached.
     */
    @Override
    public void startToCamera(View focusView, MusicInfo bean, int position) {
        if (bean != null) {
            downloadMusic(bean);
        }
    }

    /**
     * Clears the highlight and refreshes the rows before stopping, so the row state matches the
     * stopped player.
     */
    @Override
    public void stopMusic(View focusView, MusicInfo bean, int position) {
        if (mMusicPlayer != null) {
            if (currentSelectMusic != null) {
                currentSelectMusic.shouldShowSelectItem = false;
            }
            notifyDataSetChanged();
            mMusicPlayer.stop();
        }
    }

    @Override
    public void viewOnClick(View focusView, MusicInfo bean, int position) {

    }

    /**
     * Called once the local scan finishes and the list is filtered.
     */
    public interface LoadLocalMusicCallback {
        void onFinish();
    }
}
