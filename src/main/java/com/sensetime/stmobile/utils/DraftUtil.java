/*
 * Opens, saves, loads and deletes short-video drafts (ShotDraft). Opening a draft takes one of
 * three routes: an upload-failed draft re-uploads its exported file after a login check and an
 * optional phone check; a preview draft fetches or clips its music if needed, merges its clips and
 * starts the preview screen; a camera draft fetches music if needed, composes a split-screen first
 * stage when required, and returns to the recording screen. Database work goes through
 * XlpsDraftDBHelper on CustomThreadPool, and the save, load and delete callbacks are invoked on
 * that pool thread. sLastAutoDraft caches the auto-saved draft between calls, and a draft
 * serialized in the cache directory can be migrated into the database.
 */
package com.sensetime.stmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.XunleiRecorderStateHelper;
import com.common.log.AppLogger;
import com.sensetime.stmobile.common.XunleiVideoRecorderHelper;
import com.sensetime.stmobile.model.ShotDraft;
import com.sensetime.stmobile.recoder.draft.XlpsDraftDBHelper;
import com.sensetime.stmobile.ui.XlpsMultiVideoComposeHelper;
import com.sensetime.stmobile.ui.XunleiStickerActivity;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.activity.XlpsDraftActivity;
import com.cyvolio.shortvideolib.activity.music.data.MusicConfigHelper;
import com.cyvolio.shortvideolib.activity.music.data.MusicNetManager;
import com.cyvolio.shortvideolib.activity.music.data.OkHttpClientManager;
import com.cyvolio.shortvideolib.activity.preview.XlpsPreviewItem;
import com.cyvolio.shortvideolib.activity.xlmedia.XlpsVideoPreviewActivity;
import com.cyvolio.shortvideolib.api.music.clip.mp3.Mp3Helper;
import com.cyvolio.shortvideolib.login.LoginSDKManager;
import com.cyvolio.shortvideolib.phone.XlpsBindPhoneCallback;
import com.cyvolio.shortvideolib.phone.XlpsPhoneCheckListener;
import com.cyvolio.shortvideolib.provider.dao.VideoItem;
import com.cyvolio.shortvideolib.upload.VideoUploadManager;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.NetworkUtils;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.xlmediasdk.media.common.MutilMediaMuxer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import okhttp3.Request;

public class DraftUtil {
    private static final String TAG = DraftUtil.class.getSimpleName();
    /**
     * Name of the file in the app cache directory that holds a serialized draft;
     * deserializeHistoryData reads it and deleteHistoryData removes it.
     */
    private static final String DRAFT_VIDEO_NAME = "draft_video_name";

    /**
     * Cache of the auto-saved draft. queryAutoSavedVideo fills it from the database,
     * deleteAutoSavedDraft clears it, and getLastAutoSaveVideoDraft reads it without querying.
     * Being public and non-final, other classes can assign it as well.
     */
    public static ShotDraft sLastAutoDraft;
    
    /**
     * Result of opening or uploading a draft: onFinish fires around launching the next screen or
     * handing off the upload, and onFail fires when the draft cannot be opened. Some paths call
     * neither: an mType other than preview or camera, a null or non-split draft passed to
     * composeAndPreivewSplitScreen, and a failed phone binding.
     */
    public interface DraftListener {
        public void onFinish();
        
        public void onFail();
    }
    
    /**
     * Receives only drafts that passed isLegalVideoDraft. It is invoked on the pool thread, so UI
     * work must be posted back to the main thread.
     */
    public interface LoadDraftCallback {
        public void onLoadComplete(List<ShotDraft> drafts);
    }
    
    /**
     * isSaveOk is the value returned by XlpsDraftDBHelper.inserDraft. It is invoked on the pool
     * thread while the DraftUtil class lock is still held.
     */
    public interface SaveDraftCallback {
        public void onSaveComplete(boolean isSaveOk);
    }
    
    /**
     * Receives the same draft object that was passed to deleteDraft, after its row is deleted and,
     * for non-local drafts, after its temp files are removed. It is called on the pool thread.
     */
    public interface DeleteDraftCallback {        
        public void onDelete(ShotDraft draft);
    }
    
