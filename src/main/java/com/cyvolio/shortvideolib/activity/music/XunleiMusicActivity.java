/*
 * Lists the music of one category named in the launch intent, paging 20 items at a time from the
 * network and falling back to the cache when nothing is loaded. Picking a track sends it back to
 * the caller as an activity result and closes the screen. The activity also closes once a video is
 * published, through a shared publish listener.
 */
package com.cyvolio.shortvideolib.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.cyvolio.shortvideolib.XunleiPublishFinisher;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicNetManager;
import com.cyvolio.shortvideolib.activity.music.data.MusicVo;
import com.cyvolio.shortvideolib.activity.music.data.ResultCallback;
import com.cyvolio.shortvideolib.adapter.BaseCommonListAdapter;

import java.util.List;

public class XunleiMusicActivity extends BaseMusicActivity implements BaseCommonListAdapter.Callback {
    private static final String TAG = XunleiMusicActivity.class.getSimpleName();
    /**
     * Intent extra keys. startSelf writes the id and name but not the load-data flag, so
     * mNeedRefresh stays false for activities it launches.
     */
    public static final String CATEGORY_NAME = "category_name";
    public static final String CATEGORY_ID = "category_Id";
    public static final String CATEGORY_SHOULD_LOAD_DATA = "category_should_load_data";
    private long categoryId;
    private String mCategory;

    /**
     * The category id is required. A missing extra leaves the default of -1, and onCreate throws
     * before any loading starts.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        categoryId = intent.getLongExtra(CATEGORY_ID, -1);
        mCategory = intent.getStringExtra(CATEGORY_NAME);
        mNeedRefresh = intent.getBooleanExtra(CATEGORY_SHOULD_LOAD_DATA, false);
        if (categoryId == -1) {
            throw new IllegalStateException("categoryId is -1");
        }
    }

    /**
     * Must run after handleIntent, because loadNetWorkData reads categoryId and mCategory.
     */
    private void init() {
        imgBack.setVisibility(View.VISIBLE);
        categoryNameTex.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mCategory)) {
            categoryNameTex.setText(mCategory);
        }
        showLoadingView(true);

        loadNetWorkData();
        registerPublishedFinish();
    }

    public static void startSelf(Context context, long categoryId, String categoryName) {
        // Callers that give no origin are treated as SETTING, which startRecord accepts.
        startSelf(context, categoryId, categoryName, From.SETTING);
    }

    private boolean mNeedRefresh;

    public static void startSelf(Context context, long categoryId, String categoryName, From from) {

        Intent intent = new Intent(context, XunleiMusicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(CATEGORY_ID, categoryId);
        bundle.putString(CATEGORY_NAME, categoryName);
        bundle.putSerializable("from", from);
        intent.putExtras(bundle);
        // Only an Activity can receive the picked track back, through onActivityResult with
        // REQUESST_CODE_MUSIC. Other contexts just open the screen.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, XunleiCategoryActivity.REQUESST_CODE_MUSIC);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
        init();
    }

    private XunleiPublishFinisher.PublishedListener mPublishedListener;

    private void registerPublishedFinish() {
        mPublishedListener = XunleiPublishFinisher.getPublishedListener(this);
        XunleiPublishFinisher.getInstance().registerPublishedListener(mPublishedListener);
    }

    @Override
    protected void loadNetWorkData() {
        // The response callback hides the loading view even for a null response, so the spinner
        // never hangs. A non-empty page is shown and cached. An empty page or an error loads the
        // cache only when the adapter has no rows, and the last loadCache argument marks whether
        // it follows an error.
        MusicNetManager.getInstance().getMusicByCategoryId(new ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Music", "response=" + response);
                        showLoadingView(false);
                        if (response == null) {
                            return;
                        }
                        // The category name is passed into parsing, unlike the hot list in
                        // XunleiCategoryActivity, which passes null.
                        MusicVo vo = MusicVo.stringToMusicVo(response, 2, mCategory);
                        if (vo.musicInfos != null && vo.musicInfos.size() > 0) {
                            List<MusicInfo> musicInfos = vo.musicInfos;
                            setData(musicInfos, false, vo.hasMore);
                            setCacheData(vo.hasMore, categoryId);
                        } else {
                            if (mMusicAdapter == null || mMusicAdapter.getDatas() == null || mMusicAdapter.getDatas().size() == 0) {
                                loadCache(categoryId, 2, false);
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
                        showLoadingView(false);
                        removeBottomView();
                        mLoadCommentStatus = STATUS_LOAD_FAIL;
                        if (mMusicAdapter == null || mMusicAdapter.getDatas() == null || mMusicAdapter.getDatas().size() == 0) {
                            loadCache(categoryId, 2, true);
                        }
                    }
                });
            }
        }, categoryId, startOrderId, 20);
    }

    @Override
    protected void loadNextPageData() {
        super.loadNextPageData();
        // Clearing mIsFirst makes the next page append to the list rather than replace it.
        mIsFirst = false;
        Log.d(TAG, "loadNextPageData---------------------------------=" + "HOT_CATEGORY_ID=" + categoryId + ",PAGESIZE=" + 20 + ",startOrderId=" + startOrderId);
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
        // Unregisters the listener registered in init, so a later publish does not finish this
        // destroyed activity.
        XunleiPublishFinisher.getInstance().unRegisterPublishedListener(mPublishedListener);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void startRecord(MusicInfo musicInfo) {
        // For SETTING, VIDEORECORD and VIDEOPUBLISH, returns the track under "music_info" with
        // REQUESST_CODE_MUSIC as the result code. Any other origin does nothing.
        switch (getFrom()) {
            case SETTING:
            case VIDEORECORD:
            case VIDEOPUBLISH:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("music_info", musicInfo);
                intent.putExtras(bundle);
                setResult(XunleiCategoryActivity.REQUESST_CODE_MUSIC, intent);
                finish();
                break;
        }
    }
}
