/*
 * Loads music categories from the network and shows them in a grid capped at MAX_SIZE cells, with
 * a "more" cell that expands the full list. A network result is shown and then written to a cache.
 * A failed or empty request falls back to that cache while the grid is still empty. The entry with
 * categoryId 1 is taken out of the grid and handed, with the rest, to the host through
 * CallBackActivity. Network and cache results are posted through mHandler before they touch the
 * adapter. A category tap opens the music activity for that category.
 */
package com.cyvolio.shortvideolib.activity.music;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.XunleiShortVideoSdk;
import com.cyvolio.shortvideolib.activity.music.data.MusicInfo;
import com.cyvolio.shortvideolib.activity.music.data.MusicNetManager;
import com.cyvolio.shortvideolib.activity.music.data.MusicVo;
import com.cyvolio.shortvideolib.activity.music.data.ResultCallback;
import com.cyvolio.shortvideolib.activity.music.views.CategoryMoreView;
import com.cyvolio.shortvideolib.adapter.BaseCommonListAdapter;
import com.cyvolio.shortvideolib.hubble.data.SelectMusicPageReport;
import com.cyvolio.shortvideolib.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class MusicHeaderFragment extends Fragment implements MusicAdapter.ViewOnClickListener,
        BaseCommonListAdapter.Callback {
    private static final String TAG = MusicHeaderFragment.class.getSimpleName();
    private View mRootView;
    /**
     * Origin read from the arguments. It is passed on to the music activity and to the click
     * report.
     */
    private XunLeiBaseMusicFragment.From mFrom;
    private GridView mGridView;
    private List<MusicInfo> mMusicInfos;
    /**
     * Categories read back from the cache by loadCache on a worker thread.
     */
    private List<MusicInfo> mCacheMusicInfo;
    /**
     * Created with the fragment, so posted work runs on that thread's looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Offset and page size for the category request. startOrderId stays 0, so every loadData asks
     * for the first 30.
     */
    private long startOrderId = 0;
    private static final int PAGE_SIZE = 30;
    private static final int MAX_SIZE = 12;
    /**
     * Its viewType of 3 makes MusicAdapter draw it as the more cell.
     */
    private MusicInfo moreMusicInfo;//超过MAX_SIZE个分类时插入的more标签
    private MusicAdapter mCategoryAdapter;
    /**
     * Hot entry taken from cached data, while mNewHotMusciInfo holds the one from network data.
     * Both go to the host together.
     */
    private MusicInfo mHotCacheMusicInfo;
    private CallBackActivity mCallBackActivity;
    private MusicInfo mNewHotMusciInfo;

    public interface CallBackActivity{
        void loadCategorySuccess(MusicInfo hotCacheMusicInfo, MusicInfo newHotMusciInfo, List<MusicInfo> mMusicInfos, final List<MusicInfo> categoryDatas);
        void loadCategoryError(final List<MusicInfo> categoryDatas);
    }

    /**
     * handleIntent reads "from" back from the arguments, so the fragment must be made here.
     * Otherwise getArguments returns null.
     */
    public static MusicHeaderFragment getInstance(XunLeiBaseMusicFragment.From from) {
        MusicHeaderFragment fragment = new MusicHeaderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView-------------------------------------");
        mRootView = inflater.inflate(R.layout.xlps_fragment_music_category, container, false);
        handleIntent();
        initView(mRootView);
        // initData needs mGridView, which initView sets.
        initData();
        return mRootView;
    }

    private void handleIntent() {
        mFrom = (XunLeiBaseMusicFragment.From) getArguments().getSerializable("from");
    }

    private void initView(View view) {
        mGridView = (GridView) view.findViewById(R.id.grid_music);
    }

    private void initData() {
        mMusicInfos = new ArrayList<MusicInfo>();
        moreMusicInfo = new MusicInfo();
        moreMusicInfo.viewType = 3;

        mCategoryAdapter = new MusicAdapter(this, this);
        mGridView.setAdapter(mCategoryAdapter);

        loadData();
    }

    /***
     * 把hot的music分类从List<MusicInfo>中移除，并且返回它
     * @param musciInfos 音乐list
     * @return 返回hot音乐标签
     */
    private MusicInfo removeHotMusicCategory(List<MusicInfo> musciInfos){
       // Removes only the first entry with categoryId 1, changing the list in place, and returns
       // null if there is none. For cache data setData passes mCacheMusicInfo itself, so the
       // cached list loses that entry too.
       MusicInfo hotMusicInfo = null;
        for (MusicInfo musicInfo : musciInfos){
            if (musicInfo.categoryId == 1)
            {
                hotMusicInfo = musicInfo;
                break;
            }
        }
        if (hotMusicInfo != null)
        {
            musciInfos.remove(hotMusicInfo);
        }
        return hotMusicInfo;
    }

    /**
     * 判断最新拉取的数据是否比缓存数据的新
     * @param newMusicInfo
     */
    private boolean isNeedRefresh(MusicInfo newMusicInfo) {
        // Returns true when there is no cache, or when no cached entry has the new entry's
        // version. Example: cached versions 3 and 5 with a new version of 5 give false.
        if (mCacheMusicInfo == null || mCacheMusicInfo.size() == 0) {
            return true;
        }
        boolean isNeed = true;
        for (MusicInfo cacheMusicInfo : mCacheMusicInfo) {
            if(cacheMusicInfo.version == newMusicInfo.version) {
                isNeed = false;
                break;
            }
        }
        return isNeed;
    }

    /**
     * 从缓存拉取分类数据
     * @param isError 是否拉取数据失败
     */
    private void loadCache(final boolean isError) {
        // Reads the cache on a new thread, then posts back. A non-empty cache fills the grid
        // before the host is told of success. An empty cache leads to loadCategoryError when
        // isError is true, and otherwise to loadCategorySuccess with a null or empty list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCacheMusicInfo = loadCacheData();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCacheMusicInfo != null && mCacheMusicInfo.size() > 0){
                            setData(mCacheMusicInfo, true);
                            if (mCallBackActivity != null){
                                mCallBackActivity.loadCategorySuccess(mHotCacheMusicInfo,mNewHotMusciInfo,mCacheMusicInfo, mCategoryAdapter.getDatas());
                            }
                        }else {
                            if (isError){
                                if (mCallBackActivity != null){
                                    mCallBackActivity.loadCategoryError(mCategoryAdapter.getDatas());
                                }
                            }else {
                                if (mCallBackActivity != null){
                                    mCallBackActivity.loadCategorySuccess(mHotCacheMusicInfo,mNewHotMusciInfo,mCacheMusicInfo, mCategoryAdapter.getDatas());
                                }
                            }
                        }
                    }
                });

            }
        }).start();
    }

    private List<MusicInfo> loadCacheData() {
        // Uses the same -1L key that setCacheData writes with, so this reads back the last network
        // result saved.
        MusicVo cacheMusicVo = MusicNetManager.getInstance().deserializeHistoryData(getContext(), -1L);
        if (cacheMusicVo == null){
            return null;
        }else {
            return cacheMusicVo.musicInfos;
        }
    }

    /**
     * On error, an empty grid falls back to the cache. A filled grid is kept, and the host gets
     * the error while a toast is shown. On a response, a non-empty list is shown and cached. An
     * empty one leaves any existing grid, or loads the cache when the grid is empty.
     */
    private void loadData() {
        MusicNetManager.getInstance().getMusicCategory(new ResultCallback<String>() {

            @Override
            public void onError() {
                Log.d(TAG, "onError---------------------------------------");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCategoryAdapter == null || mCategoryAdapter.getDatas() == null || mCategoryAdapter.getDatas().size() == 0) {
                            loadCache(true);
                        } else {
                            if (mCallBackActivity != null){
                                mCallBackActivity.loadCategoryError(mCategoryAdapter.getDatas());
                                ToastManager.showCenterToast(getActivity(), ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, "哎呀，出错了，请重试");
                            }
                        }
                    }
                });
            }

            @Override
            public void onResponse(String result) {
                Log.d(TAG, "result=" + result);
                // Parsing runs on the callback's thread, and only the finished list is posted.
                final MusicVo newMusicVo = MusicVo.stringToMusicVo(result, 1, null);
                final List<MusicInfo> musicInfoLists = newMusicVo.musicInfos;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (musicInfoLists != null && musicInfoLists.size() > 0) {
                            // A copy is passed because setData removes the hot entry and may
                            // insert the more cell. newMusicVo is then cached with its list
                            // unchanged, hot entry included.
                            setData(new ArrayList<MusicInfo>(musicInfoLists), false);
                            //缓存从网络拉到的数据
                            setCacheData(newMusicVo);
                        }else {
                            if (mCategoryAdapter != null && mCategoryAdapter.getDatas() != null && mCategoryAdapter.getDatas().size() != 0){
                                return;
                            }
                            //从缓存拉取数据
                            loadCache(false);
                        }
                    }
                });
            }
        }, startOrderId, PAGE_SIZE);

    }

    /**
     * 设置缓存
     *
     * @param musicVo
     */
    private void setCacheData(final MusicVo musicVo) {
        // Writes the cache on a new thread, off the posted runnable.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MusicNetManager.getInstance().serializeHistoryData(getContext(), musicVo, -1L);
            }
        }).start();
    }


    /**
     * For network data, the host is told before the grid changes, so the adapter data it gets is
     * the previous contents. For cache data the caller notifies afterwards. Above MAX_SIZE, the
     * more cell is inserted at index 11 and the first 12 cells are shown. Example: 20 categories
     * become 21 entries, so the grid shows 11 categories plus more, and the more count is 21 - 12
     * = 9, the hidden ones.
     */
    private void setData(final List<MusicInfo> musicInfoList, final boolean fromCache) {
        if (fromCache){
            mHotCacheMusicInfo = removeHotMusicCategory(musicInfoList);
        }else {
            mNewHotMusciInfo = removeHotMusicCategory(musicInfoList);
            if (mCallBackActivity != null){
                mCallBackActivity.loadCategorySuccess(mHotCacheMusicInfo,mNewHotMusciInfo,musicInfoList, mCategoryAdapter.getDatas());
            }
        }
        if (musicInfoList != null && musicInfoList.size() > 0) {
            mMusicInfos = musicInfoList;
            mCategoryAdapter.clear();
            if (mMusicInfos.size() > MAX_SIZE){
                mMusicInfos.add(MAX_SIZE - 1,moreMusicInfo);
                mCategoryAdapter.addItem(mMusicInfos.subList(0,MAX_SIZE));
                mCategoryAdapter.setMoreViewCount(mMusicInfos.size() - MAX_SIZE);
            }else {
                mCategoryAdapter.addItem(mMusicInfos);
            }
        }
    }

    @Override
    public void playMusic(View v, MusicInfo musicInfo, int position, MusicPlayer.MusicBufferingUpdateListener musicBufferingUpdateListener) {

    }

    @Override
    public void stopMusic(View v, MusicInfo musicInfo, int position) {

    }

    @Override
    public void startToCamera(View v, MusicInfo musicInfo, int position) {

    }

    @Override
    public void viewOnClick(View v, MusicInfo musicInfo, int position) {
        // The more cell is the only CategoryMoreView, so tapping it drops that cell from
        // mMusicInfos and shows every category. A later setData inserts the cell again.
        if (v != null  && v instanceof CategoryMoreView) {
            if (mCategoryAdapter != null){
                mCategoryAdapter.clear();
                mMusicInfos.remove(moreMusicInfo);
                mCategoryAdapter.addItem(mMusicInfos);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void categoryItemViewClick(MusicInfo musicInfo, int position) {
        // getActivity is null once the fragment is detached, and then the tap is ignored.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            //是否是音乐页首页
            boolean isMusicHomePage = true;
            XunleiShortVideoSdk.startXunleiMusicActivityForResult(activity, musicInfo.categoryId, musicInfo.name, mFrom, isMusicHomePage, 10000);
            SelectMusicPageReport.reportMusicPageClick(musicInfo,mFrom,"class");
        }
    }

    /**
     * 从内部刷新数据
     */
    public void refreshData(){
        // Fetches again. A non-empty result replaces the grid, and an empty one leaves it as it
        // is.
        loadData();
    }

    /**
     * Must be set before results arrive for the host to hear about them. Each use checks it for
     * null.
     */
    public void setmCallBackActivity(CallBackActivity callBackActivity){
        mCallBackActivity = callBackActivity;
    }
}