    /**
     * Entry point for reopening a saved draft; every listener call is null-guarded. The
     * file-existence check comes first because each later branch plays, composes or uploads the
     * draft's files.
     */
    public static void editDraft(final ShotDraft draft, final Activity activity,
            final DraftListener listener) {
        //判断本地视频是否还在
        if(!isLegalVideoDraft(activity, draft)) {
            // This path does not remove the draft from the database; loadSavedDraft is where
            // illegal drafts get deleted.
            ToastManager.showToast(activity, ToastManager.XLToastType.XLTOAST_TYPE_NONE,
                    "哎呀，视频被外星人带走了");
            if (listener != null) {
                listener.onFail();
            }
            return;
        }

        //判断草稿配乐是否存在
        if(draft.mMusicInfo != null && draft.mMusicInfo.isFromLocal() &&
                !FileUtil.isFileExisted(draft.mMusicInfo.localPath)) {
            // A missing local music file does not stop editing. The music is dropped only from the
            // in-memory draft, mMusicClipInfo is left as is, and nothing is written back to the
            // database here.
            ToastManager.showToast(activity, ToastManager.XLToastType.XLTOAST_TYPE_NONE, "本地音乐已被删除");
            draft.mMusicInfo = null;
        }

        //upload failed draft
        if (draft.isUploadFailed()){
            // Upload-failed drafts go to upload of mExportPath after the login and phone checks.
            // isLegalVideoDraft above already required that file to exist.
            uploadDraft(draft, activity, listener);
        }else {
            // Only TYPE_PREVIEW and TYPE_CAMERA lead anywhere. Any other mType navigates nowhere and
            // the listener is not called.
            if (draft.mType == ShotDraft.TYPE_PREVIEW) {
                gotoPreview(draft, activity, listener);
            }
            if (draft.mType == ShotDraft.TYPE_CAMERA) {
                gotoRecord(draft, activity, listener);
            }
        }
    }

    //分屏
    private static void gotoRecord(ShotDraft draft, Activity activity, DraftListener listener) {

        // Only a split-screen draft left in its second stage without a composed first video needs
        // composing before recording. Every other camera draft records directly, including a split
        // draft whose first stage is already composed.
        if (draft.isSeperateScreenMode() && draft.isScreenSecondStage() && !draft.isHaveComposedFirstVideo()) {//上一次分屏第二阶段退出且第一阶段视频没有合成
            startRecordForScreenModeDraft(draft, activity, listener);
        }else {
            startRecordForNormalDraft(draft, true, activity, listener);
        }
    }

