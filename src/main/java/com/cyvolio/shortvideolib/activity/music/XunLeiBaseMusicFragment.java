/*
 * Base fragment for a music picker list: it shows tracks through a MusicAdapter, previews them
 * with a MusicPlayer, and downloads a chosen track before handing it on for recording. onCreate
 * reads where the page was opened from, then onCreateView builds the list, header, adapter and
 * scroll listener. Subclasses feed data through loadCache or their own loads, which end in
 * setData. Paging state is shared by mLoadCommentStatus, isMoreData, the bottom placeholder item
 * and the footer view. A download shows a progress dialog and checks the file's MD5 against the
 * track's md5, then startRecord either opens the sticker screen or returns the track to the
 * calling activity.
 */
package com.cyvolio.shortvideolib.activity.music;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.common.handler.SafeHandler;
import com.sensetime.stmobile.ui.XunleiStickerActivity;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.activity.music.data.MusicConfigHelper;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicNetManager;
import com.cyvolio.shortvideolib.activity.music.data.MusicVo;
import com.cyvolio.shortvideolib.activity.music.data.OkHttpClientManager;
import com.cyvolio.shortvideolib.activity.music.views.AlexListView;
import com.cyvolio.shortvideolib.activity.music.views.FooterMusicView;
import com.cyvolio.shortvideolib.activity.music.views.MusicItemView;
import com.cyvolio.shortvideolib.adapter.BaseCommonListAdapter;
import com.cyvolio.shortvideolib.hubble.data.SelectMusicPageReport;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.NetworkUtils;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.shortvideolib.view.XLEmptyView;
import com.cyvolio.shortvideolib.view.dialog.VideoPublishProgressDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class XunLeiBaseMusicFragment extends Fragment implements MusicAdapter.ViewOnClickListener, BaseCommonListAdapter.Callback {


    /**
     * data from
     */
    public static final String FROM = "from";

    private static final String TAG = XunLeiBaseMusicFragment.class.getSimpleName();
    /**
     * where the fragment start by
     */
    protected From mFrom;

    /**
     * the list view
     */
    protected AlexListView mListView;
    /**
     * loadCache posts its result from a worker thread back through this handler.
     */
    protected SafeHandler mHandler = new SafeHandler();
    protected MusicPlayer mMusicPlayer;
    /**
     * Track last chosen for preview; when a different track is picked, playMusic clears
     * shouldShowSelectItem on the old one.
     */
    protected MusicInfo currentSelectMusic;
    /**
     * placeholder item shown at the bottom while loading more
     */
    protected MusicInfo mBottomMusicInfo;
    protected MusicAdapter mMusicAdapter;
    protected XLEmptyView mEmptyView;
    /**
     * Order id of the last item from the most recent non-empty setData call, starting at 0.
     */
    protected long startOrderId = 0;
    /**
     * whether new data replaces the current list instead of being appended
     */
    protected boolean mIsFirst = true;
    /**
     * cached music list
     */
    protected List<MusicInfo> mCacheMusicInfo;
    /**
     * Starts as STATUS_LOADING, so isCanLoadMore stays false until setData first reports success.
     */
    protected int mLoadCommentStatus = STATUS_LOADING;
    private boolean isMoreData;
    /**
     * the dialog showing the download progress
     */
    private VideoPublishProgressDialog mRenderDialog;

    /**
     * initView runs before initData because initData attaches the adapter and listener to
     * mListView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.xlps_fragment_music_layout, container, false);
        initView(root);
        initData();
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so mFrom is already read when the views are built.
        handleIntent();
    }

    private void handleIntent() {
        // A missing FROM entry leaves mFrom null, which getFrom maps to SETTING.
        mFrom = (From) getArguments().getSerializable(FROM);
    }

    /**
     * init the view
     */
    protected void initView(View rootView) {
        mListView = (AlexListView) rootView.findViewById(R.id.list_music);
        // Since initData sets the adapter after this, any header is added before the adapter is
        // attached.
        View headerView = getHeaderView();
        if (headerView != null) {
            mListView.addHeaderView(headerView);
        }
        mEmptyView = (XLEmptyView) rootView.findViewById(R.id.empty_view);
    }

    /**
     * init the data
     */
    protected void initData() {
        // Placeholder row with viewType -1, put at the end during page loads by addBottomView and
        // taken out by removeBottomView.
        mBottomMusicInfo = new MusicInfo();
        mBottomMusicInfo.viewType = -1;
        mMusicPlayer = new MusicPlayer();
        // The fragment serves both as the item click listener and as the list callback.
        mMusicAdapter = new MusicAdapter(this, this);
        mListView.setAdapter(mMusicAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when the last visible row is within two of the end: with 22 rows, last
                // visible position 20 or 21 qualifies. isCanLoadMore also requires that no load is
                // running and that more data was reported.
                if (mListView.getLastVisiblePosition() >= mListView.getCount() - 2
                        && isCanLoadMore()) {
                    if (!(NetworkUtils.hasInternet(getContext()))) {
                        ToastManager.showNoNetworkToast(getContext());
                    } else {
                        // The placeholder goes in before the page request so a loading row shows
                        // while it runs.
                        addBottomView();
                        loadNextPageData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * add extra header view
     */
    protected View getHeaderView() {
        return null;
    }

    /**
     * load the next page data
     */
    protected void loadNextPageData() {
        // Skips while a load runs, when no more pages exist, or when the list is still empty;
        // otherwise marks loading so later scroll events do not start another.
        if (!isCanLoadMore() || mMusicAdapter.getDatas().isEmpty()) {
            return;
        }
        mLoadCommentStatus = STATUS_LOADING;
        Log.d(TAG, "loadNextPageData-------------------------------------------------");
    }

    private boolean isCanLoadMore() {
        return mLoadCommentStatus != STATUS_LOADING && getIsMore();
    }

    /**
     * load cache data
     */
    protected void loadCache(final long musicCagegoryId, final int viewType, final boolean fromError) {
        // Deserialising runs on a new thread; only the view updates are posted back through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MusicVo musicVo = loadCacheData(musicCagegoryId, viewType);
                final List<MusicInfo> cacheMusicInfo = musicVo != null ? musicVo.musicInfos : null;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCacheMusicInfo = cacheMusicInfo;
                        showLoadingView(false);
                        // With no cached items, fromError picks the error view over the empty
                        // view; both only appear when the adapter is also empty.
                        if (mCacheMusicInfo == null || mCacheMusicInfo.size() <= 0) {
                            if (fromError) {
                                showErrorView();
                            } else {
                                showEmptyView();
                            }
                        } else {
                            // musicVo is non-null here, because the non-empty list was read from
                            // it.
                            setData(mCacheMusicInfo, true, musicVo.hasMore);
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * load cache data child can override
     */
    protected MusicVo loadCacheData(long musicCagegoryId, int viewType) {
        // Reads the history saved for the category id by setCacheData; viewType is not used here.
        return MusicNetManager.getInstance().deserializeHistoryData(getContext(), musicCagegoryId);
    }

    /**
     * to load net work data
     */
    protected void loadNetWorkData() {

    }


    /**
     * @param datas     the data
     * @param fromCache whether the data comes from the local cache
     * @param more      more data
     */
    protected void setData(List<MusicInfo> datas, boolean fromCache, boolean more) {
        // Any delivery, even an empty one, ends the loading state so scrolling can request again.
        mLoadCommentStatus = STATUS_LOAD_SUCCESS;
        Log.d(TAG, "setData hasMore=" + more);
        // More-data is cleared first so an empty delivery leaves paging off; only a non-empty one
        // restores the reported flag.
        setIsMore(false);
        // The placeholder is taken out before new items are added, so it does not stay between old
        // and new rows.
        removeBottomView();
        if (datas != null && datas.size() > 0) {
            // When mIsFirst is set, the new items replace the list instead of being appended.
            if (mIsFirst) {
                mMusicAdapter.clear();
                mMusicAdapter.addItem(datas);
            } else {
                mMusicAdapter.addItem(datas);
            }
            // The footer marks the end of the list when the source reports no more data.
            if (!more) {
                addFooterView();
            }
            setIsMore(more);
            // For items with orderIds 5, 9 and 12, startOrderId becomes 12, the position the next
            // page continues from.
            startOrderId = datas.get(datas.size() - 1).orderId;
            Log.d(TAG, "setData startOrderId=" + startOrderId);
        } else {
            showEmptyView();
        }
    }

    /**
     * show or hide the loading state of the empty view
     */
    protected void showLoadingView(boolean show) {
        if (show) {
            mEmptyView.switchViewType(XLEmptyView.ViewType.LOADING);
        } else {
            // Hiding hides the whole empty view, not just its loading state.
            mEmptyView.setVisibility(View.GONE);
        }
    }

    protected void showEmptyView() {
        // Only switches when the list has nothing to show, so existing rows are never covered by
        // the empty state.
        if (mMusicAdapter == null || mMusicAdapter.getDatas() == null || mMusicAdapter.getDatas().size() == 0) {
            mEmptyView.switchViewType(XLEmptyView.ViewType.EMPTY);
        }
    }

    protected void showErrorView() {
        if (mMusicAdapter == null || mMusicAdapter.getDatas() == null || mMusicAdapter.getDatas().size() == 0) {
            mEmptyView.switchViewType(XLEmptyView.ViewType.ERROR);
        }
    }

    /**
     * remove the bottom view
     */
    protected void removeBottomView() {
        if (mBottomMusicInfo != null) {
            removeItem(mBottomMusicInfo);
        }
    }

    /**
     * set whether more data can be loaded
     */
    protected void setIsMore(boolean more) {
        this.isMoreData = more;
    }

    protected boolean getIsMore() {
        return isMoreData;
    }

    /**
     * add the bottom view
     */
    protected void addBottomView() {
        // Removing first keeps at most one placeholder and moves it to the end of the list.
        removeBottomView();
        if (mBottomMusicInfo != null) {
            addItem(mBottomMusicInfo);
        }
    }

    /**
     * remove one item
     */
    protected void removeItem(MusicInfo musicInfo) {
        if (mMusicAdapter != null) {
            mMusicAdapter.removeItem(musicInfo);
        }
    }

    /**
     * add one item
     */
    protected void addItem(MusicInfo musicInfo) {
        if (mMusicAdapter != null) {
            mMusicAdapter.addItem(musicInfo);
        }
    }

    /**
     * Ends paging at once: turns off more-data, drops the placeholder, shows the footer and
     * refreshes the list.
     */
    protected void setNoMoreDataDirect() {
        setIsMore(false);
        removeBottomView();
        addFooterView();
        if (mMusicAdapter != null) {
            mMusicAdapter.notifyDataSetChanged();
        }
    }

    private View mFooterView;

    protected void addFooterView() {
        // Removing first keeps the list from holding the same footer view twice.
        removeFooterView();
        if (mListView != null) {
            mListView.addFooterView(getmFooterView());
        }
    }

    /**
     * Creates the footer once and reuses the same view afterwards.
     */
    public View getmFooterView() {
        if (mFooterView == null) {
            mFooterView = new FooterMusicView(getActivity());
        }
        return mFooterView;
    }

    protected void removeFooterView() {
        if (null != mListView && mFooterView != null) {
            mListView.removeFooterView(mFooterView);
        }
    }

    protected void setCacheData(final boolean hasMore, final long musicCategoryId) {
        // The adapter's items are copied into a new list on the calling thread, so the background
        // writer does not read the adapter while it changes.
        final List<MusicInfo> musicInfos = new ArrayList<>();
        if (mMusicAdapter.getDatas() != null && mMusicAdapter.getDatas().size() > 0) {
            musicInfos.addAll(mMusicAdapter.getDatas());
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                MusicVo musicVo = new MusicVo();
                musicVo.hasMore = hasMore;
                musicVo.musicInfos = musicInfos;
                // Saves the list and its more-data flag as history for the category, which
                // loadCacheData reads back.
                MusicNetManager.getInstance().serializeHistoryData(getContext(), musicVo, musicCategoryId);
            }

        }).start();
    }

    /**
     * Empty hook; playMusic, stopMusic and onPause call it after changing shouldShowSelectItem so
     * a subclass can redraw the rows.
     */
    protected void notifyDataSetChanged() {

    }

    @Override
    public void categoryItemViewClick(MusicInfo musicInfo, int position) {

    }

    @Override
    public void playMusic(View view, MusicInfo musicInfo, int position, MusicPlayer.MusicBufferingUpdateListener musicBufferingUpdateListener) {
        // Only previews when the event comes from a MusicItemView.
        if (view != null && view instanceof MusicItemView) {
            if (currentSelectMusic != null && currentSelectMusic != musicInfo) {
                currentSelectMusic.shouldShowSelectItem = false;
            }
            currentSelectMusic = musicInfo;
            notifyDataSetChanged();
            // A local file whose MD5 matches the track's md5 plays from storage; otherwise the
            // remote url is streamed, after a no-network toast when offline.
            if (MusicConfigHelper.getFileMD5String(musicInfo.musicId).equals(musicInfo.md5)) {
                mMusicPlayer.playUrl(MusicConfigHelper.getMusicPathByMusicId(musicInfo.musicId), musicBufferingUpdateListener);
            } else {
                if (!(NetworkUtils.hasInternet(getContext()))) {
                    ToastManager.showNoNetworkToast(getContext());
                }
                mMusicPlayer.playUrl(musicInfo.url, musicBufferingUpdateListener);
            }
        }
    }

    @Override
    public void stopMusic(View view, MusicInfo musicInfo, int position) {
        if (mMusicPlayer != null) {
            if (currentSelectMusic != null) {
                currentSelectMusic.shouldShowSelectItem = false;
            }
            notifyDataSetChanged();
            mMusicPlayer.stop();
        }
    }

    @Override
    public void startToCamera(View view, MusicInfo musicInfo, int position) {
        // Selecting a track for the camera goes through downloadMusic, which ends in startRecord.
        if (musicInfo != null) {
            downloadMusic(musicInfo);
        }
    }

    @Override
    public void viewOnClick(View view, MusicInfo musicInfo, int position) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and closes any open download dialog when the fragment is destroyed.
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
        }
        dismissRenderDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page stops the preview and clears the highlight of the chosen track.
        if (mMusicPlayer != null) {
            if (currentSelectMusic != null) {
                currentSelectMusic.shouldShowSelectItem = false;
                notifyDataSetChanged();
            }
            mMusicPlayer.stop();
        }
    }

    /**
     * where the fragment was started from, SETTING by default
     */
    protected From getFrom() {
        // Falls back to SETTING when no origin was passed.
        return mFrom == null ? From.SETTING : mFrom;
    }

    protected void downloadMusic(final MusicInfo musicInfo) {
        // A file already on disk with a matching MD5 skips the download and goes straight to
        // startRecord.
        if (!MusicConfigHelper.getFileMD5String(musicInfo.musicId).equals(musicInfo.md5)) {
            if (!NetworkUtils.hasInternet(getActivity())) {
                ToastManager.showNoNetworkToast(getActivity());
            } else if (!FileUtil.hasRemainSize(3)) {
                ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "存储空间不足");
            } else {
                showRenderDialog();
                // Saves the track as audio.mp3 in the directory for its music id.
                MusicNetManager.getInstance().downLoadMusic(musicInfo.url, MusicConfigHelper.getMusicDirByMusicId(musicInfo.musicId), "audio.mp3", new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissRenderDialog();
                        ToastManager.showCenterToast(getActivity(), ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "哎呀，出错了，请重试");
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse=" + response);
                        // The MD5 is checked again after the download, so an incomplete or
                        // different file is reported as an error instead of being used.
                        if (!MusicConfigHelper.getFileMD5String(musicInfo.musicId).equals(musicInfo.md5)) {
                            dismissRenderDialog();
                            ToastManager.showCenterToast(getActivity(), ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "哎呀，出错了，请重试");
                        } else {
                            if (mRenderDialog != null) {
                                mRenderDialog.setProgress(100);
                            }
                            dismissRenderDialog();
                            // The path string from the download callback becomes the track's local
                            // path.
                            musicInfo.localPath = response;
                            // A page left while the track downloaded has no screen to hand it to.
                            if (getActivity() != null) {
                                startRecord(musicInfo);
                            }
                        }
                    }

                    @Override
                    public void onProgress(long total, long current) {
                        Log.d(TAG, "onProgress total=" + total + ",current=" + current);
                        // Opens the dialog again if it is not showing, since showRenderDialog only
                        // creates one when none exists.
                        showRenderDialog();
                        // For 512 of 1024 bytes this gives 50; 1024 of 1024 gives 100, which is
                        // held at 99 so only a verified file reaches 100.
                        int progress = (int) (current * 100 / total);
                        if (progress == 100) {
                            progress = 99;
                        }
                        // Progress only ever moves up, so late or repeated callbacks never move
                        // the bar back.
                        if (mRenderDialog != null && mRenderDialog.getProgress() < progress) {
                            mRenderDialog.setProgress(progress);
                        }
                    }
                });
            }
        } else {
            musicInfo.localPath = MusicConfigHelper.getMusicPathByMusicId(musicInfo.musicId);
            startRecord(musicInfo);
        }
    }


    protected void startRecord(MusicInfo musicInfo) {
        //report code
        if (musicInfo != null) {
            // The report action uses mFrom as it is, even if null, while the switch below uses
            // getFrom.
            musicInfo.mAction = SelectMusicPageReport.getAction(mFrom);
        }
        //report end
        switch (getFrom()) {
            case SETTING:
                // Opened from settings, the chosen track goes straight to the sticker screen.
                XunleiStickerActivity.startSelf(getActivity(), musicInfo);
                break;
            case VIDEORECORD:
            case VIDEOPUBLISH:
                // For the record and publish origins, the track goes back to the calling activity
                // under music_info with result code 40000, and this activity finishes.
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("music_info", musicInfo);
                data.putExtras(bundle);
                getActivity().setResult(40000, data);
                getActivity().finish();
                break;

        }
    }

    private void dismissRenderDialog() {
        try {
            if (mRenderDialog != null && mRenderDialog.isShowing()) {
                mRenderDialog.dismiss();
                // Clearing the field lets the next showRenderDialog create a fresh dialog; any
                // error while dismissing is only printed.
                mRenderDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRenderDialog() {
        try {
            // The dialog is built once per download; if building it throws, the error is printed
            // and the download continues without it.
            if (mRenderDialog == null) {
                mRenderDialog = VideoPublishProgressDialog.show(getActivity(), getResources().getString(R.string.xlps_file_download_music), false, null);
                mRenderDialog.setProgressColor(Color.WHITE);
                mRenderDialog.setShouldDrawPrecent(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Origin of the picker page, each with a lowercase text form returned by getText.
     */
    public enum From {
        SETTING("setting"), VIDEORECORD("videorecord"), VIDEOPUBLISH("videopublish");

        private final String mText;

        private From(String text) {
            this.mText = text;
        }

        public String getText() {
            return mText;
        }
    }

    /**
     * Values for mLoadCommentStatus: loading, failed and loaded.
     */
    protected static final int STATUS_LOADING = 0;//0 正在加载中
    protected static final int STATUS_LOAD_FAIL = 1;//1 加载失败
    protected static final int STATUS_LOAD_SUCCESS = 2;//2 加载成功
    protected static final int PAGESIZE = 20;
}
