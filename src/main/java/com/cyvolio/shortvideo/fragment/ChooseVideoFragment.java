/*
 * Shows the device's local videos grouped by source app in a three-column list, and lets the user
 * pick one to publish or switch to pasting a link. Once storage permission is granted, initList
 * sets up the adapter, and postRows runs buildGroups and buildRows on a worker thread. It then
 * posts a RowsEvent through EventBus, which onEventMainThread hands to the adapter. groups,
 * committedPaths and uploadCounts are shared between those steps: buildGroups fills the first two,
 * and the rows are rebuilt from them whenever a group's more cell raises that group's entry in
 * uploadCounts. The EventBus registration made in onCreate is removed in onDestroy.
 */
package com.cyvolio.shortvideo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideo.stats.ActivityLauncher;
import com.cyvolio.shortvideo.stats.events.StatEvent;
import com.cyvolio.shortvideo.activity.VideoParseActivity;
import com.cyvolio.shortvideo.activity.VideoPublishLocal2Activity;
import com.cyvolio.shortvideo.provider.UploadItemDataUtils;
import com.cyvolio.shortvideo.provider.dao.UploadItem;
import com.cyvolio.shortvideo.provider.dao.VideoItem;
import com.cyvolio.shortvideo.upload.AdapterItem;
import com.cyvolio.shortvideo.upload.UploadItemManager;
import com.cyvolio.shortvideo.upload.UploadMission;
import com.cyvolio.shortvideo.upload.VideoCategory;
import com.cyvolio.shortvideo.upload.VideoGroup;
import com.cyvolio.shortvideo.upload.VideoItemAdapter;
import com.cyvolio.shortvideo.upload.VideoItemWrapper;
import com.cyvolio.shortvideo.upload.VideoUploadItemView;
import com.cyvolio.shortvideo.utils.PermissionHelper;
import com.cyvolio.shortvideo.video.ShortVideo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@Instrumented
public class ChooseVideoFragment extends Fragment {
    private static final String TAG = ChooseVideoFragment.class.getSimpleName();
    private static int sequence = 0;

    private ListView videoList;
    private View rootView;
    private List<VideoItem> videos;
    private UploadItemManager uploadManager;
    private List<VideoGroup> groups;
    private Activity activity;
    /**
     * Lower-cased absolute paths of videos whose stored upload record is in the committed state;
     * buildRows checks each video's lower-cased path against this set to set the wrapper's
     * uploaded flag.
     */
    private HashSet<String> committedPaths;
    private VideoItemAdapter adapter;
    private List<AdapterItem> rows;
    /**
     * Per category name, the number of three-video rows shown before a group is cut off with a
     * more cell; it starts at 3 for each VideoCategory and grows by 7 on each tap of more.
     */
    private HashMap<String, Integer> uploadCounts;
    private String topic;

    /**
     * Sort key for groups, higher first. Two named apps lead with 5 and 4, any category not listed
     * here gets 3, com_xlredapple_camera gets 2 and others gets 1, so others ends the list.
     */
    private int getCategoryRank(VideoGroup item) {
        if (VideoCategory.com_tencent_mm.getName().equals(item.category)) { // 微信排第一
            return 5;
        }
        if (VideoCategory.com_smile_gifmaker.getName().equals(item.category)) { // 快手排第二
            return 4;
        }
        if (VideoCategory.com_xlredapple_camera.getName().equals(item.category)) { // 排在未列出的应用之后
            return 2;
        }

        if (VideoCategory.others.getName().equals(item.category)){ // 其他排最后
            return 1;
        }

        return 3;
    }