    /**
     * Shared tail of both record paths. It always ends in startRecord, whether the music download
     * succeeds, fails or is skipped, so the listener gets onFinish in each case.
     */
    private static void startRecordForNormalDraft(final ShotDraft draft, boolean isNormalMode, final Activity activity, final DraftListener listener) {

        //配乐为网络音乐且本地不存在,需要下载
        if(draft.mMusicInfo != null && !FileUtil.isFileExisted(draft.mMusicInfo.localPath)) {
            // Example: draft music whose localPath file is missing, but whose file under musicId
            // hashes to the stored md5, skips the download and records with localPath unchanged. A
            // differing hash triggers the download.
            if  (!MusicConfigHelper.getFileMD5String(draft.mMusicInfo.musicId).equals(draft.mMusicInfo.md5)) {

                // The download goes into the musicId directory under the fixed name audio.mp3, and
                // the path returned in onResponse becomes localPath.
                MusicNetManager.getInstance().downLoadMusic(draft.mMusicInfo.url,
                        MusicConfigHelper.getMusicDirByMusicId(draft.mMusicInfo.musicId),
                        "audio.mp3", new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                showMusicDownloadErrorTip(activity);
                                // Clip info is cleared together with the music so the draft
                                // carries no clip settings for music it no longer has.
                                draft.mMusicClipInfo = null;
                                draft.mMusicInfo = null;
                                startRecord(draft, activity, listener);
                            }

                            @Override
                            public void onResponse(String response) {
                                draft.mMusicInfo.localPath = response;
                                startRecord(draft, activity, listener);
                            }

                            @Override
                            public void onProgress(long total, long current) {

                            }
                        });
                // Returning here makes startRecord run once, from the download callback, and not a
                // second time below.
                return ;
            }
        }

        startRecord(draft, activity, listener);
    }

    //将分屏模式分成两个阶段录制
    private static void startRecordForScreenModeDraft(final ShotDraft draft, final Activity activity, final DraftListener listener) {
        //先合成第一阶段视频，再进入第二阶段录制
        String recordTempPath = XunleiVideoRecorderHelper.getFirstComposeTempPath();
        // Merges the paths that draft.getAllVideoPath returns for mVideos into the temp path. The
        // normal record path runs only after onComplete stores the result in mFirstComposedVideo.
        // On error the listener gets onFail and recording never starts.
        XlpsMultiVideoComposeHelper.compose(draft.getAllVideoPath(draft.mVideos), recordTempPath, new XlpsMultiVideoComposeHelper.ComposeListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete(final String firstPath) {
                draft.mFirstComposedVideo = firstPath;
                // The music checks still run after composing, so a missing online track is
                // downloaded before recording.
                startRecordForNormalDraft(draft, false, activity, listener);

                AppLogger.log("xlps_screen_draft", " firstPath=" + firstPath);
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onFail();
                }
            }
        });

    }

    /**
     * onFinish is delivered before XunleiStickerActivity starts, and both run on the thread that
     * called this method.
     */
    private static void startRecord(ShotDraft draft, Activity activity, DraftListener listener) {
        if (listener != null) {
            listener.onFinish();
        }
        //去录制页
        XunleiStickerActivity.startSelf(activity, draft);
    }

    /**
     * Preview route. The clip list is taken from the mVideos keys in insertion order, since
     * mVideos is a LinkedHashMap. With music, the file checks and the download run on
     * CustomThreadPool; without music, composeAndPreview runs on the caller's thread.
     */
    private static void gotoPreview(ShotDraft shotDraft, Activity activity, DraftListener listener) {
        final List<String> videos = new ArrayList<String>();
        for(String key : shotDraft.mVideos.keySet()) {
            videos.add(key);
        }

        if (shotDraft.mMusicInfo != null) {
            CustomThreadPool.asyncWork(new Runnable() {
                @Override
                public void run() {
                    // There are three outcomes. A present local file goes straight to
                    // clipAndPreview. A missing file with a differing MD5 is downloaded first. A
                    // missing file with a matching MD5 also goes to clipAndPreview, which then
                    // reads the per-musicId path unless the music is local.
                    if (FileUtil.isFileExisted(shotDraft.mMusicInfo.localPath)) {
                        clipAndPreview(shotDraft, videos, activity, listener);
                    } else if (!MusicConfigHelper.getFileMD5String(shotDraft.mMusicInfo
                            .musicId).equals(shotDraft.mMusicInfo.md5)) {
                        MusicNetManager.getInstance().downLoadMusic(shotDraft.mMusicInfo.url, MusicConfigHelper.getMusicDirByMusicId(shotDraft.mMusicInfo.musicId),
                                "audio.mp3", new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                // On failure the preview still opens, but without music: music and
                                // clip info are dropped before composing. Only the tip goes
                                // through runOnUiThread, since a toast needs the main thread.
                                shotDraft.mMusicInfo = null;
                                shotDraft.mMusicClipInfo = null;
                                composeAndPreview(shotDraft, videos, activity, listener);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMusicDownloadErrorTip(activity);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(String response) {
                                // localPath now names the downloaded file. clipAndPreview reads it
                                // only when the music is local and otherwise uses the musicId
                                // path.
                                shotDraft.mMusicInfo.localPath = response;
                                clipAndPreview(shotDraft, videos, activity, listener);
                            }

                            @Override
                            public void onProgress(long total, long current) {

                            }
                        });
                    } else {
                        clipAndPreview(shotDraft, videos, activity, listener);
                    }
                }
            });

        } else { //无配乐
            composeAndPreview(shotDraft, videos, activity, listener);
        }

    }

    //分屏
    public static void composeAndPreivewSplitScreen(ShotDraft draft, Activity activity, DraftListener listener) {

        // A null draft or a non-split draft returns without calling the listener.
        if (draft == null || draft.mScreenMode == ShotDraft.SCREEN_MODE_NONE)
            return;

        // Both branches open the preview with the draft as it is. An existing composed file only
        // adds a log line, and nothing is composed here.
        if (FileUtil.isFileExisted(draft.mComposeVideoPath)) {
            AppLogger.log("xlps_screen", "exist screen draft compose path=" + draft.mComposeVideoPath);
            gotoPreviewAcitity(activity, draft, listener);
        }else {
            gotoPreviewAcitity(activity, draft, listener);
        }


    }

    /**
     * Merges mVideos into the path currently held in mFirstComposedVideo. It then stores the path
     * reported by onComplete and re-enters composeAndPreivewSplitScreen, which opens the preview.
     * On error the listener gets onFail.
     */
    private static void composeFirstSplitScreenVideo(final ShotDraft draft, final Activity activity, final DraftListener listener) {
        XlpsMultiVideoComposeHelper.ComposeListener composeListener = new XlpsMultiVideoComposeHelper.ComposeListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete(final String composeVideo) {
                draft.mFirstComposedVideo = composeVideo;
                composeAndPreivewSplitScreen(draft, activity, listener);
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onFail();
                }
            }

        };

        XlpsMultiVideoComposeHelper.compose(convertToPathList(draft.mVideos),
                draft.mFirstComposedVideo, composeListener);
    }

    /**
     * Same flow as the first-stage merge, but for the second half: mVideos2 is merged into
     * mSecondComposedVideo.
     */
    private static void composeSecondSplitScreenVideo(final ShotDraft draft, final Activity activity, final DraftListener listener) {
        XlpsMultiVideoComposeHelper.ComposeListener composeListener = new XlpsMultiVideoComposeHelper.ComposeListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete(final String composeVideo) {
                draft.mSecondComposedVideo = composeVideo;
                composeAndPreivewSplitScreen(draft, activity, listener);
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onFail();
                }
            }

        };

        XlpsMultiVideoComposeHelper.compose(convertToPathList(draft.mVideos2),
                draft.mSecondComposedVideo, composeListener);
    }

    /**
     * Returns the keys in map order. A null or empty map gives an empty list, never null, so the
     * result can go straight to the composer.
     */
    private static List<String> convertToPathList(LinkedHashMap<String, Long> videos) {
        List<String> pathList = new ArrayList<>();

        if (videos != null && !videos.isEmpty()) {
            Set<String> keys = videos.keySet();
            for (String path : keys) {
                pathList.add(path);
            }
        }
        return pathList;
    }

    /**
     * Builds a preview item tagged as coming from a draft and starts the preview on the UI thread.
     * Here onFinish follows startActivity, whereas composeAndPreview calls onFinish first.
     */
    private static void gotoPreviewAcitity(final Activity activity, final ShotDraft draft, final DraftListener listener) {
        final XlpsPreviewItem previewItem = new XlpsPreviewItem();
        previewItem.mPreviewShotDraft = draft;
        previewItem.mFrom = "draft";

        //preview UI
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XlpsVideoPreviewActivity.startActivity(activity, previewItem);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Trims the music before composing, but only when clip info has a start above zero. A start of
     * zero, or no clip info, skips trimming.
     */
    private static void clipAndPreview(ShotDraft shotDraft, List<String> videos, Activity activity,
                                       DraftListener listener) {
        if (shotDraft.mMusicClipInfo != null && shotDraft.mMusicClipInfo.getClipStartTime() > 0) {
            // The default source is the downloaded file for musicId; for local music it is
            // replaced by localPath.
            String srcFile = MusicConfigHelper.getMusicPathByMusicId(shotDraft.mMusicInfo
                    .musicId);
            if (shotDraft.mMusicInfo != null && shotDraft.mMusicInfo.isFromLocal()) {
                srcFile = shotDraft.mMusicInfo.localPath;
            }
            String musicClipPath = MusicConfigHelper.getClipMusicPath();
            // Example: a clip start of 5000 trims from 5000 to SdkConfig.VIDEO_MAX_DURATION +
            // 5000, one maximum video length of music. The output goes to the shared
            // getClipMusicPath file, and the draft itself is not updated with it.
            int startMs = (int) shotDraft.mMusicClipInfo.getClipStartTime();
            Mp3Helper.clip(srcFile, musicClipPath, startMs, SdkConfig
                    .VIDEO_MAX_DURATION + startMs);
        }
        // Composing follows whether or not clipping ran.
        composeAndPreview(shotDraft, videos, activity, listener);
    }

    /**
     * Split drafts go to the split preview without merging. A single clip is previewed directly as
     * the composed video. Several clips are muxed by MutilMediaMuxer, and its results are posted
     * to the UI thread.
     */
    private static void composeAndPreview(final ShotDraft shotDraft, List<String> videos,
                                          final Activity activity, final DraftListener listener) {
        //分屏
        if (shotDraft.mScreenMode != ShotDraft.SCREEN_MODE_NONE) {
            composeAndPreivewSplitScreen(shotDraft, activity, listener);
            return;
        }
        
        if (videos.size() == 1) {
            // One clip needs no muxing: the clip itself becomes mComposeVideoPath, so the preview
            // plays the source file.
            shotDraft.mComposeVideoPath = videos.get(0);

            final XlpsPreviewItem previewItem = new XlpsPreviewItem();
            previewItem.mPreviewShotDraft = shotDraft;
            previewItem.mFrom = "draft";

            //preview UI
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFinish();
                    }
                    XlpsVideoPreviewActivity.startActivity(activity, previewItem);
                }
            });
        } else {
            // An existing mComposeVideoPath is reused as the output, so reopening writes the merge
            // to the same file. Only an empty one gets a fresh temp path.
            if (TextUtils.isEmpty(shotDraft.mComposeVideoPath)) {
                shotDraft.mComposeVideoPath = XunleiVideoRecorderHelper.getComposeTempPath();
            }

            MutilMediaMuxer.ComposeVideo(videos, shotDraft.mComposeVideoPath, new MutilMediaMuxer.Listener() {
                @Override
                public void OnProgress(int i) {

                }

                @Override
                public void OnError() {
                    // Failure reports onFail only; the preview is not started.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFail();
                            }
                        }
                    });
                }

                @Override
                public void OnComplete() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFinish();
                            }
                            XlpsPreviewItem previewItem = new XlpsPreviewItem();
                            previewItem.mPreviewShotDraft = shotDraft;
                            previewItem.mFrom = "draft";

                            //preview UI
                            XlpsVideoPreviewActivity.startActivity(activity, previewItem);
                        }
                    });
                }
            });
        }
    }

    /**
     * Saves on the pool thread. The class lock serializes saves, so the auto-to-normal step and
     * the insert of one save never interleave with another save's steps.
     */
    public static void saveShotDraft(final ShotDraft shotDraft, final SaveDraftCallback callback) {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                synchronized (DraftUtil.class){
                    boolean ret;
                    Context context = XunleiShortVideoSdkImpl.getApplicationContext();
                    XlpsDraftDBHelper dbHelper = new XlpsDraftDBHelper(context);

                    //自动存草稿
                    if (shotDraft.mDraftType == ShotDraft.DRAFT_AUTO) {
                        // For DRAFT_AUTO drafts, changeAutoDraftToNormal on mId runs before the
                        // insert, so the insert sees the database after that change. Other drafts
                        // are inserted directly.
                        dbHelper.changeAutoDraftToNormal(shotDraft.mId);
                    }

                    ret = dbHelper.inserDraft(shotDraft);
                    AppLogger.log("log.backDraft", " save draft type:  " + shotDraft.mDraftType + "  id:  " + shotDraft.mVideos2);

                    if (callback != null) {
                        // Runs inside the lock on the pool thread, so a slow callback delays the
                        // other saves.
                        callback.onSaveComplete(ret);
                    }
                }

            }
        });
    }

    /**
     * Loads every draft on the pool thread, removes those that fail isLegalVideoDraft, and hands
     * back the rest in query order.
     */
    public static void loadSavedDraft(final LoadDraftCallback callback) {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                Context context = XunleiShortVideoSdkImpl.getApplicationContext();
                XlpsDraftDBHelper dbHelper = new XlpsDraftDBHelper(context);
                List<ShotDraft> drafts = dbHelper.queryDraft();
                AppLogger.log("log.backDraft", " loadSave  drafts length:  " + drafts.size());
                //删除无效的草稿数据
                List<ShotDraft> legals = new ArrayList<ShotDraft>();
                for (ShotDraft draft : drafts) {
                    // Illegal drafts are deleted. Local-video drafts lose only their row, keeping
                    // the source files; other drafts also lose their temp files. Both deletions
                    // are queued on the pool and may finish after the callback has run.
                    if(!isLegalVideoDraft(context, draft)) {
                        if(draft.mIsLocalVideo) {
                            deleteDraftNotDeleteTemp(draft);
                        } else {
                            deleteDraft(draft, null);
                        }
                        AppLogger.log("log.backDraft", " no legal  " + draft.mVideos);
                        continue;
                    }
                    
                    legals.add(draft);
                }
                
                
                if(callback != null) {
                    // legals may be empty but is never null.
                    callback.onLoadComplete(legals);
                }
            }
        });
    }

    public static void deleteDraft(final ShotDraft draft, final DeleteDraftCallback callback) {
        AppLogger.log("log.backDraft", "   deleteDraft with callback  -------  " );

        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {

                // For non-local drafts, temp files are removed first, then the row. Local-video
                // drafts skip straight to the row deletion.
                if (!draft.mIsLocalVideo) {//本地视频保留源文件
                    AppLogger.log("log.backDraft", "   deleteDraft !draft.mIsLocalVideo  -------  " );
                    deleteShotdraftVideoTempFile(draft);
                }

                Context context = XunleiShortVideoSdkImpl.getApplicationContext();
                XlpsDraftDBHelper dbHelper = new XlpsDraftDBHelper(context);
                dbHelper.deleteDraft(draft);
                
                if(callback != null) {
                    callback.onDelete(draft);
                }
            }
        });
    }

    //本地视频删除草稿，不删除源文件
    public static void deleteDraftNotDeleteTemp(final ShotDraft draft) {
        AppLogger.log("log.backDraft", "   deleteDraft not temp  -------  " );

        // Deletes the row only, on the pool thread. There is no callback, so callers cannot tell
        // when it has finished.
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                Context context = XunleiShortVideoSdkImpl.getApplicationContext();
                XlpsDraftDBHelper dbHelper = new XlpsDraftDBHelper(context);
                dbHelper.deleteDraft(draft);

            }
        });
    }

    public static void clearAllDrafts() {
        AppLogger.log("log.backDraft", " clear all Drafts =====  ---- " );
        // Clears every draft row and then the recorder temp files, both in one pool task.
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                Context context = XunleiShortVideoSdkImpl.getApplicationContext();
                XlpsDraftDBHelper dbHelper = new XlpsDraftDBHelper(context);
                dbHelper.clearAllDraft();
                XunleiVideoRecorderHelper.deleteRecordTempFile();
            }
        });
    }

    //删除草稿的流程录制视频临时文件
    public static void deleteShotdraftVideoTempFile(ShotDraft shotDraft) {
        AppLogger.log("log.backDraft", "  deleteShotdraftVideoTempFile  start-------  " );
        // Collects the draft's files on the caller's thread: every mVideos clip, always
        // mComposeVideoPath, and in split mode the mVideos2 clips and both composed halves. The
        // composed halves are added only when mVideos2 is non-null. Nothing is done when mVideos
        // is null.
        if (shotDraft != null && shotDraft.mVideos != null) {
            List<String> trashs = new ArrayList<String>();

            Set<String> set = shotDraft.mVideos.keySet();
            if (set != null) {
                trashs.addAll(set);
                //分屏模式下半屏视频
                if (shotDraft.mScreenMode != ShotDraft.SCREEN_MODE_NONE && shotDraft.mVideos2 != null) {
                    Set<String> set2 = shotDraft.mVideos2.keySet();
                    if (set2 != null) {
                        trashs.addAll(set2);
                    }

                    trashs.add(shotDraft.mFirstComposedVideo);
                    trashs.add(shotDraft.mSecondComposedVideo);
                }
                trashs.add(shotDraft.mComposeVideoPath);

                FileUtil.deleteFiles(trashs);

                AppLogger.log("log.backDraft", "  deleteShotdraftVideoTempFile  end-------  " );
            }
        }
    }

    /**
     * Legality rules. A draft with null or empty mVideos is never legal, even when upload failed.
     * A normal draft is legal when every mVideos file exists, and in split mode with a non-empty
     * mVideos2, every mVideos2 file as well. An upload-failed draft ignores the clips and is legal
     * only when mExportPath names an existing file.
     */
    public static boolean isLegalVideoDraft(Context context, ShotDraft shotDraft) {
        boolean isLegal = false;
        if(shotDraft != null && shotDraft.mVideos != null
                && shotDraft.mVideos.size() != 0) {
            DebugLog.i("log.backDraft", " isLegal :  " + shotDraft.mUploadType);
            if (!shotDraft.isUploadFailed()) {
                boolean firstExist = true;
                // The label breaks out at the first missing file, so later files are not checked.
                genSingleVideo:
                for (String videoFile : shotDraft.mVideos.keySet()) {
                    if (!FileUtils.isFileExist(videoFile)) {
                        firstExist = false;
                        AppLogger.log("log.fileExist", "  isLegal: false  " + videoFile);
                        break genSingleVideo;
                    }
                }

                if (!firstExist) return false;

                //分屏下半屏视频
                if (shotDraft.mScreenMode != ShotDraft.SCREEN_MODE_NONE && shotDraft.mVideos2 != null && !shotDraft.mVideos2.isEmpty()) {
                    boolean secondExist = true;
                    genSplitVideo:
                    for (String videoFile : shotDraft.mVideos2.keySet()) {
                        if (!FileUtils.isFileExist(videoFile)) {
                            secondExist = false;
                            AppLogger.log("log.fileExist", " second screen video  isLegal: false  " + videoFile);
                            break genSplitVideo;
                        }
                    }

                    if (!secondExist) return false;
                }

                return true;
            }

            // Reached only for upload-failed drafts.
            String export = shotDraft.mExportPath;
            AppLogger.log("log.backDraft", "  export: " + shotDraft.mExportPath);
            if(TextUtils.isEmpty(export)) {
                isLegal = false;
            } else {
                File file = new File(export);
                if(file != null && file.exists()) {
                    isLegal = true;
                }
            }
        }
        
        return isLegal;
    }

    /**
     * A cached DRAFT_AUTO draft returns null without touching the database. Any other cached draft
     * is returned as is. Only with no cache is the database queried, on the caller's thread. A
     * null result is not cached, so the next call queries again.
     */
    public static ShotDraft queryAutoSavedVideo() {
        if (sLastAutoDraft != null) {
            if (sLastAutoDraft.mDraftType == ShotDraft.DRAFT_AUTO) {
                return null;
            }else {
                return sLastAutoDraft;
            }
        }

        Context context = XunleiShortVideoSdkImpl.getApplicationContext();
        XlpsDraftDBHelper dbHelper = new XlpsDraftDBHelper(context);
        // A DRAFT_AUTO draft found here is returned now and also cached, so the next call returns
        // null until deleteAutoSavedDraft clears the cache.
        sLastAutoDraft = dbHelper.queryAutoSavedDraft();

        return sLastAutoDraft;
    }

    /**
     * Drops the auto-saved draft: the cache at once, the draft_type 1 rows on the pool.
     */
    public static void deleteAutoSavedDraft() {
        // The cache is cleared before the async delete. A queryAutoSavedVideo that runs before the
        // pool task can therefore read the old row again and cache it.
        sLastAutoDraft = null;
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                Context context = XunleiShortVideoSdkImpl.getApplicationContext();
                new XlpsDraftDBHelper(context).clearAutoSavedVideo();
            }
        });
    }

    public static ShotDraft getLastAutoSaveVideoDraft(Context context) {
        // Reads the cache only, with no database query. Unlike queryAutoSavedVideo, it also
        // returns a cached DRAFT_AUTO draft, provided that draft has clips.
        if (sLastAutoDraft != null && sLastAutoDraft.mVideos != null && sLastAutoDraft.mVideos.size() != 0) {
            return sLastAutoDraft;
        }

        return null;
    }
    
    /**
     * Migrates a serialized draft from the cache directory into the database on the pool thread.
     * The file is removed only after a legal draft is inserted. A missing file gives null, which
     * isLegalVideoDraft rejects, and an illegal draft's file stays in place.
     */
    public static void saveSerializableShortToDb() {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                Context context = XunleiShortVideoSdkImpl.getApplicationContext();
                ShotDraft shotDraft = deserializeHistoryData(context);
                if (isLegalVideoDraft(context, shotDraft)) {
                    XlpsDraftDBHelper dbHelper = new XlpsDraftDBHelper(context);
                    dbHelper.inserDraft(shotDraft);
                    deleteHistoryData(context);
                }
            }
        });
    }

    /**
     * Returns null when the file is missing or when reading fails with an I/O or class error.
     * Otherwise it returns the stored draft.
     */
    public static ShotDraft deserializeHistoryData(Context context) {
        File file = new File(context.getCacheDir(), DRAFT_VIDEO_NAME);
        ShotDraft shotDraft = null;
        if (file.exists()) {
            ObjectInputStream inStream = null;
            FileInputStream fileStream = null;
            try {
                Log.v(TAG, "deserializeHistoryData");
                fileStream = new FileInputStream(file);
                inStream = new ObjectInputStream(fileStream);
                shotDraft = (ShotDraft) inStream.readObject();
            } catch (IOException e) {
                Log.e(TAG, "serializeHistoryData IO error=>" + e.getMessage());
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "serializeHistoryData class error=>" + e.getMessage());
            } finally {
                // Closing the object stream also closes the file stream it wraps. The file stream
                // is closed on its own only when the object stream was never created, for example
                // when its header could not be read.
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                    }
                } else if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return shotDraft;
    }

    /**
     * Any exception is logged rather than thrown, so callers carry on.
     */
    public static void deleteHistoryData(Context context) {
        try {
            File file = new File(context.getCacheDir(), DRAFT_VIDEO_NAME);
            if (file.exists()) {
                file.delete();
            }
            Log.v(TAG, "deleteHistoryData");
        } catch (Exception e) {
            Log.e(TAG, "deleteHistoryData error=>" + e.getMessage());
        }
    }
    
    /**
     * Maps 1 to portrait and 2 to landscape; any other mode gives an empty string.
     */
    private String getMultiscreentype(int screenMode) {
        String multiscreentype = "";
        switch (screenMode) {
            case 1:
                multiscreentype = "portrait";
                break;
            case 2:
                multiscreentype = "landscape";
                break;
            default:
                break;
        }
        
        return multiscreentype;
    }

    /**
     * Re-upload requires a login. For logged-in users the phone check is optional: with no
     * listener registered, the upload starts at once on this thread. Otherwise it starts on the UI
     * thread after binding succeeds, and a failed binding uploads nothing.
     */
    private static void uploadDraft(final ShotDraft shotDraft, final Activity activity, DraftListener listener) {
        //进度条上传
        if (!LoginSDKManager.getInstance(activity).isLogined()) {
            //未登录
            // onFail comes first: one toast shows at a time, so the login tip is the one left.
            if (listener != null) {
                listener.onFail();
            }
            ToastManager.showBottomToast(activity.getApplicationContext(), ToastManager.XLToastType.XLTOAST_TYPE_NONE, "您还没登录，请先登录！");
        } else {
            XlpsBindPhoneCallback callback = new XlpsBindPhoneCallback() {
                @Override
                public void onBindSuccess() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doUploadDraft(shotDraft, activity);
                        }
                    });
                }

                @Override
                public void onBindFail() {
                }
            };

            XlpsPhoneCheckListener phoneCheckListener = XunleiShortVideoSdkImpl.getInstance().getPhoneCheckListener();
            if (phoneCheckListener == null) {
                doUploadDraft(shotDraft, activity);
            } else {
                phoneCheckListener.checkPhone(activity, callback);
            }
            // onFinish is sent right after the check starts, without waiting for the binding
            // result.
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    /**
     * Builds the upload item from the exported file and the draft's effect data, registers the
     * draft as uploading, then starts the upload.
     */
    private static void doUploadDraft(ShotDraft shotDraft, Activity activity) {
        VideoItem videoItem = new VideoItem();
        videoItem.setFileAbsolutePath(shotDraft.mExportPath);
        File file = new File(shotDraft.mExportPath);
        // Size and modification time are read from the file itself at this moment.
        videoItem.setFileSize(file.length());
        videoItem.setModifyTime(file.lastModified());
        videoItem.setDuration(shotDraft.mExportVideoDuration);
        // A musicId of -1 leaves the item's music id unset.
        if (shotDraft.mMusicInfo != null && shotDraft.mMusicInfo.musicId != -1) {
            videoItem.setMusicId(shotDraft.mMusicInfo.musicId);
        }

        //视频话题，标题
        videoItem.mTopic = TextUtils.isEmpty(shotDraft.mTopic) ? "" : shotDraft.mTopic;
        // As with the topic above, a null or empty title becomes an empty string.
        videoItem.mTitle = TextUtils.isEmpty(shotDraft.mTitle) ? "" : shotDraft.mTitle;
        videoItem.mLocationInfo = shotDraft.mLocationInfo;

        //add frame effect && time effect && clip music
        videoItem.mFrameEffectId = shotDraft.mFrameEffectId;
        videoItem.mFrameEffectName = shotDraft.mFrameEffectName;
        videoItem.mTimeEffectId = shotDraft.mTimeEffectId;
        videoItem.mTimeEffectName = shotDraft.mTimeEffectName;
        videoItem.mHadClipMusic = shotDraft.isClipMusic();
        videoItem.mCoverType = shotDraft.mCoverId + "";
        videoItem.mMusicInfo = shotDraft.mMusicInfo;

        // Local-video drafts are reported as camera and recorded ones as shoot. mMethod below
        // follows the same split, using sc1 and ps1.
        videoItem.mVideoFrom = shotDraft.mIsLocalVideo ? "camera" : "shoot";
        //filter //moving
        videoItem.mFilterType = shotDraft.getCameraFilterString();
        videoItem.mSpeedsType = shotDraft.usedSpeed() ? "y" : "n";
        videoItem.mMovingType = shotDraft.usedAction() ? "y" : "n";
        videoItem.mMovingId = shotDraft.getActionString();
        videoItem.mMovingclass = shotDraft.getActionClassString();

        videoItem.mMethod = shotDraft.mIsLocalVideo ? "sc1" : "ps1";

        videoItem.mEffectId = shotDraft.mEffectId;

        videoItem.mMultiscreentype = shotDraft.getMultiscreentype();
        // The draft is registered as uploading before the request is made.
        XunleiRecorderStateHelper.getInstance().addUploadingDraft(shotDraft);
        //do upload
        VideoUploadManager.getInstance(activity).request(videoItem,shotDraft.mTitle,shotDraft.mTopic,videoItem.mVideoFrom);
    // Leaves the drafts screen once the upload has been requested; any other activity stays open.
    if(activity instanceof XlpsDraftActivity){
            activity.finish();
        }
    }

    //显示错误 wifi无网络提示
    public static void showErrorTip(Activity activity, String tip) {
        // Without internet the given tip is not shown; a generic no-network toast is shown
        // instead.
        if (!NetworkUtils.hasInternet(activity)) {
            ToastManager.showNoNetworkToast(activity);
        } else {
            ToastManager.showToast(activity, ToastManager.XLToastType.XLTOAST_TYPE_NORMAL, tip);
        }
    }

    /**
     * Used by both music download error paths. In gotoPreview it is posted to the UI thread; in
     * startRecordForNormalDraft it is called directly from the download callback.
     */
    private static void showMusicDownloadErrorTip(Activity activity) {
        showErrorTip(activity, "音乐异常，请重新选择音乐");
    }
}
