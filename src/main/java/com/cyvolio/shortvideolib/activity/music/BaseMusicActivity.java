/*
 * Backs a screen for choosing background music. Music items appear in a paged list, and tapping
 * one previews it through a MusicPlayer. The chosen track is downloaded when its local file's MD5
 * does not match, then handed on according to where the screen was opened from. onCreate reads the
 * launch origin, binds the views and builds the adapter, whose scroll listener asks for the next
 * page near the end of the list. Paging is gated by two shared fields: mLoadCommentStatus and
 * isMoreData. A reused placeholder row, mBottomMusicInfo, is added while a page loads and removed
 * by setData. Disk cache reads and writes run on worker threads, and results come back to the main
 * thread through mHandler.
 */
package com.cyvolio.shortvideolib.activity.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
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

/**
 * Serves as the adapter's click and playback callback and as the list adapter's context provider.
 * Subclasses fill in the empty hooks for loading, refreshing rows and the header view.
 */
public class BaseMusicActivity extends FragmentActivity implements MusicAdapter.ViewOnClickListener,
        BaseCommonListAdapter.Callback {
    public static final String FROM = "from";
    /**
     * These are the values of mLoadCommentStatus. Only LOADING and LOAD_SUCCESS are assigned in
     * the code below.
     */
    protected static final int STATUS_LOADING = 0;
    protected static final int STATUS_LOAD_FAIL = 1;
    protected static final int STATUS_LOAD_SUCCESS = 2;
    protected final static int PAGESIZE = 20;
    private static final String TAG = BaseMusicActivity.class.getSimpleName();
    protected LinearLayout startCameraLin;
    protected ImageView closeImg;
    protected TextView titleTex;
    protected ImageView imgBack;
    protected TextView categoryNameTex;
    protected AlexListView mListView;
    protected MusicAdapter mMusicAdapter;
    protected SelectMusicPageReport mReport = new SelectMusicPageReport();
    protected MusicInfo mBottomMusicInfo;
    protected XLEmptyView mEmptyView;
    /**
     * Created during construction, so it posts to the main thread's looper; loadCache relies on
     * this to touch views after its background read.
     */
    protected Handler mHandler = new Handler();
    /**
     * Holds the orderId of the last item in the most recent non-empty page given to setData, and
     * stays 0 until then.
     */
    protected long startOrderId = 0;
    protected MusicPlayer mMusicPlayer;
    protected List<MusicInfo> mCacheMusicInfo;
    /**
     * When true, setData clears the adapter before adding a page, so the page replaces the list
     * instead of being appended.
     */
    protected boolean mIsFirst = true;
    /**
     * Starts at LOADING, which keeps isCanLoadMore false until the first setData marks success.
     */
    protected int mLoadCommentStatus = STATUS_LOADING;
    protected From mFrom;
    /**
     * Created lazily by showRenderDialog and set back to null on dismissal, so the next download
     * builds a fresh dialog.
     */
    private VideoPublishProgressDialog mRenderDialog = null;
    private View mFooterView;
    private boolean isMoreData;
    /**
     * Holds the item last passed to playMusic. Its shouldShowSelectItem flag is cleared when
     * another item plays, when playback stops, or when the screen pauses.
     */
    private MusicInfo currentSelectMusic;

    private void handleIntent() {
        // A missing extra leaves mFrom null, and getFrom then falls back to SETTING.
        mFrom = (From) getIntent().getSerializableExtra(FROM);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlps_activity_music_layout);
        // The order matters because initView must find mListView before initData sets the adapter
        // on it. The header is also added before the adapter is set.
        handleIntent();
        initView();
        initData();
    }

    protected void addBottomView() {
        // Removes the placeholder first so it never appears twice in the adapter.
        removeBottomView();
        if (mBottomMusicInfo != null) {
            addItem(mBottomMusicInfo);
        }
    }

    protected void removeBottomView() {
        if (mBottomMusicInfo != null) {
            removeItem(mBottomMusicInfo);
        }
    }

    protected void addItem(MusicInfo item) {
        if (mMusicAdapter != null) {
            mMusicAdapter.addItem(item);
        }
    }

    protected void removeItem(MusicInfo item) {
        if (mMusicAdapter != null) {
            mMusicAdapter.removeItem(item);
        }
    }

    protected void initData() {
        // The single placeholder instance is marked with viewType -1. Reusing the same object lets
        // removeItem find and remove it later.
        mBottomMusicInfo = new MusicInfo();
        mBottomMusicInfo.viewType = -1;
        mMusicPlayer = new MusicPlayer();
        mMusicAdapter = new MusicAdapter(this, this);
        mListView.setAdapter(mMusicAdapter);
        mListView.setAlexOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // This triggers when the last visible position reaches the next-to-last data
                // index. For example, with 20 items, a first visible row of 12 and 7 visible rows
                // gives 19 >= 19. Firing is gated by isCanLoadMore, which loadNextPageData closes
                // by setting LOADING.
                if (firstVisibleItem + visibleItemCount >= mMusicAdapter.getDatas().size() - 1 && isCanLoadMore()) {
                    // Offline, only a toast is shown and the status is left unchanged, so a later
                    // scroll tries again.
                    if (!NetworkUtils.hasInternet(getContext())) {
                        ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NORMAL,
                                "无网络连接");
                    } else {
                        // The placeholder row is appended before the page request; setData removes
                        // it when the page arrives.
                        addBottomView();
                        loadNextPageData();
                    }
                }
            }
        });
    }

    protected void initView() {
        mListView = (AlexListView) findViewById(R.id.list_music);
        closeImg = (ImageView) findViewById(R.id.img_close);
        titleTex = (TextView) findViewById(R.id.tex_title);
        startCameraLin = (LinearLayout) findViewById(R.id.lin_start_camera);
        View header = getHeaderView();
        if (header != null) {
            mListView.addHeaderView(header);
        }
        startCameraLin.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mReport.reportDirectCaptureClick();
                // Direct capture passes no music, so startRecord receives null.
                startRecord(null);
            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        imgBack = (ImageView) findViewById(R.id.img_back);
        categoryNameTex = (TextView) findViewById(R.id.tex_category_name);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        mEmptyView = (XLEmptyView) findViewById(R.id.empty_view);
    }

    protected void showEmptyView() {
        // Switches to the empty state only when the list has nothing to show, so a failed refresh
        // does not hide rows already displayed.
        if (mMusicAdapter == null || mMusicAdapter.getDatas() == null || mMusicAdapter.getDatas().size() == 0) {
            mEmptyView.switchViewType(XLEmptyView.ViewType.EMPTY);
        }
    }

    protected void showErrorView() {
        if (mMusicAdapter == null || mMusicAdapter.getDatas() == null || mMusicAdapter.getDatas().size() == 0) {
            mEmptyView.switchViewType(XLEmptyView.ViewType.ERROR);
        }
    }

    protected MusicVo loadCacheData(long categoryId, int source) {
        // The base ignores source and looks up the cache by category id only.
        return MusicNetManager.getInstance().deserializeHistoryData(getContext(), categoryId);
    }

    protected void loadCache(final long categoryId, final int source, final boolean fromError) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The deserialization runs on a worker thread. The list is then assigned and shown
                // inside the posted Runnable on the main thread.
                final MusicVo musicVo = loadCacheData(categoryId, source);
                final List<MusicInfo> cacheMusicInfo = musicVo != null ? musicVo.musicInfos : null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCacheMusicInfo = cacheMusicInfo;
                        showLoadingView(false);
                        if (mCacheMusicInfo != null && mCacheMusicInfo.size() > 0) {
                            // Cached items are shown with the hasMore flag saved alongside them,
                            // so paging can resume from the cache.
                            setData(mCacheMusicInfo, true, musicVo.hasMore);

                        } else {
                            // With no cached items, fromError chooses the error view over the
                            // empty view.
                            if (fromError) {
                                showErrorView();
                            } else {
                                showEmptyView();
                            }
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * Empty in the base. playMusic, stopMusic and onPause call it after changing
     * shouldShowSelectItem, so an override can redraw the rows.
     */
    protected void notifyDataSetChanged() {

    }

    protected void loadNetWorkData() {

    }

    protected void loadNextPageData() {
        // Marking LOADING closes isCanLoadMore until setData reports success; no request is made
        // in the base.
        if (isCanLoadMore() && !mMusicAdapter.getDatas().isEmpty()) {
            mLoadCommentStatus = STATUS_LOADING;
            Log.d(TAG, "loadNextPageData-------------------------------------------------");
        }
    }

    protected View getHeaderView() {
        return null;
    }

    protected From getFrom() {
        return mFrom == null ? From.SETTING : mFrom;
    }

    @Override
    public void viewOnClick(View v, MusicInfo musicInfo, int position) {
    }

    @Override
    public void playMusic(View v, MusicInfo musicInfo, int position,
            MusicPlayer.MusicBufferingUpdateListener listener) {
        // Only taps coming from a MusicItemView start playback; other views are ignored.
        if (v != null && v instanceof MusicItemView) {
            if (currentSelectMusic != null) {
                // Replaying the same item keeps its highlight; only a different previous item is
                // cleared.
                if (currentSelectMusic != musicInfo) {
                    currentSelectMusic.shouldShowSelectItem = false;
                }
            }
            currentSelectMusic = musicInfo;
            notifyDataSetChanged();

            // A local file whose MD5 differs from musicInfo.md5 is treated as absent, so the track
            // is streamed from its URL. Without a network the toast is shown but streaming is
            // still attempted.
            if (!MusicConfigHelper.getFileMD5String(musicInfo.musicId).equals(musicInfo.md5)) {
                if (!NetworkUtils.hasInternet(getContext())) {
                    ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "无网络连接");
                }
                mMusicPlayer.playUrl(musicInfo.url, listener);
            } else {
                mMusicPlayer.playUrl(MusicConfigHelper.getMusicPathByMusicId(musicInfo.musicId), listener);
            }

        }
    }

    @Override
    public void stopMusic(View v, MusicInfo musicInfo, int position) {
        if (mMusicPlayer != null) {
            if (currentSelectMusic != null) {
                currentSelectMusic.shouldShowSelectItem = false;
            }
            notifyDataSetChanged();
            mMusicPlayer.stop();
        }
    }

    @Override
    public void startToCamera(View v, MusicInfo musicInfo, int position) {
        if (musicInfo != null) {
            downloadMusic(musicInfo);
        }
    }

    protected void downloadMusic(final MusicInfo musicInfo) {
        // Three outcomes follow. A valid local file goes straight to startRecord. Otherwise a
        // download needs a network and FileUtil.hasRemainSize(3) to pass, and each failure only
        // shows a toast.
        if (!MusicConfigHelper.getFileMD5String(musicInfo.musicId).equals(musicInfo.md5)) {
            if (!NetworkUtils.hasInternet(this)) {
                ToastManager.showCenterToast(this, ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "无网络连接");
            } else if (FileUtil.hasRemainSize(3)) {
                showRenderDialog();
                MusicNetManager.getInstance().downLoadMusic(musicInfo.url,
                        MusicConfigHelper.getMusicDirByMusicId(musicInfo.musicId), "audio.mp3",
                        new OkHttpClientManager.ResultCallback<String>() {

                            @Override
                            public void onError(Request call, Exception e) {
                                dismissRenderDialog();
                                ToastManager.showCenterToast(BaseMusicActivity.this,
                                        ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "哎呀，出错了，请重试");
                            }

                            @Override
                            public void onProgress(long total, long currentLen) {
                                Log.d(TAG, "onProgress total=" + total + ",current=" + currentLen);
                                // Calling this on every progress tick is harmless, because
                                // showRenderDialog does nothing while a dialog already exists.
                                showRenderDialog();
                                // For example, 1500 of 6000 bytes gives 150000 / 6000 = 25
                                // percent.
                                int percent = (int) (currentLen * 100 / total);
                                if (mRenderDialog != null) {
                                    // The progress only moves upward, so out-of-order ticks never
                                    // move the bar backward.
                                    if (mRenderDialog.getProgress() < percent) {
                                        mRenderDialog.setProgress(percent);
                                    }
                                }

                            }

                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, "onResponse=" + response);
                                dismissRenderDialog();
                                // The downloaded file is checked against the expected MD5 again.
                                // Only a match sets localPath from the response and continues to
                                // recording.
                                if (!MusicConfigHelper.getFileMD5String(musicInfo.musicId).equals(musicInfo.md5)) {
                                    ToastManager.showCenterToast(BaseMusicActivity.this,
                                            ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "哎呀，出错了，请重试");
                                } else {
                                    musicInfo.localPath = response;
                                    startRecord(musicInfo);
                                }
                            }
                        });
            } else {
                ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "存储空间不足");
            }
        } else {
            musicInfo.localPath = MusicConfigHelper.getMusicPathByMusicId(musicInfo.musicId);
            startRecord(musicInfo);
        }
    }

    private void showRenderDialog() {
        // Failures while showing the dialog are printed and ignored, leaving mRenderDialog
        // unchanged.
        try {
            if (mRenderDialog == null) {
                mRenderDialog = VideoPublishProgressDialog.show(this, getResources().getString(
                        R.string.xlps_file_download_music), false, null);
                mRenderDialog.setProgressColor(Color.WHITE);
                mRenderDialog.setShouldDrawPrecent(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    @Override
    public Context getContext() {
        return this;
    }

    protected void startRecord(MusicInfo musicInfo) {

        // In SETTING mode the sticker activity is opened. The other two modes return result code
        // 40000 with the item under "music_info" and close the screen; musicInfo may be null after
        // direct capture.
        switch (getFrom()) {
            case SETTING:
                XunleiStickerActivity.startSelf(this, musicInfo);
                break;
            case VIDEORECORD:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("music_info", musicInfo);
                intent.putExtras(bundle);
                setResult(40000, intent);
                finish();
                break;
            case VIDEOPUBLISH:
                Intent publishIntent = new Intent();
                Bundle publishBundle = new Bundle();
                publishBundle.putSerializable("music_info", musicInfo);
                publishIntent.putExtras(publishBundle);
                setResult(40000, publishIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the preview and clears the highlight, so a paused screen never keeps
        // playing music.
        if (mMusicPlayer != null) {
            if (currentSelectMusic != null) {
                currentSelectMusic.shouldShowSelectItem = false;
                notifyDataSetChanged();
            }
            mMusicPlayer.stop();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMusicPlayer != null) {
            // The player is released and any download dialog is dismissed so neither outlives the
            // activity.
            mMusicPlayer.release();
        }
        dismissRenderDialog();
    }

    @Override
    public void categoryItemViewClick(MusicInfo o, int position) {

    }

    protected void setCacheData(final boolean hasMore, final long categoryId) {
        // The adapter's items are copied on the calling thread, so the background writer
        // serializes this snapshot rather than the live list.
        final List<MusicInfo> musicInfos = new ArrayList<>();
        if (mMusicAdapter.getDatas() != null && mMusicAdapter.getDatas().size() > 0) {
            musicInfos.addAll(mMusicAdapter.getDatas());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                MusicVo vo = new MusicVo();
                vo.hasMore = hasMore;
                vo.musicInfos = musicInfos;
                MusicNetManager.getInstance().serializeHistoryData(getContext(), vo, categoryId);
            }
        }).start();
    }

    protected void setData(List<MusicInfo> data, boolean setCache, boolean hasMore) {
        // The status becomes success and isMore is reset first. isMore is set to hasMore only when
        // the page is non-empty, so an empty page stops further paging.
        mLoadCommentStatus = STATUS_LOAD_SUCCESS;
        Log.d(TAG, "setData hasMore=" + hasMore);
        setIsMore(false);
        // Removes the placeholder added by the scroll listener before the new items go in, so it
        // never sits mid-list.
        removeBottomView();
        if (data != null && data.size() > 0) {
            if (mIsFirst) {
                mMusicAdapter.clear();
                mMusicAdapter.addItem(data);
            } else {
                mMusicAdapter.addItem(data);
            }
            if (!hasMore) {
                // The footer is added once no more pages exist. addFooterView removes any earlier
                // footer, so repeated calls leave a single footer.
                addFooterView();
            }
            setIsMore(hasMore);
            // Records the last item's orderId. For a page whose final item has orderId 57,
            // startOrderId becomes 57.
            startOrderId = data.get(data.size() - 1).orderId;
            Log.d(TAG, "setData startOrderId=" + startOrderId);
        } else {
            showEmptyView();
        }
    }

    public View getmFooterView() {
        // Built once and reused, so removeFooterView can remove the same instance that was added.
        if (mFooterView == null) {
            mFooterView = new FooterMusicView(this);
        }
        return mFooterView;
    }

    protected void addFooterView() {
        removeFooterView();
        if (mListView != null) {
            mListView.addFooterView(getmFooterView());
        }
    }

    protected void removeFooterView() {
        if (mListView != null && mFooterView != null) {
            mListView.removeFooterView(mFooterView);
        }
    }

    protected void setIsMore(boolean isMore) {
        this.isMoreData = isMore;
    }

    protected boolean getIsMore() {
        return isMoreData;
    }

    protected void showLoadingView(boolean visible) {
        if (visible) {
            mEmptyView.switchViewType(XLEmptyView.ViewType.LOADING);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private boolean isCanLoadMore() {
        // Returns true only when no page is in flight and the last setData reported more data.
        return mLoadCommentStatus != STATUS_LOADING && getIsMore();
    }

    /**
     * Lists the launch origins read from the FROM extra; each carries a text value returned by
     * getText.
     */
    public enum From {
        SETTING("setting"),//设置
        VIDEORECORD("videorecord"),//视频录制
        VIDEOPUBLISH("videopublish");//视频发布

        private final String mText;

        From(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }

    }
}