    private void bindClickListeners() {
        // The loading state stays up until onEventMainThread receives built rows, or until a
        // permission refusal replaces it with a message.
        showLoading(true);
        // 返回
        rootView.findViewById(R.id.ib_choose_video_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // 关闭当前界面
                        activity.finish();
                    }
                });

        // 粘贴链接
        rootView.findViewById(R.id.btn_choose_video_paste_url).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // 上报统计数据 -- 粘贴链接按钮
                        reportPasteClick();

                        // 跳转到粘链接Activity页
                        VideoParseActivity.start(activity, topic, 102);
                    }
                });
    }

    /**
     * Sends the next statistic for the chosen video on a CustomThreadPool worker, so the report
     * does not run on the UI thread that handled the click.
     */
    private void reportNextClick(final VideoItem item) {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                ActivityLauncher.report(activity,
                        new StatEvent(activity, item, "upload_page", "next"));
            }
        });
    }

    /**
     * Builds the row list off the main thread. When rebuild is true it also reloads groups and
     * upload states from storage; when false it reuses the current groups and only re-slices them
     * with the latest uploadCounts. The result reaches the UI only through the RowsEvent handled
     * in onEventMainThread, so the fragment must be registered with EventBus for the rows to
     * appear.
     */
    private void postRows(final boolean rebuild) {
        CustomThreadPool.asyncWork(new Runnable() {
                @Override
                public void run() {
                    if (rebuild) {
                        buildGroups();
                    }
                    EventBus.getDefault().post(new RowsEvent(buildRows()));
                }
            });
    }

    /**
     * Carries a freshly built row list from the worker thread to onEventMainThread.
     */
    static class RowsEvent {
        public List<AdapterItem> rows;

        RowsEvent(List<AdapterItem> rows) {
            this.rows = rows;
        }
    }

    /**
     * Switches the shared empty_view to its message state: it hides the spinner, shows the icon
     * and sets the given text resource. It does nothing if the layout has no empty_view.
     */
    private void showEmptyMessage(boolean toShow, int message) {
        View empty = rootView.findViewById(R.id.empty_view);
        if (empty != null) {
            empty.setVisibility(toShow ? View.VISIBLE : View.GONE);
            empty.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            empty.findViewById(R.id.empty_icon).setVisibility(toShow ? View.VISIBLE : View.GONE);
            TextView emptyMessage = (TextView) empty.findViewById(R.id.empty_message);
            emptyMessage.setText(message);
        }
    }

    /**
     * Fixed label given to the others group, used in place of an app name taken from its first
     * video.
     */
    private String getOthersLabel() {
        return "zh_cn=其他&zh_tw=其他&=others";
    }

    /**
     * Puts empty_view into its loading state with the spinner and the file_loading text; passing
     * false hides the whole view.
     */
    private void showLoading(boolean toShow) {
        View empty = rootView.findViewById(R.id.empty_view);
        if (empty != null) {
            empty.setVisibility(toShow? View.VISIBLE : View.GONE);
            empty.findViewById(R.id.empty_icon).setVisibility(View.GONE);
            empty.findViewById(R.id.loading_progress).setVisibility(
                    toShow ? View.VISIBLE : View.GONE);
            TextView emptyMessage = (TextView) empty.findViewById(R.id.empty_message);
            emptyMessage.setText(R.string.file_loading);
        }
    }
    
    private void initList() {
        // uploadCounts must be filled before postRows runs, because buildRows unboxes the count
        // for each group's category.
        initUploadCounts();

        groups = new ArrayList<>();

        uploadManager = UploadItemManager.getInstance(activity);

        videoList = (ListView) rootView.findViewById(R.id.list_video);
        rows = new ArrayList<>();

        // The adapter starts on an empty list and receives the real rows later through setItems in
        // onEventMainThread.
        adapter = new VideoItemAdapter(activity, rows);
        videoList.setAdapter(adapter);
        adapter.setClickListener(new VideoUploadItemView.OnVideoItemClickListener() {
            @Override
            public void onItemClick(final View view, VideoUploadItemView videoItemView, VideoItem videoItem) {
                switch (videoItemView.getMode()) {
                    // The more cell's placeholder carries the group's category as its package
                    // name, so this raises that group's row limit. An unknown category starts at 3
                    // rows, and a known one gains 7: 3 rows becomes 10, so 9 visible videos become
                    // 30. Groups are not reloaded, only re-sliced.
                    case more: {
                        if (!TextUtils.isEmpty(videoItem.getPackageName())) {
                            Integer count = uploadCounts.get(videoItem.getPackageName());
                            if (count == null) {
                                count = 3;
                            } else {
                                count += 7;
                            }
                            uploadCounts.put(videoItem.getPackageName(), count);
                            postRows(false);
                        }
                        break;
                    }
                    default: {
                        ShortVideo shortVideo = new ShortVideo();
                        shortVideo.gcid = videoItem.getGcid();
                        shortVideo.videoUrl = videoItem.getFileAbsolutePath();
                        shortVideo.path = videoItem.getFileAbsolutePath();
                        // Converts milliseconds to seconds, rounded to the nearest second: 2499 ms
                        // gives 2 and 2500 ms gives 3.
                        shortVideo.length = (videoItem.getDuration() + 500L) / 1000L;
                        // Both videoUrl and path point at the local file; the publish screen is
                        // started for a result with request code 101.
                        VideoPublishLocal2Activity.start(activity, shortVideo, topic, 101);

                        reportNextClick(videoItem);
                    }
                }
            }
        });

        // First build: load the groups and upload states, then the rows.
        postRows(true);
    }

    /**
     * Reads all videos from UploadItemManager and turns each non-empty category into a VideoGroup,
     * which it appends to groups. It then sorts the groups and collects the committed paths.
     * Because it appends without clearing, it relies on initList having created a fresh groups
     * list.
     */
    private void buildGroups() {
        videos = uploadManager.getVideos();

        HashMap<String, List<VideoItem>> map = uploadManager.groupByCategory(videos);

        for (String key : map.keySet()) {
            List<VideoItem> value = map.get(key);
            if (!value.isEmpty()) {
                VideoGroup group = new VideoGroup();
                // The group takes its app name from its first video.
                VideoItem videoItem = value.get(0);
                if (key.equals(VideoCategory.others.getName())){ // 其他
                    group.appName = getOthersLabel();
                    group.category = key;
                }else{
                    group.appName = videoItem.getAppName();
                    group.category = key;
                }

                group.videos = value;
                groups.add(group);
            }
        }

        // Sorts by descending rank from getCategoryRank, and equal ranks put the group with more
        // videos first. For example, ranks 5 and 3 give 3 - 5 = -2, so the rank-5 group sorts
        // first.
        Collections.sort(groups, new Comparator<VideoGroup>() {
            private int compareGroups(VideoGroup lhs, VideoGroup rhs) {
                int lPriority = getCategoryRank(lhs);
                int rPriority = getCategoryRank(rhs);
                if (lPriority != rPriority) {
                    return rPriority - lPriority;
                }

                return rhs.videos.size() - lhs.videos.size();
            }

            @Override
            public int compare(VideoGroup lhs, VideoGroup rhs) {
                int r = compareGroups(lhs, rhs);
                return r;
            }
        });

        // Recreated on each build so that states from an earlier load do not linger.
        committedPaths = new HashSet<>();
        List<String> paths = new ArrayList<>();
        for (VideoItem videoItem : videos) {
            paths.add(videoItem.getFileAbsolutePath());
        }
        // Fetches the stored upload records for every listed path in one call; a null result
        // leaves committedPaths empty.
        UploadItemDataUtils uploadItemDataUtils = new UploadItemDataUtils(UploadItem.class);
        List<UploadItem> uploadItems = uploadItemDataUtils.loadByPathList(paths);
        if (uploadItems != null) {
            for (UploadItem item : uploadItems) {
                UploadMission.UploadState state = null;
                if (item.getUploadState() != null) {
                    // The stored state is the ordinal of UploadMission.UploadState, so it maps
                    // back to the enum by index into values().
                    state = UploadMission.UploadState.values()[item.getUploadState()];
                }
                if (state != null) {
                    switch (state) {
                        case committed:
                            // The path is lower-cased here and in buildRows, so the match ignores
                            // case differences between the record and the scanned file.
                            String path = item.getFileAbsolutePath().toLowerCase();
                            if (!committedPaths.contains(path)) {
                                committedPaths.add(path);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Gives each known category a starting limit of 3 rows, which is 9 videos.
     */
    private void initUploadCounts() {
        uploadCounts = new HashMap<>();
        for (VideoCategory category : VideoCategory.values()) {
            uploadCounts.put(category.getName(), 3);
        }
    }
    
    /**
     * Flattens groups into adapter rows: for each group, a head row with the video count, body
     * rows of up to three videos, and a divider. With a limit of n rows a group shows at most 3n
     * cells, and if it has more videos the last cell becomes a more cell. For example, with limit
     * 3 and 11 videos you get three full rows, with the ninth video replaced by more and a count
     * of 11 - 9 + 1 = 3. With 7 videos you get two full rows plus a row of 1, each with bodyCount
     * 3.
     */
    private List<AdapterItem> buildRows() {
        List<AdapterItem> rows = new ArrayList<>();

        int index = 0;
        int size = groups.size();
        for (VideoGroup group : groups) {
            Integer showCount = uploadCounts.get(group.category);
            AdapterItem itemHead = new AdapterItem();
            itemHead.appName = group.appName;
            itemHead.packageName = group.category;
            itemHead.type = VideoItemAdapter.Type.head;
            itemHead.count = group.videos.size();
            rows.add(itemHead);

            // hasMore is true only when the group exceeds the limit; a group of exactly 3n videos
            // fits and gets no more cell.
            boolean hasMore = ((showCount * 3) < group.videos.size());
            // When hasMore is true, 3n divides evenly by 3, so remain is 0 and no partial row is
            // built.
            int line = (hasMore ? showCount * 3 : group.videos.size()) / 3;
            int remain = (hasMore ? showCount * 3 : group.videos.size()) % 3;

            int row = 0;
            int rowCount = 0;
            while (row != line) {
                AdapterItem itemBody = new AdapterItem();
                itemBody.appName = group.appName;
                itemBody.packageName = group.category;
                itemBody.type = VideoItemAdapter.Type.body;
                itemBody.items = new ArrayList<>();
                int col = 0;
                while (col != 3) {
                    // Videos are laid out row by row: row r, column c holds index 3r + c of the
                    // group.
                    VideoItem videoItem = group.videos.get(row * 3 + col);
                    VideoItemWrapper wrapper = new VideoItemWrapper(videoItem, VideoItemWrapper.WrapperType.VideoItem);
                    wrapper.uploaded = committedPaths
                            .contains(wrapper.getVideoItem().getFileAbsolutePath().toLowerCase());
                    itemBody.items.add(wrapper);
                    col++;
                }
                // Every body row of a group records the total number of body rows, including a
                // trailing partial row, and its own zero-based position.
                itemBody.bodyCount = remain > 0 ? line + 1 : line;
                itemBody.bodyIndex = rowCount;
                rows.add(itemBody);
                row++;
                rowCount++;
            }

            // Drops the third video of the last full row and puts the placeholder in its place.
            // count is the number of videos left unshown, including the one displaced.
            if (hasMore) {
                AdapterItem item = rows.get(rows.size() - 1);
                item.items.remove(2);
                item.count = group.videos.size() - showCount * 3 + 1;

                VideoItem morePlaceHolder = new VideoItem();
                morePlaceHolder.setPackageName(item.packageName);
                morePlaceHolder.setAppName(item.appName);
                item.items.add(new VideoItemWrapper(morePlaceHolder, VideoItemWrapper.WrapperType.More));
            } else if (remain != 0) {
                AdapterItem item = new AdapterItem();
                item.appName = group.appName;
                item.packageName = group.category;
                item.type = VideoItemAdapter.Type.body;
                item.items = new ArrayList<>();
                int col = 0;
                while (col != remain) {
                    VideoItem videoItem = group.videos.get(line * 3 + col);
                    VideoItemWrapper wrapper = new VideoItemWrapper(videoItem, VideoItemWrapper.WrapperType.VideoItem);
                    wrapper.uploaded = committedPaths
                            .contains(wrapper.getVideoItem().getFileAbsolutePath().toLowerCase());
                    item.items.add(wrapper);
                    col++;
                }
                item.bodyCount = line + 1;
                item.bodyIndex = rowCount;
                rows.add(item);
            }

            AdapterItem itemDivider = new AdapterItem();
            // Divider code: 3 for the last group with hidden videos, 2 for any other group with
            // hidden videos, 1 for the last group without hidden videos, and 0 otherwise.
            if (index == size - 1 && hasMore) {
                // the last group, which has hidden some rows
                itemDivider.count = 3;
            } else if (hasMore) {
                itemDivider.count = 2;
            } else if (index == size - 1) {
                itemDivider.count = 1;
            } else {
                itemDivider.count = 0;
            }
            itemDivider.type = VideoItemAdapter.Type.divider;
            rows.add(itemDivider);
            index++;
        }

        return rows;
    }

    private void reportPasteClick() {
        ActivityLauncher.report(activity,
                new StatEvent(activity, "upload_page", "paste_url"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here so that RowsEvents posted from the worker reach onEventMainThread.
        EventBus.getDefault().register(this);

        activity = getActivity();

        // 获取topic字段
        Intent intent = activity.getIntent();
        if (intent != null) {
            topic = intent.getStringExtra("topic");
        } else {
            topic = "";
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_choose_video, container, false);
        // Binding also shows the loading state, which stays until rows arrive or permission is
        // refused.
        bindClickListeners();

        // The list is built only once storage write permission is held; otherwise the fragment
        // asks for it itself with request code 103.
        PermissionHelper.requestPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        initList();
                    }

                    @Override
                    public void onDenied(String permission) {
                        // Asked through the fragment so the answer arrives in this fragment's
                        // onRequestPermissionsResult.
                        requestPermissions(
                                new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                },
                                103);
                    }

                    public void onRationale(String permission) {
                    }
                }
        );

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each RowsEvent. It replaces the adapter's rows,
     * then shows the no_file message for an empty list or hides the loading view otherwise.
     */
    public void onEventMainThread(RowsEvent event) {
        rows = event.rows;
        adapter.setItems(rows);
        adapter.notifyDataSetChanged();
        if (rows.isEmpty()) {
            showEmptyMessage(true, R.string.no_file);
        } else {
            showLoading(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 103:
                // An empty result, as when the request is interrupted, counts as denied, and so
                // does any single refused permission.
                boolean hasDenied = grantResults.length == 0;
                String deniedPermissions = "";
                for (int i = 0; i < permissions.length; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions += permissions[i] + " ";
                        hasDenied = true;
                    }
                }

                // On refusal, the empty view shows a permission tip instead of the list.
                if (hasDenied) {
                    showEmptyMessage(true, R.string.read_sdcard_permission_not_granted_tip);
                } else {
                    initList();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
