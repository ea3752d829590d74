/*
 * Lets the user pick a local video to publish. Once storage permission is granted, video files are
 * loaded on a worker thread, grouped by package name and sorted. convertToShow then turns the
 * groups into rows of three tiles, with one divider per group. The rows reach the list adapter
 * through an EventBus event that is handled on the main thread. A per-group row limit in mFoldMap
 * caps how much of each group is shown, and the limit grows when the user taps that group's More
 * tile. Tapping a video checks a local record of committed uploads, then computes the file's gcid
 * and asks a remote check whether the file exists; only a file that is not found opens the preview
 * screen.
 */
package com.cyvolio.shortvideolib.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.ui.XunleiStickerActivity;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.activity.preview.XlpsPreviewItem;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsVideoPreviewActivity;
import com.cyvolio.shortvideolib.hubble.Hubble;
import com.cyvolio.shortvideolib.provider.UploadItemDataUtils;
import com.cyvolio.shortvideolib.provider.dao.UploadItem;
import com.cyvolio.shortvideolib.provider.dao.VideoItem;
import com.cyvolio.shortvideolib.upload.Type;
import com.cyvolio.shortvideolib.upload.UploadMission;
import com.cyvolio.shortvideolib.upload.VideoCategory;
import com.cyvolio.shortvideolib.upload.VideoGroup;
import com.cyvolio.shortvideolib.upload.VideoItemAdapter;
import com.cyvolio.shortvideolib.upload.VideoItemManager;
import com.cyvolio.shortvideolib.upload.VideoItemWrapper;
import com.cyvolio.shortvideolib.upload.VideoShowItem;
import com.cyvolio.shortvideolib.upload.VideoUploadItemView;
import com.cyvolio.shortvideolib.upload.check.FileExistsRespItem;
import com.cyvolio.shortvideolib.upload.check.XunleiCheckCallback;
import com.cyvolio.shortvideolib.upload.check.XunleiUploadCheckManager;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.DeviceUtils;
import com.cyvolio.shortvideolib.utils.NetworkUtils;
import com.cyvolio.shortvideolib.utils.PermissionHelper;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.shortvideolib.view.EmptyView;
import com.cyvolio.shortvideolib.view.XLLoadIngView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseVideoFragment extends Fragment {
    private static final String TAG = ChooseVideoFragment.class.getSimpleName();
    /**
     * Rows shown per group at first, and the amount added per More tap. With ROW_UNIT tiles per
     * row, a group shows up to 3000 videos before a More tile appears.
     */
    private final static int INITAL_ROW = 1000;
    private final static int ROW_UNIT = 3;
    private final static int STEP_ROW = 1000;
    private final static int REQUEST_CODE_VIDEO_PUBLISH = 101;
    private final static int PERMISSION_WRITE_EXTERNAL_STORAGE_CODE = 103;
    private final static String EXTRA_TOPIC = "topic";
    private View mRootView;
    private ListView mListView;
    private VideoItemAdapter mAdapter;
    private VideoItemManager mManager;
    private List<VideoItem> mRawVideoList;
    private List<VideoGroup> mDataList;
    private List<VideoShowItem> mShowList;

    /**
     * Maps a group key to the number of rows it may show. Groups whose package name has no entry
     * are left out of the list entirely.
     */
    private HashMap<String, Integer> mFoldMap;
    private EmptyView mEmptyViewForLoading;
    private String mExtraTopic;
    private XunleiUploadCheckManager mUploadCheckManager;
    /**
     * Lets only one upload check run at a time. It is set when a tap starts a check and cleared on
     * every path that does not open the preview; onResume also clears it.
     */
    private volatile boolean mIsCheckingVideo = false;
    private Activity mActivity;
    /**
     * Holds the lower-cased paths of files whose upload record is committed. It stays null until
     * reloadData first runs, which is why hadUploadLocal checks for null.
     */
    private HashSet<String> mUploadedSet;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Reads the topic passed to the host activity, falling back to an empty string when the
        // activity has no intent.
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            mExtraTopic = intent.getStringExtra(EXTRA_TOPIC);
        } else {
            mExtraTopic = "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.xlps_sdk_fragment_choose_video, container, false);
        // Registers for events before any load starts, so the EventLoadData posted by loadData
        // always finds this subscriber. onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        initUI();
        // Data is loaded only once write permission is confirmed. When permission is missing, the
        // fragment requests it itself, so the answer comes back to onRequestPermissionsResult with
        // PERMISSION_WRITE_EXTERNAL_STORAGE_CODE.
        PermissionHelper.doWithPermissionChecked(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionHelper.CheckTipCallback() {
            @Override
            public void onPermissionGranted() {
                initData();
            }

            @Override
            public void onUserOnceDenied(String permission) {

            }

            @Override
            public void onPermissionDenied(String permission) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE_CODE);
            }
        });
        // Resets the tap guard whenever the view is rebuilt, so a check left unfinished in an
        // earlier view cannot block taps.
        mIsCheckingVideo = false;
        return mRootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE_CODE: {
                boolean hasNotGranted = grantResults.length == 0;
                // Any denied permission shows the tip instead of loading. An empty result array
                // (a cancelled request) counts as denied.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        hasNotGranted = true;
                    }
                }
                if (hasNotGranted) {
                    showEmptyView(true, R.string.xlps_read_sdcard_permission_not_granted_tip);
                } else {
                    initData();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Flattens the sorted groups into list rows of ROW_UNIT tiles each. Every tile is marked
     * uploaded when its lower-cased path is in mUploadedSet. Example with the initial limit of
     * 1000 rows: a group of 7 videos gives two full rows plus a row holding one tile, each with
     * rows = 3 and rowNum 0, 1 and 2, then a divider. Runs on a worker thread, reading mDataList
     * and mFoldMap.
     */
    private List<VideoShowItem> convertToShow() {
        List<VideoShowItem> totalShowList = new ArrayList<>();
        int groupCount = mDataList.size();
        int groupIndex = 0;
        for (VideoGroup group : mDataList) {
            String packageName = group.packageName;
            Integer rows = mFoldMap.get(packageName);
            if (rows == null) {
                continue;
            }
            Log.i("wang.log.rows", "rows: " + rows);

            // needMore is true only when the group holds more videos than its row limit allows. In
            // that case count is an exact multiple of ROW_UNIT, so remainItemCount is 0.
            boolean needMore = rows * ROW_UNIT < group.itemList.size();
            int count = needMore ? rows * ROW_UNIT : group.itemList.size();
            int rowCount = count / ROW_UNIT;
            int remainItemCount = count % ROW_UNIT;
            int groupTotalRowCount = remainItemCount > 0 ? rowCount + 1 : rowCount;
            int currentRow = 0;
            for (int i = 0; i != rowCount; i++) {
                VideoShowItem baseItem = new VideoShowItem();
                baseItem.appName = group.appName;
                baseItem.packageName = group.packageName;
                baseItem.type = Type.body;
                baseItem.items = new ArrayList<>();
                for (int j = 0; j != ROW_UNIT; j++) {
                    int index = i * ROW_UNIT + j;
                    VideoItemWrapper itemWrapper = new VideoItemWrapper(group.itemList.get(index), VideoItemWrapper.WrapperType.VideoItem);
                    itemWrapper.uploaded = mUploadedSet.contains(itemWrapper.getVideoItem().getFileAbsolutePath().toLowerCase());
                    baseItem.items.add(itemWrapper);
                }
                baseItem.rows = groupTotalRowCount;
                baseItem.rowNum = currentRow++;
                totalShowList.add(baseItem);
            }
            // The last full row gives up its third video to a More tile. extra counts the hidden
            // videos plus the one displaced. For example, 3001 videos with 1000 rows: 3001 - 3000
            // + 1 = 2.
            if (needMore) {
                VideoShowItem baseItem = totalShowList.get(totalShowList.size() - 1);
                baseItem.items.remove(2);
                baseItem.extra = group.itemList.size() - rows * ROW_UNIT + 1;
                // The More tile wraps an otherwise empty VideoItem that carries only the group's
                // package and app name. The click listener reads that package name to find the
                // group to expand.
                VideoItem videoItem = new VideoItem();
                videoItem.setPackageName(baseItem.packageName);
                videoItem.setAppName(baseItem.appName);
                baseItem.items.add(new VideoItemWrapper(videoItem, VideoItemWrapper.WrapperType.More));
            } else if (remainItemCount != 0) {
                VideoShowItem baseItem = new VideoShowItem();
                baseItem.appName = group.appName;
                baseItem.packageName = group.packageName;
                baseItem.type = Type.body;
                baseItem.items = new ArrayList<>();
                for (int j = 0; j != remainItemCount; j++) {
                    int index = rowCount * ROW_UNIT + j;
                    VideoItemWrapper itemWrapper = new VideoItemWrapper(group.itemList.get(index), VideoItemWrapper.WrapperType.VideoItem);
                    itemWrapper.uploaded = mUploadedSet.contains(itemWrapper.getVideoItem().getFileAbsolutePath().toLowerCase());
                    baseItem.items.add(itemWrapper);
                }
                baseItem.rows = rowCount + 1;
                baseItem.rowNum = currentRow++;
                totalShowList.add(baseItem);
            }

            // The divider's extra encodes two facts: 3 means the last group with a More tile, 2
            // means More but not last, 1 means last without More, and 0 means neither. groupIndex
            // advances only for groups that have a fold entry, but it is compared with the count
            // of all groups.
            VideoShowItem divider = new VideoShowItem();
            if (groupIndex == groupCount - 1 && needMore) {
                divider.extra = 3;
            } else if (needMore) {
                divider.extra = 2;
            } else if (groupIndex == groupCount - 1) {
                divider.extra = 1;
            } else {
                divider.extra = 0;
            }
            divider.type = Type.divider;
            totalShowList.add(divider);
            groupIndex++;
        }
        return totalShowList;
    }

    /**
     * Returns false until reloadData has built the uploaded set. Paths are compared in lower case,
     * matching how the set is filled.
     */
    private boolean hadUploadLocal(VideoItem videoItem) {
        return mUploadedSet != null && mUploadedSet.contains(videoItem.getFileAbsolutePath().toLowerCase());
    }

    /**
     * Builds the list, the adapter and the fold limits, then starts the first full load. It is
     * reached either from the permission callback or after the runtime permission is granted.
     */
    private void initData() {
        initFolderMap();
        mDataList = new ArrayList<>();
        mManager = VideoItemManager.getInstance(mActivity);
        mListView = (ListView) mRootView.findViewById(R.id.list_video);
        mShowList = new ArrayList<>();
        mAdapter = new VideoItemAdapter(mActivity, mShowList);
        mListView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(new VideoUploadItemView.OnVideoItemClickListener() {
            @Override
            public void OnClick(View view, VideoUploadItemView videoItemView, VideoItem videoItem) {
                switch (videoItemView.getMode()) {
                    // A More tap raises that group's limit by STEP_ROW, for example from 1000 to
                    // 2000 rows, or 6000 tiles. It then re-flattens the groups already loaded,
                    // without querying the files again.
                    case more: {
                        if (!TextUtils.isEmpty(videoItem.getPackageName())) {
                            Integer oldCache = mFoldMap.get(videoItem.getPackageName());
                            Integer extra;
                            if (oldCache == null) {
                                extra = INITAL_ROW;
                            } else {
                                extra = oldCache + STEP_ROW;
                            }
                            mFoldMap.put(videoItem.getPackageName(), extra);
                            loadData(false);
                        }
                        break;
                    }
                    default:
                        openVideoItem(videoItem);
                }
            }
        });
        loadData(true);
    }

    /**
     * Seeds each VideoCategory name with the initial row limit. A group is displayed only when its
     * package name matches one of these names or has been added by a More tap.
     */
    private void initFolderMap() {
        mFoldMap = new HashMap<String, Integer>();
        for (VideoCategory category : VideoCategory.values()) {
            mFoldMap.put(category.getName(), INITAL_ROW);
        }
    }

    private void initUI() {
        mEmptyViewForLoading = (EmptyView) mRootView.findViewById(R.id.empty_view);
        showLoadingView(true, R.string.xlps_loading);

        // The close button assumes the host activity is XunleiStickerActivity; the cast fails
        // under any other host.
        View backButtonView = mRootView.findViewById(R.id.ib_choose_video_close);
        backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XunleiStickerActivity xunleiStickerActivity = (XunleiStickerActivity) getActivity();
                xunleiStickerActivity.changeTabToRecorder();
            }
        });
    }

    /**
     * Runs on the shared worker pool. reload re-reads files and upload records before flattening.
     * The finished rows go to onEventMainThread through EventBus, so the adapter is touched only
     * on the main thread.
     */
    private void loadData(final boolean reload) {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                if (reload) {
                    reloadData();
                }
                EventBus.getDefault().post(new EventLoadData(convertToShow()));
            }
        });
    }

    /**
     * Opens the preview for a tapped video only when the device is online, no other check is
     * running, the file is not recorded locally as committed, and the remote check reports the
     * file as absent.
     */
    private void openVideoItem(final VideoItem videoItem) {
        if (!NetworkUtils.hasInternet(getContext())) {
            ToastManager.showNoNetworkToast(getContext());
            return;
        }
        if (mIsCheckingVideo) {
            return;
        }
        mIsCheckingVideo = true;
        reportLocalVideoClick();
        if (hadUploadLocal(videoItem)) {
            showHadUploadTip();
            mIsCheckingVideo = false;
            return;
        }
        showLoadingView(true, R.string.xlps_empty_text);
        if (mUploadCheckManager == null) {
            mUploadCheckManager = new XunleiUploadCheckManager();
        }
        // The gcid is computed once from the file and cached on the item, so later taps reuse it.
        // Hashing and the check run on a worker thread.
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(videoItem.getGcid())) {
                    videoItem.setGcid(DeviceUtils.calcGcid(videoItem.getFileAbsolutePath()));
                }
                mUploadCheckManager.check(videoItem.getGcid(), new XunleiCheckCallback() {
                    @Override
                    public void onCheckComplete(final int resultCode, final List<FileExistsRespItem> items) {
                        // The check callback may arrive off the main thread, so the view updates
                        // are posted to the root view.
                        mRootView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resultCode == XunleiUploadCheckManager.CODE_SUCCESS) {
                                    showLoadingView(false, R.string.xlps_empty_text);
                                    // A null or empty result, or a first item reporting that the
                                    // file does not exist, all count as not yet uploaded.
                                    if (items == null || items.size() <= 0 || !items.get(0).isExists()) {
                                        showEmptyView(false, R.string.xlps_no_file);

                                        //跳转到预览页面
                                        ShotDraft shotDraft = new ShotDraft();
                                        shotDraft.mId = new Date().getTime();
                                        shotDraft.mIsLocalVideo = true;
                                        shotDraft.mVideos = new LinkedHashMap<String, Long>();
                                        shotDraft.mVideos.put(videoItem.getFileAbsolutePath(), videoItem.getDuration());
                                        new LinkedHashMap<String, Long>().put(videoItem.getFileAbsolutePath(), videoItem.getDuration());
                                        shotDraft.mComposeVideoPath = videoItem.getFileAbsolutePath();
                                        Log.d("dengqu", "shotDraft.mComposeVideoPath =" + shotDraft.mComposeVideoPath);
                                        XlpsPreviewItem xlpsPreviewItem = new XlpsPreviewItem();
                                        xlpsPreviewItem.mPreviewShotDraft = shotDraft;
                                        // After the preview opens, the tap guard stays set until
                                        // onResume clears it when this screen returns.
                                        xlpsPreviewItem.mRequestCode = REQUEST_CODE_VIDEO_PUBLISH;
                                        xlpsPreviewItem.mFrom = "local";
                                        XlpsVideoPreviewActivity.startActivity(getContext(), xlpsPreviewItem);
                                    } else {
                                        showHadUploadTip();
                                        mIsCheckingVideo = false;
                                    }
                                } else {
                                    showLoadingView(false, R.string.xlps_empty_text);
                                    mIsCheckingVideo = false;
                                }
                            }
                        });
                    }
                });
            }
        });

    }

    private void reloadData() {
        // Re-queries every video from the manager and rebuilds the groups from scratch. Keys that
        // map to an empty list are skipped, and a group's app name is taken from its first item.
        mRawVideoList = mManager.load();
        mDataList.clear();
        HashMap<String, List<VideoItem>> map = mManager.toMap(mRawVideoList);
        for (String key : map.keySet()) {
            List<VideoItem> itemList = map.get(key);
            if (itemList.isEmpty()) {
                continue;
            }
            VideoItem sample = itemList.get(0);
            VideoGroup group = new VideoGroup();
            group.appName = sample.getAppName();
            group.packageName = key;
            group.itemList = itemList;
            mDataList.add(group);
        }
        // Sorts by sort weight in descending order, then by group size in descending order. For
        // example, weights 5 and 2 compare as 2 - 5 = -3, so the weight-5 group comes first; with
        // equal weights, a group of 10 comes before a group of 4.
        Collections.sort(mDataList, new Comparator<VideoGroup>() {
            @Override
            public int compare(VideoGroup o1, VideoGroup o2) {
                int sort1 = mManager.getVideoGroupSortWeight(o1);
                int sort2 = mManager.getVideoGroupSortWeight(o2);
                if (sort1 != sort2) {
                    return sort2 - sort1;
                } else {
                    return o2.itemList.size() - o1.itemList.size();
                }
            }
        });

        // Builds the uploaded set from the stored upload records of the files just loaded.
        mUploadedSet = new HashSet<>();
        List<String> filePathList = new ArrayList<>();
        for (VideoItem videoItem : mRawVideoList) {
            filePathList.add(videoItem.getFileAbsolutePath());
        }
        UploadItemDataUtils dataUtils = new UploadItemDataUtils(UploadItem.class);
        List<UploadItem> uploadItems = dataUtils.loadByPathList(filePathList);
        if (uploadItems != null) {
            for (UploadItem item : uploadItems) {
                UploadMission.UploadState uploadState = null;
                if (item.getUploadState() != null) {
                    // The stored state is an ordinal of UploadMission.UploadState, so it is turned
                    // back into the enum by index. A null state is ignored.
                    uploadState = UploadMission.UploadState.values()[item.getUploadState()];
                }
                if (uploadState != null && uploadState == UploadMission.UploadState.committed) {
                    String path = item.getFileAbsolutePath().toLowerCase(); //注意大小写问题
                    if (!mUploadedSet.contains(path)) {
                        mUploadedSet.add(path);
                    }
                }
            }
        }
    }

    /**
     * Computes a gcid for each file and keeps only the first video seen for each gcid, in the
     * original order. A null list or a list with fewer than two items is returned unchanged. Each
     * file is hashed every time this runs.
     */
    private List<VideoItem> removeDuplicateVideo(List<VideoItem> rawList) {
        List<VideoItem> currentList = rawList;
        if (currentList != null && currentList.size() >= 2) {
            List<VideoItem> duplicateRemovedList = new ArrayList<>();
            List<String> allGcidList = new ArrayList<>();
            for (VideoItem videoItem : currentList) {
                allGcidList.add(DeviceUtils.calcGcid(videoItem.getFileAbsolutePath()));
            }
            List<String> noRepeatGcidList = new ArrayList<>();
            for (int i = 0; i < allGcidList.size(); i++) {
                String gcid = allGcidList.get(i);
                if (!noRepeatGcidList.contains(gcid)) {
                    noRepeatGcidList.add(gcid);
                    duplicateRemovedList.add(currentList.get(i));
                }
            }
            allGcidList.clear();
            noRepeatGcidList.clear();
            currentList = duplicateRemovedList;
        }
        return currentList;
    }

    private void reportLocalVideoClick() {
        Map<String, String> keyValues = new HashMap<String, String>();
        Hubble.onEvent("shoot_select_local_video_click", keyValues);
    }

    private void reportVideoDuplicate() {
        Map<String, String> keyValues = new HashMap<String, String>();
        Hubble.onEvent("shoot_select_local_video_duplicate", keyValues);
    }

    /**
     * Shows or hides the empty layout and sets its message. Showing it hides the loading overlay,
     * and hiding it stops its spinner. Nothing happens when the layout view is absent.
     */
    private void showEmptyView(boolean needShowEmptyLayout, int stringId) {
        View emptyView = mRootView.findViewById(R.id.video_empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(needShowEmptyLayout ? View.VISIBLE : View.GONE);
            XLLoadIngView loadIngView = (XLLoadIngView) emptyView.findViewById(R.id.loading_progress);
            if (needShowEmptyLayout) {
                // showLoadingView(false) never calls back into this method, so the two methods
                // cannot recurse into each other.
                showLoadingView(false, R.string.xlps_empty_text);
            } else {
                loadIngView.stopLoading();
                loadIngView.setVisibility(View.GONE);
            }
            emptyView.findViewById(R.id.empty_icon).setVisibility(needShowEmptyLayout ? View.VISIBLE : View.GONE);
            TextView emptyTextView = (TextView) emptyView.findViewById(R.id.empty_message);
            emptyTextView.setText(stringId);
        }
    }

    /**
     * Besides the toast, each duplicate tap is reported as an analytics event.
     */
    private void showHadUploadTip() {
        ToastManager.showCenterToast(getContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, getString(R.string.xlps_uploaded_tip));
        reportVideoDuplicate();
    }

    private void showLoadingView(boolean needShows, int stringId) {
        if (needShows) {
            mEmptyViewForLoading.setVisibility(View.VISIBLE);
            mEmptyViewForLoading.showLoadingBarAndText(needShows, stringId);
            // Showing the loading overlay always hides the empty layout, so the two never appear
            // together.
            showEmptyView(false, stringId);
        } else {
            mEmptyViewForLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventLoadData event) {
        // Replaces the shown rows with the list built on the worker thread. An empty result shows
        // the no-file message in place of the list.
        mShowList = event.videoShowItemList;
        mAdapter.resetData(mShowList);
        mAdapter.notifyDataSetChanged();
        if (mShowList.isEmpty()) {
            showEmptyView(true, R.string.xlps_no_file);
        } else {
            showLoadingView(false, R.string.xlps_empty_text);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the tap guard so that a video can be picked again after coming back from the
        // preview screen.
        mIsCheckingVideo = false;
    }

    /**
     * Carries the flattened rows from the worker thread to the main-thread subscriber.
     */
    static class EventLoadData {
        public List<VideoShowItem> videoShowItemList;

        EventLoadData(List<VideoShowItem> videoShowItemList) {
            this.videoShowItemList = videoShowItemList;
        }
    }

}
