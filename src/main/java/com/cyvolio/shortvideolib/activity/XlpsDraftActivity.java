/*
 * Lists saved short-video drafts, hiding any that are currently uploading, and lets the user edit,
 * re-upload, delete one, or clear them all. Each onResume clears the editing state and reloads
 * drafts through DraftUtil. The load callback filters out drafts found in the uploading map and
 * passes the rest to the inner adapter on the UI thread; the adapter also drops the draft carried
 * by the last MessageEvent. Each row's poster is the first frame of the draft's first video,
 * decoded on a worker thread and kept in an in-memory map keyed by file path. Row clicks come back
 * to this activity's onClick, which finds the draft from a position stored in view tags, and an
 * optional draft id from the start intent picks a row to scroll to after loading.
 */
package com.cyvolio.shortvideolib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.XunleiRecorderStateHelper;
import com.common.dialogs.CommonConfirmDialog;
import com.common.log.AppLogger;
import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.utils.DraftUtil;
import com.cyvolio.shortvideolib.R;
import com.cyvolio.shortvideolib.XlpsBaseActivity;
import com.cyvolio.shortvideolib.hubble.Hubble;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.shortvideolib.view.XLEmptyView;
import com.cyvolio.shortvideolib.view.XLLoadIngView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XlpsDraftActivity extends XlpsBaseActivity implements View.OnClickListener {
    private XLEmptyView mEmptyView;
    private RecyclerView mRecyclerView;
    private TextView mClearTv;
    private ImageView mBackIv;
    private XLLoadIngView mLoadingView;
    private FrameLayout mLoadingViewLy;
    private DraftAdapter mDraftAdapter;
    private ShotDraft mDeleteDraft;
    private Handler mHandler;
    /**
     * Passed to DraftUtil.editDraft. Only failure is handled here, on the UI thread, by clearing
     * the editing flag and hiding the overlay. On success both stay as they are until onResume
     * runs.
     */
    private DraftUtil.DraftListener mDraftListener = new DraftUtil.DraftListener() {
        @Override
        public void onFinish() {

        }

        @Override
        public void onFail() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIsEditing = false;
                    showLoadingView(false);
                    DraftUtil.showErrorTip(XlpsDraftActivity.this, "发生了点问题，请退出重试");
                }
            });
        }
    };

    /**
     * This is static, so the flag is shared by every instance of this activity. It blocks repeated
     * edit taps and the back key until onResume or a failed edit clears it again.
     */
    private static boolean mIsEditing = false;
    /**
     * Intent extra key for the draft to scroll to. When it is absent, getLongExtra yields -1,
     * which scrollToDraft treats as no target.
     */
    private static final String DRAFT_ID = "draft_id";

    /**
     * Poster bitmaps keyed by video file path. Entries are written only inside runOnUiThread
     * blocks after a frame has been decoded.
     */
    private LinkedHashMap<String, Bitmap> mCache = new LinkedHashMap<>();
    /**
     * Draft mId to bring into view after loading, read from the start intent. The value -1
     * disables scrolling.
     */
    private long mScrollToDraftId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xlps_draft);
        mEmptyView = (XLEmptyView) findViewById(R.id.xlps_empty_view);
        mEmptyView.switchViewType(XLEmptyView.ViewType.EMPTY);
        mEmptyView.setVisibility(View.GONE);
        mLoadingView = (XLLoadIngView) findViewById(R.id.xlps_draft_loadingview);
        mLoadingViewLy = (FrameLayout) findViewById(R.id.xlps_draft_loadingview_ly);
        // View.setOnClickListener makes the view clickable even with a null listener. The visible
        // overlay therefore consumes touches instead of passing them to the list below.
        mLoadingViewLy.setOnClickListener(null);
        mClearTv = (TextView) findViewById(R.id.xlps_clear_draft);
        mClearTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearTip();
            }
        });
        mBackIv = (ImageView) findViewById(R.id.xlps_img_back);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mDraftAdapter = new DraftAdapter();
        mRecyclerView = (RecyclerView) findViewById(R.id.xlps_draft_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(XlpsDraftActivity.this.getApplicationContext()));
        mRecyclerView.setAdapter(mDraftAdapter);
        // Registers for MessageEvent delivery on the main thread. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mHandler = new Handler();
        // No drafts are loaded here. onResume, which always follows onCreate, calls loadData.
        handleIntent();
    }

    private void handleIntent() {
        mScrollToDraftId = getIntent().getLongExtra(DRAFT_ID, -1);
    }

    /**
     * Stores the event's draft so that a later setShotDrafts leaves it out, then closes the
     * activity if the adapter has a list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumUtilFinish(MessageEvent event) {
        mDeleteDraft = event.mDraft;
        if (mDraftAdapter.mShotDrafts != null) {
            finish();
        }
    }

    public static void startSelf(Context context) {
        Intent intent = new Intent(context, XlpsDraftActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the list and asks it to scroll to the draft whose mId equals id once the drafts have
     * loaded.
     */
    public static void startSelfWithDraftId(Activity activity, long id) {
        Intent intent = new Intent(activity, XlpsDraftActivity.class);
        intent.putExtra(DRAFT_ID, id);
        activity.startActivity(intent);
    }

    private void loadVideoFirstFrame(final String videoPath, final ImageView view) {
        // The path is stored as the view's plain tag first. A recycled ImageView rebound to
        // another draft then carries a different path, which the later checks detect.
        view.setTag(videoPath);
        // A cache hit is applied synchronously. A miss decodes the frame on a worker thread.
        if (mCache.containsKey(videoPath)) {
            view.setImageBitmap(mCache.get(videoPath));
        } else {
            CustomThreadPool.asyncWork(new Runnable() {
                @Override
                public void run() {
                    File file = new File(videoPath);
                    if (file != null && file.exists()) {
                        try {
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            final Bitmap bitmap;
                            try {
                                // The release in the finally block frees the retriever even when
                                // setDataSource or getFrameAtTime throws.
                                media.setDataSource(videoPath);
                                bitmap = media.getFrameAtTime();
                            } finally {
                                media.release();
                            }
                            // Skips posting to the UI thread when the view has already been
                            // rebound to a different path during the decode.
                            if (videoPath.equals((String) view.getTag())) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again on the UI thread, because the view can be
                                        // rebound between the post and this run.
                                        if (!videoPath.equals((String) view.getTag())) {
                                            return;
                                        }
                                        view.setImageBitmap(bitmap);
                                        mCache.put(videoPath, bitmap);
                                        if (mCache.size() > 10) {
                                        }
                                    }
                                });

                            }
                        } catch (RuntimeException | java.io.IOException r) {

                        }

                    }
                }
            });
        }
    }

    /**
     * 上报草稿箱点击事件
     */
    private void reportClick(String action) {
        // Sends one analytics event, draft_box_video_click. onClick passes "edit", "delete" or
        // "reupload" as the action.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        Hubble.onEvent("draft_box_video_click", params);
    }

    /**
     * While an edit is starting, back presses are ignored until onResume or onFail resets
     * mIsEditing.
     */
    @Override
    public void onBackPressed() {
        if (!mIsEditing) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // The poster stores its position under a separate tag key because loadVideoFirstFrame uses
        // its plain tag for the video path.
        if (view.getId() == R.id.xlps_draft_poster) {
            // 点击视频缩略图
            final int tag = (Integer) view.getTag(R.id.xlps_shotdraft_poster_tag);
            final ShotDraft draft = mDraftAdapter.getDataAtIndex(tag);
            // Tapping the poster of a draft whose upload failed does nothing. Only the edit button
            // starts re-editing such a draft.
            if (!draft.isUploadFailed()) {
                editDraft(draft);
                reportClick("edit");
            }
        } else {
            // The delete, edit and root views carry the adapter position as their plain tag, set
            // in onBindViewHolder.
            final int tag = (Integer) view.getTag();
            final ShotDraft draft = mDraftAdapter.getDataAtIndex(tag);
            if (view.getId() == R.id.xlps_draft_delete) {// 弹出删除确认框
                showDeleteDraftDialog(draft);
                reportClick("delete");
            } else if (view.getId() == R.id.xlps_draft_edit) {
                // 编辑
                editDraft(draft);
                // The same editDraft call serves both cases. Only the reported action differs
                // between a normal edit and a failed upload.
                if (draft.isUploadFailed()) {
                    reportClick("reupload");
                } else {
                    reportClick("edit");
                }
            } else if (view.getId() == R.id.xlps_draft_container) {
                // 点击空白区域
            }
        }
    }

    /**
     * Only one edit can be in flight. The flag is cleared in onResume or onFail, and the loading
     * overlay stays up until then.
     */
    private void editDraft(final ShotDraft draft) {
        if (mIsEditing) {
            return;
        }
        // The flag and overlay are set before DraftUtil.editDraft is called, so a second tap in
        // the meantime returns early at the check above.
        mIsEditing = true;
        showLoadingView(true);
        DraftUtil.editDraft(draft, this, mDraftListener);
    }

    /**
     * Matches by mId rather than by object. A separate ShotDraft instance with the same id as an
     * uploading draft still counts as a match.
     */
    private boolean containeDraft(ShotDraft draft, Collection<ShotDraft> drafts) {
        for (ShotDraft shotDraft : drafts) {
            if (shotDraft.mId == draft.mId) {
                return true;
            }
        }
        return false;
    }

    private void loadData() {
        DraftUtil.loadSavedDraft(new DraftUtil.LoadDraftCallback() {

            @Override
            public void onLoadComplete(List<ShotDraft> draftlist) {
                final List<ShotDraft> targetDraft = new ArrayList<>();
                // A draft is left out if its mExportPath is a key of the uploading map or its mId
                // matches any uploading value. Example: a draft with mId 5 and an export path not
                // in the map is still dropped when an uploading draft has mId 5.
                Map<String, ShotDraft> uploadingDraft = XunleiRecorderStateHelper.getInstance().getUploadingDraft();
                AppLogger.log("dev.log.draft", "  size: " + uploadingDraft.size() + "  drafts: " + draftlist.size());
                Collection<ShotDraft> shotDrafts = uploadingDraft.values();
                for (ShotDraft draft : draftlist) {
                    if (!uploadingDraft.containsKey(draft.mExportPath) && !containeDraft(draft, shotDrafts)) {
                        targetDraft.add(draft);
                    }
                }
                // 展示列表
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDraftAdapter.setShotDrafts(targetDraft);
                        // The count is read after setShotDrafts, which may drop mDeleteDraft. A
                        // loaded list holding only that draft therefore shows the empty state.
                        if (mDraftAdapter.getItemCount() == 0) {
                            mDraftAdapter.notifyDataSetChanged();
                            mEmptyView.setVisibility(View.VISIBLE);
                            mClearTv.setVisibility(View.INVISIBLE);
                            mRecyclerView.setVisibility(View.INVISIBLE);
                        } else {
                            mDraftAdapter.notifyDataSetChanged();
                            mEmptyView.setVisibility(View.GONE);
                            mClearTv.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            // Scrolling is attempted only when the list has rows.
                            scrollToDraft();
                        }
                    }
                });

            }
        });
    }

    private void scrollToDraft() {
        // Scans the adapter list in order for the target id. Example: ids [7, 3, 9] with target 9
        // give target 2, and the list scrolls to position 2. A match at position 0, or no match,
        // causes no scroll.
        if (mScrollToDraftId != -1) {
            int target = -1;
            int index = 0;
            for (ShotDraft draft : mDraftAdapter.getShotDrafts()) {
                if (draft.mId == mScrollToDraftId) {
                    target = index;
                    break;
                }
                index++;
            }
            if (target > 0) {
                final int theTarget = target;
                // The scroll is posted instead of run at once, so it happens on a later
                // main-thread turn after the current task that applied the new data.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.smoothScrollToPosition(theTarget);
                    }
                }, 20);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the editor lands here, so this is where the flag and overlay of a
        // successful edit are cleared. The reload also picks up drafts changed while the activity
        // was in the background.
        mIsEditing = false;
        showLoadingView(false);
        loadData();
    }

    private void showLoadingView(boolean show) {
        if (show) {
            mLoadingViewLy.setVisibility(View.VISIBLE);
            mLoadingView.startLoading();
        } else {
            mLoadingViewLy.setVisibility(View.GONE);
            mLoadingView.stopLoading();
        }
    }

    private void showClearTip() {
        CommonConfirmDialog dialog = new CommonConfirmDialog(this);
        dialog.setOnClickCancelButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Empties both the adapter list and the stored drafts. The RecyclerView stays
                // visible but empty, with the empty view shown over it.
                mDraftAdapter.clear();
                DraftUtil.clearAllDrafts();
                mEmptyView.setVisibility(View.VISIBLE);
                mClearTv.setVisibility(View.INVISIBLE);
            }
        });
        dialog.setTitle(R.string.xlps_tip);
        dialog.setConfirmButtonText("确定");
        String tip = "是否清空所有草稿？";
        dialog.setMessage(tip);
        dialog.show();
    }

    private void showDeleteDraftDialog(final ShotDraft draft) {
        CommonConfirmDialog dialog = new CommonConfirmDialog(this);
        dialog.setOnClickCancelButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOnClickConfirmButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppLogger.log("log.backDraft", " showDeleteDraftDialog  onClick draft.mIsLocalVideo=" + draft.mIsLocalVideo);
                // Local-video drafts are removed with deleteDraftNotDeleteTemp. Other drafts go
                // through deleteDraft and then deleteAssociateFile.
                if (draft.mIsLocalVideo) {
                    DraftUtil.deleteDraftNotDeleteTemp(draft);
                } else {
                    DraftUtil.deleteDraft(draft, null);
                    draft.deleteAssociateFile();
                }
                // Removes the bound draft from the displayed list with List.remove(Object). The
                // full rebind that follows refreshes the position tags of every row.
                mDraftAdapter.removeDraft(draft);
                mDraftAdapter.notifyDataSetChanged();
                if (mDraftAdapter.getItemCount() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mClearTv.setVisibility(View.INVISIBLE);
                }
                ToastManager.showToast(XlpsDraftActivity.this, ToastManager.XLToastType.XLTOAST_TYPE_NONE, "删除成功");
            }
        });
        dialog.setTitle(R.string.xlps_tip);
        dialog.setConfirmButtonText("确定");
        String tip = "删除后不可恢复，请谨慎操作";
        dialog.setMessage(tip);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds the displayed drafts. Indices into mShotDrafts are the positions that row views carry
     * in their tags.
     */
    class DraftAdapter  extends RecyclerView.Adapter{
        private List<ShotDraft> mShotDrafts = new ArrayList<ShotDraft>();

        public List<ShotDraft> getShotDrafts() {
            return mShotDrafts;
        }

        /**
         * Copies the input into the adapter's own list and skips any draft whose mId equals
         * mDeleteDraft's. Example: input ids [1, 2, 3] with mDeleteDraft id 2 give [1, 3].
         */
        public void setShotDrafts(List<ShotDraft> shotDrafts) {
            mShotDrafts.clear();
            DebugLog.i("xlps.load.shoft", "draftActivity count: " + shotDrafts.size());
            if (shotDrafts != null && shotDrafts.size() != 0) {
                for (ShotDraft draft: shotDrafts) {
                    if (mDeleteDraft == null || mDeleteDraft.mId != draft.mId) {
                        mShotDrafts.add(draft);
                    }
                    DebugLog.i("dev.log.xlps", "   " + draft.mVideosActions);
                }
            }
        }

        public void clear() {
            mShotDrafts.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mShotDrafts != null ? mShotDrafts.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(XlpsDraftActivity.this).inflate(R.layout.xlps_draft_item_layout, null);
            return new CustomViewHolder(root);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ShotDraft draft = mShotDrafts.get(position);
            final CustomViewHolder vh = (CustomViewHolder) holder;
            vh.mRoot.setOnClickListener(XlpsDraftActivity.this);
            // Each bind writes the current position into the tags of the root, poster, edit and
            // delete views, so click handling always uses positions from the most recent bind.
            vh.mRoot.setTag(position);
            if (TextUtils.isEmpty(draft.mTitle)) {
                vh.mVideoTitle.setText(R.string.xlps_draft_video_title_empty);
            } else {
                vh.mVideoTitle.setText(draft.mTitle);
            }
            if (TextUtils.isEmpty(draft.mTopic)) {
                vh.mTopic.setText(R.string.xlps_draft_video_no_topic);
            } else {
                vh.mTopic.setText("#" + draft.mTopic);
            }
            if (draft.mMusicInfo != null) {
                if (draft.mMusicInfo.isFromLocal()) {
                    vh.mMusicTitle.setText(R.string.xlps_local_music);
                } else {
                    vh.mMusicTitle.setText(draft.mMusicInfo.title);
                }
            } else {
                vh.mMusicTitle.setText("视频原声");
            }
            // loadVideoFirstFrame overwrites the poster's plain tag with the path. For that reason
            // the position is stored under xlps_shotdraft_poster_tag.
            loadVideoFirstFrame(draft.getFirstVideoPath(), vh.mPoster);
            vh.mPoster.setTag(R.id.xlps_shotdraft_poster_tag, position);
            vh.mPoster.setOnClickListener(XlpsDraftActivity.this);

            vh.mEditVideo.setOnClickListener(XlpsDraftActivity.this);
            vh.mEditVideo.setTag(position);
            if (draft.isUploadFailed()) {
                vh.mEditVideo.setText("重新发布");
            } else {
                vh.mEditVideo.setText("编辑");
            }

            vh.mDeleteVideo.setOnClickListener(XlpsDraftActivity.this);
            vh.mDeleteVideo.setTag(position);
            if (draft.isUploadFailed()) {
                vh.mPosterIcon.setVisibility(View.INVISIBLE);
            } else {
                vh.mPosterIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            CustomViewHolder vh = (CustomViewHolder) holder;
            // Resets the poster to the placeholder so that a reused row does not show the previous
            // draft's frame while the new one decodes.
            vh.mPoster.setImageResource(R.drawable.xlps_draft_empty_poster);
        }

        public void removeDraft(ShotDraft draft) {
            mShotDrafts.remove(draft);
        }

        /**
         * Returns null for an index outside 0 to size-1 or for an empty list.
         */
        public ShotDraft getDataAtIndex(int i) {
            if (i < 0 || mShotDrafts == null || mShotDrafts.size() == 0 || i >= mShotDrafts.size()) {
                return null;
            }
            return mShotDrafts.get(i);
        }
    }

    /**
     * Looks up each row's child views once when the row is inflated, so binding does not repeat
     * findViewById.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        private View mRoot;
        private TextView mMusicTitle;
        private TextView mVideoTitle;
        private TextView mTopic;
        private TextView mEditVideo;
        private TextView mDeleteVideo;
        private ImageView mPoster;
        private ImageView mPosterIcon;

        public CustomViewHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            mMusicTitle = (TextView) mRoot.findViewById(R.id.xlps_draft_music_title);
            mVideoTitle = (TextView) mRoot.findViewById(R.id.xlps_draft_video_title);
            mTopic = (TextView) mRoot.findViewById(R.id.xlps_draft_video_topic);
            mEditVideo = (TextView) mRoot.findViewById(R.id.xlps_draft_edit);
            mDeleteVideo = (TextView) mRoot.findViewById(R.id.xlps_draft_delete);
            mPoster = (ImageView) mRoot.findViewById(R.id.xlps_draft_poster);
            mPosterIcon = (ImageView) mRoot.findViewById(R.id.xlps_poster_icon);
        }
    }
    /**
     * EventBus payload. Receiving one makes this activity remember the draft as excluded and
     * finish.
     */
    public static class MessageEvent {
        public ShotDraft mDraft;
        public MessageEvent(ShotDraft draft) {
            mDraft = draft;
        }

    }



}
