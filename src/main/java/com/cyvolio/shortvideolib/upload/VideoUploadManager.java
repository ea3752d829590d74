/*
 * Runs the short-video upload pipeline. Each request becomes an UploadMission keyed by a unique
 * millisecond stamp, and a blocking server call decides whether the file needs uploading. States
 * change through UploadMission.transit, and a Handler on a dedicated HandlerThread turns messages
 * carrying a state ordinal and a stamp into mission.onTransit calls. Ready missions enter
 * mReadyQueue through schedule, where one poll thread lets them into compressing one at a time.
 * The file then goes through mUploadManager, whose progress, completion and cancel callbacks find
 * the mission by stamp. After commit waits for the cover request to leave ready, a commit call
 * settles the mission, and results reach the app through the SDK upload and progress listeners and
 * a reporting event.
 */
package com.cyvolio.shortvideolib.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.common.XunleiRecorderStateHelper;
import com.common.log.AppLogger;
import com.sensetime.stmobile.model.ShotDraft;
import com.cyvolio.shortvideolib.SdkConfig;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.XunleiUploadListener;
import com.cyvolio.shortvideolib.XunleiUploadMission;
import com.cyvolio.shortvideolib.XunleiUploadProgressListener;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideolib.api.video.VideoUploadResponseVolley;
import com.cyvolio.shortvideolib.api.video.XunleiCommitRequest;
import com.cyvolio.shortvideolib.api.video.XunleiCommitResponse;
import com.cyvolio.shortvideolib.api.video.XunleiVideoCommitResponse;
import com.cyvolio.shortvideolib.api.video.XunleiVideoUploadRequest;
import com.cyvolio.shortvideolib.api.video.XunleiVideoUploadResponse;
import com.cyvolio.shortvideolib.hubble.Hubble;
import com.cyvolio.shortvideolib.hubble.data.UploadSuccess;
import com.cyvolio.shortvideolib.location.XlpsLocationInfo;
import com.cyvolio.shortvideolib.location.XlpsUniversity;
import com.cyvolio.shortvideolib.provider.dao.UploadItem;
import com.cyvolio.shortvideolib.provider.dao.VideoItem;
import com.cyvolio.shortvideolib.upload.check.XunleiUploadCheckManager;
import com.cyvolio.shortvideolib.upload.monitor.IUploadManager;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.DebugLog;
import com.cyvolio.shortvideolib.utils.DeviceUtils;
import com.cyvolio.shortvideolib.utils.FileUtil;
import com.cyvolio.shortvideolib.utils.JsonParser;
import com.cyvolio.shortvideolib.utils.NetworkUtils;
import com.cyvolio.shortvideolib.utils.SizeFormatter;
import com.cyvolio.shortvideo.utils.ThreadPoolManager;
import com.cyvolio.shortvideolib.utils.ToastManager;
import com.cyvolio.shortvideolib.utils.URLCodeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class VideoUploadManager {
    private static final String TAG = VideoUploadManager.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built manager.
     */
    private static volatile VideoUploadManager sInstance;

    /**
     * The two commit statuses that batchCommitInternal acts on. A commit entry with any other
     * status leaves its mission's state unchanged.
     */
    private static final String COMMIT_SUCCESS = "ok";
    private static final String COMMIT_FAILURE = "fail";

    /**
     * Status shared by the video and cover request responses. For a video it moves the mission
     * straight to uploaded, skipping the file transfer; for a cover it marks the thumbnail as
     * uploaded.
     */
    private static final String UPLOADED = "uploaded";
    //服务器端认定需要上传
    private static final String NEED_UPLOAD = "requireUpload";
    //服务器端认定不需要上传
    private static final String NEED_NOT_UPLOAD = "notRequireUpload";
    /**
     * Monitor shared by the poll thread, the early-failure path in doUpload and
     * mCompletionListener; sUploadFinished is read and written only while holding it.
     */
    private static final Object slock = new Object();
    // Guarded by slock. Set when an upload ends, so the poll thread sees it even if notify came first.
    private static boolean sUploadFinished;
    private static final String VIDEO_COMPRESSION_PATH = Environment
            .getExternalStorageDirectory() + "/.shortvideo/video_compress/";
    /**
     * Application context, used here for toasts, network checks and size formatting, so the
     * singleton never keeps a shorter-lived context alive.
     */
    private Context mContext;
    /**
     * Every mission created here, keyed by its stamp. Access is synchronized on the array itself,
     * since LongSparseArray does no locking of its own. Nothing in this class removes an entry.
     */
    private LongSparseArray<UploadMission> mUploadArray;
    /**
     * Last stamp handed out by createUploadItem; read and written only under the mUploadArray
     * lock, which keeps stamps strictly increasing.
     */
    private long mLastUploadTime;
    private HashMap<String, VideoItem> mVideoMap;
    /**
     * Unbounded FIFO of missions waiting for their turn to compress and upload; filled by schedule
     * and drained only by the poll task.
     */
    private LinkedBlockingQueue<UploadMission> mReadyQueue;
    /**
     * Transfers both video files and cover images; the Bundle from QiniuUploadManager.buildExtra
     * carries gcid, token and a stamp with each put.
     */
    private IUploadManager mUploadManager;
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    /**
     * Cached pool for request, requestRetry and commit work, which makes blocking network calls;
     * threads are created as needed, so one slow call does not hold up another.
     */
    private static ExecutorService sCommitExecutor = Executors.newCachedThreadPool();

    /**
     * Cached pool whose first task is the endless poll loop, so one of its threads is taken for as
     * long as the process lives.
     */
    private static ExecutorService sUploadExecutor = Executors.newCachedThreadPool();


    private VideoUploadManager(Context context) {
        mContext = context.getApplicationContext();
        mUploadArray = new LongSparseArray<UploadMission>();
        mVideoMap = new HashMap<String, VideoItem>();
        mUploadManager = new QiniuUploadManager(context);
        mHandlerThread = new HandlerThread("videoUploadThread", Process.THREAD_PRIORITY_DEFAULT);
        // The thread must be running before initUploadMissionHandler, because the Handler is built
        // on this thread's Looper.
        mHandlerThread.start();
        initUploadMissionHandler();
        mReadyQueue = new LinkedBlockingQueue<UploadMission>();

        // 逐个取出就绪任务，等待上一个上传结束后再处理下一个
        final Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // This is the only consumer of mReadyQueue and it runs for the life of the
                        // process on one thread of sUploadExecutor. After moving a mission to
                        // compressing it blocks on slock until an upload finishes, so at most one
                        // mission at a time goes past compressing. Every path that ends an upload
                        // must set sUploadFinished and call slock.notify(), or later missions stay
                        // queued forever.
                        // Long.MAX_VALUE milliseconds makes poll wait with no practical timeout.
                        final UploadMission uploadMission = mReadyQueue.poll(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                        // Cleared before the transit rather than after it, so a finish signalled
                        // while transit is still running is not wiped out and the wait below
                        // returns at once.
                        synchronized (slock) {
                            sUploadFinished = false;
                        }
                        uploadMission.transit(UploadMission.UploadState.compressing);
                        synchronized (slock) {
                            // Loops on the flag rather than waiting once, so a spurious wakeup
                            // does not release the next mission early.
                            while (!sUploadFinished) {
                                slock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Started last, after mReadyQueue exists, because the task polls that queue immediately.
        sUploadExecutor.execute(pollTask);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static VideoUploadManager getInstance(Context context) {
        // double-check
        if (sInstance == null) {
            synchronized (VideoUploadManager.class) {
                if (sInstance == null) {
                    sInstance = new VideoUploadManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 提交服务器校验任务，异步接口
     */
    public void request(final VideoItem videoItem, final String summary, final String title, final String topic,
                        final boolean dataAllowed, final String from) {
        // All work runs on sCommitExecutor because requestInternal blocks on a network call. Order
        // matters: the duplicate check, then the upload item (which assigns the stamp), then
        // registration, so the handler and callbacks can find the mission before any state message
        // is sent.
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                // Returns false when a mission for the same file path is uploading, or is failed
                // (that one is retried instead), so no second mission is created in those cases.
                if (!checkNeedAddMission(videoItem)) {
                    Log.d("xlps", "!checkNeedAddMission(item)");
                    return;
                }
                UploadItem uploadItem = createUploadItem(videoItem, summary, title, topic);
                UploadMission uploadMission = new UploadMission(videoItem, uploadItem, mHandler, "", VideoUploadManager.this);

                // Missions are keyed by the creation time in milliseconds. The same key is passed
                // to Qiniu as the stamp, comes back in the progress, completion and cancel
                // callbacks, and is what the handler expects in msg.obj.
                synchronized (mUploadArray) {
                    mUploadArray.put(uploadMission.getUploadItem().getUploadTime(), uploadMission);
                }

                // Effect fields are copied onto the mission because batchCommitInternal reads
                // mFilterType, mMovingId and mEffectId from the mission, not from the video item.
                uploadMission.mFilterType = videoItem.mFilterType;
                uploadMission.mMovingType = videoItem.mMovingType;
                uploadMission.mMovingId = videoItem.mMovingId;
                uploadMission.mMovingclass = videoItem.mMovingclass;
                uploadMission.mEffectId = videoItem.mEffectId;
                uploadMission.mMultiscreentype = videoItem.mMultiscreentype;



                uploadMission.setFrom(from);
                // The flag is read by cancelCheck whenever the upload manager consults the cancel
                // listener, and setAllowDataConsumption can change it later.
                uploadMission.setDataAllowed(dataAllowed);
                // Created is set before the app is told, so a listener that queries the mission
                // already sees the new state.
                uploadMission.transit(UploadMission.UploadState.created);
                //通知应用层已经创建
                notifyUploadCreate(uploadMission);
                // Blocks this pool thread until the server answers whether the file must be
                // uploaded.
                requestInternal(uploadMission);
            }
        }, sCommitExecutor);
    }

    /**
     * Builds the summary from topic and title and passes dataAllowed false. For example, topic
     * "dance" and title "hi" give summary "#dance#hi", and cancelCheck then cancels this mission's
     * upload whenever there is no network.
     */
    public void request(final VideoItem videoItem, final String title, final String topic,final String from) {
        String summary = sharpTitleTopic(title, topic);
        request(videoItem, summary, title, topic, false, from);

    }

    /**
     * Puts what the publish screen chose (topic, title, cover, filter, music, location, where
     * the video came from) on the item, where the upload request and its reports read it.
     */
    public void addVideoExtraInfo(VideoItem videoItem, VideoExtraInfo extraInfo) {
        videoItem.mTopic = extraInfo.mTopic;
        videoItem.mTitle = extraInfo.mTitle;
        videoItem.mCoverType = extraInfo.mCoverType;
        videoItem.mFilterType = extraInfo.mFilterType;
        videoItem.mMovingType = extraInfo.mMovintType;
        videoItem.mMusicInfo = extraInfo.mMusicInfo;
        videoItem.mHadClipMusic = extraInfo.mHadClipMusic;
        videoItem.mLocationInfo = extraInfo.mLocationInfo;
        videoItem.mVideoFrom = extraInfo.mVideoFrom;
        videoItem.mFrameEffectId = extraInfo.mFrameEffectId;
        videoItem.mFrameEffectName = extraInfo.mFrameEffectName;
        // The gcid is overwritten only when the extra info carries one, so an existing gcid
        // survives. createUploadItem computes one from the file only if it is still empty.
        if (!TextUtils.isEmpty(extraInfo.mGcid)) {
            videoItem.setGcid(extraInfo.mGcid);
        }
    }

    /**
     * Wraps a non-empty topic in # marks and appends the title. For example, ("dance", "hi") gives
     * "#dance#hi", (null, "hi") gives "hi", ("dance", "") gives "#dance#" and two empty inputs
     * give "".
     */
    public String sharpTitleTopic(String title, String topic) {
        String summary = "";

        if(!TextUtils.isEmpty(topic)) {
            summary ="#" + topic + "#";
        }
        if(!TextUtils.isEmpty(title)) {
            summary += title;
        }
        return summary;
    }
    /**
     * Restarts a mission only while it is exactly in failed. Other states, including
     * failedBlackList, are ignored, and the mission keeps its stamp and upload item, so the app
     * sees the same mission id again.
     */
    public void requestRetry(final Long uploadTimeStamp) {
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                UploadMission uploadMission = getMission(uploadTimeStamp);
                if (uploadMission == null) {
                    DebugLog.d(TAG, "should never be here, mission is null due to unknown issue");
                } else {
                    if (uploadMission.getState() == UploadMission.UploadState.failed) {
                        uploadMission.transit(UploadMission.UploadState.created);
                        //通知应用层已经创建
                        notifyUploadCreate(uploadMission);
                        requestInternal(uploadMission);
                    }
                }

            }
        }, sCommitExecutor);
    }

    /**
     * 检查是否需要新建上传任务，已失败的同文件任务直接重试
     */
    private boolean checkNeedAddMission(VideoItem videoItem) {

        // Scans under the array lock. Only uploading and failed matches stop a new mission; a
        // matching path in created, ready, committed or any other state lets the same file get a
        // second mission with a new stamp. The retry runs on another thread, so calling it while
        // holding the lock does not deadlock here.
        synchronized (mUploadArray) {
            for (int i = 0; i < mUploadArray.size(); i++) {
                UploadMission mission = mUploadArray.valueAt(i);
                if (mission != null && mission.getUploadItem().getFileAbsolutePath().equals(videoItem.getFileAbsolutePath())) {
                    if (mission.getState() == UploadMission.UploadState.uploading) {
                        return false;
                    } else if (mission.getState() == UploadMission.UploadState.failed) {
                        requestRetry(mUploadArray.keyAt(i));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 查询已上传
     */
    private void requestInternal(UploadMission mission) {
        // Wraps the single mission in a list because the batch code groups results by gcid and
        // reports per mission.
        List<UploadMission> list = new ArrayList<UploadMission>();
        list.add(mission);
        batchRequestInternal(list);

    }

    /**
     * 提交已上传，等待封面上传结束后再提交
     */
    public void commit(final UploadMission uploadMission) {
        // Polls every 50 ms while the cover is still in ready, meaning its upload to storage is
        // under way. Any other thumbnail state lets the commit go ahead, and the cover gcid is
        // attached only when that state is uploaded. An interrupt abandons the commit without any
        // report.
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                while (uploadMission.getThumbnailState() == UploadMission.UploadState.ready)  {

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return ;
                    }
                    continue;
                }
                commitInternal(uploadMission);
            }
        }, sCommitExecutor);

    }

    /**
     * 提交已上传
     */
    private void commitInternal(UploadMission mission) {
        List<UploadMission> list = new ArrayList<UploadMission>();
        list.add(mission);
        batchCommitUpload(list);

    }

    public void doCompress(UploadMission uploadMission) {
        // The path stored as compressed is the source file itself, so doUpload sends the original
        // video. Moving to uploading is what passes the mission on.
        uploadMission.setCompressedPath(uploadMission.getUploadItem().getFileAbsolutePath());
        uploadMission.transit(UploadMission.UploadState.uploading);

    }

    public void doUpload(UploadMission mission) {
        // Stays true unless the put is actually issued, that is, when the compressed path is empty
        // or the file is gone.
        boolean needCallbackAhead = true;
        // The upload time is the mission stamp, so the progress, completion and cancel listeners
        // can map callbacks back to this mission.
        Bundle param = QiniuUploadManager.buildExtra(
                mission.getUploadItem().getGcid(), mission.getToken(), mission.getUploadItem().getUploadTime());
        if (!TextUtils.isEmpty(mission.getCompressedPath())) {
            File file = new File(mission.getCompressedPath());
            if (file.exists()) {
                mUploadManager.put(mission.getCompressedPath(), mProgressListener, mCompletionListener, mCancelListener, param);
                needCallbackAhead = false;
            } else {
                ToastManager.showBottomToast(mContext, ToastManager.XLToastType.XLTOAST_TYPE_NONE,
                        "unknown error happened, file not exist after compression");
            }
        } else {
            ToastManager.showBottomToast(mContext, ToastManager.XLToastType.XLTOAST_TYPE_NONE,
                    "unknown error happened, compression failed");
        }

        // No completion callback will come for an upload that never started, so the poll thread is
        // released here first. Without this signal every later queued mission would wait forever.
        if (needCallbackAhead) {
            synchronized (slock) {
                sUploadFinished = true;
                slock.notify();
            }
            mission.transit(UploadMission.UploadState.failed);
            notifyUploadListener(mission, 10003);
            onUploaded(mission, UploadSuccess.KEY_UPLOAD_TYPE_FAILED, UploadSuccess.CODE_BEFORE_QINIU_START, UploadSuccess.KEY_QI_NIU,
                    UploadSuccess.KEY_VIDEO_ID_NULL);

        }
    }

    public void updateData(UploadItem uploadItem) {
    }

    private void batchRequestInternal(List<UploadMission> missions) {
        String url;
        List<XunleiVideoUploadRequest.RequestFileItem> fileItems = new ArrayList<XunleiVideoUploadRequest.RequestFileItem>();
        Map<String, List<UploadMission>> map = new HashMap<String, List<UploadMission>>();
        int size = missions.size();
        // One file item per mission. Missions are grouped by the video item's gcid so each
        // response entry can be matched back; createUploadItem keeps that gcid equal to the upload
        // item's gcid sent in the request.
        for (int i = 0; i < size; i++) {
            UploadMission mission = missions.get(i);

            XunleiVideoUploadRequest.RequestFileItem fileItem = new XunleiVideoUploadRequest.RequestFileItem();
            VideoItem videoItem = mission.getVideoItem();
            UploadItem uploadItem = mission.getUploadItem();
            fileItem.gcid = uploadItem.getGcid();
            fileItem.size = videoItem.getFileSize();
            fileItem.path = videoItem.getFileAbsolutePath();
            fileItem.createTime = videoItem.getModifyTime();
            fileItem.title = uploadItem.getFileSummary();
            fileItems.add(fileItem);

            List<UploadMission> map_missions = map.get(videoItem.getGcid());
            if (map_missions == null) {
                map_missions = new ArrayList<UploadMission>();
                map.put(videoItem.getGcid(), map_missions);
            }
            map_missions.add(mission);
        }

        //发送封面信息
        uploadCover(missions.get(0));

        url = ApiConstant.getBaseMcpApiUrl() + "api/file/requestUpload";

        XunleiVideoUploadRequest request = new XunleiVideoUploadRequest(url);
        request.uploadMethod = missions.get(0).getVideoItem().mMethod;
        // An empty upload method on the first video item falls back to "sc1" for the whole
        // request.
        if(TextUtils.isEmpty(request.uploadMethod)) {
            request.uploadMethod = "sc1";
        }
        request.files = XunleiVideoUploadRequest.buildRequestFileItem(fileItems);

        Log.d("xlps", "batchRequestInternal request.performConnect()");
        XunleiVideoUploadResponse response = (XunleiVideoUploadResponse) request.performConnect();

        // A null response is treated as a network failure further down: every mission becomes
        // failed and is reported with 10003.
        if (response != null) {

            int statusCode = response.getResponseCode();
            Log.i("xlps", "batchRequestInternal statusCode=" + statusCode);

            int code;
            if (response.isResponseOk()) {
                VideoUploadResponseVolley video = null;
                try {
                    String source = response.getResult();
                    Log.i("xlps", "batchRequestInternal result=" + source);
                    video = JsonParser.parseJson2Object(VideoUploadResponseVolley.class, source);
                } catch (Exception e) {
                    e.printStackTrace();
                    // When parsing fails, the raw body's "code" field is used instead. For
                    // example, a body of {"code":"70009"} gives 10006, {"code":"70008"} gives
                    // 10001, and a body with no code makes optString return "", which gives 10003.
                    // A body that is not JSON at all keeps CODE_PARSE as the reported fail code.
                    String failCode = UploadSuccess.CODE_PARSE;
                    try {
                        failCode = new JSONObject(response.getResult()).optString("code");
                    } catch (Exception ee) {

                    }
                    int _statusCode;
                    // 以code作为上传失败判断标准
                    if (String.valueOf(70008).equals(failCode)) {
                        _statusCode = 10001;
                    } else if (String.valueOf(70009).equals(failCode)) {
                        _statusCode = 10006;
                    } else {
                        _statusCode = 10003;
                    }

                    Log.i("xlps", "failed Code: " + failCode);

                    transitState(missions, UploadMission.UploadState.failed);
                    batchNotifyUploadListener(missions, _statusCode);

                    onUploaded(missions.get(0), UploadSuccess.KEY_UPLOAD_TYPE_FAILED, failCode, UploadSuccess.KEY_COMMIT,
                            UploadSuccess.KEY_VIDEO_ID_NULL);

                    return;
                }
                // A parsed reply with no data list fails every mission with 10003.
                if (video == null || video.data == null) {
                    Log.i("xlps", "response == null || response.data == null");
                    code = 10003;
                    transitState(missions, UploadMission.UploadState.failed);
                    batchNotifyUploadListener(missions, code);
                    onUploaded(missions.get(0), UploadSuccess.KEY_UPLOAD_TYPE_FAILED, UploadSuccess.CODE_CONNECT, UploadSuccess.KEY_TOKEN,
                            UploadSuccess.KEY_VIDEO_ID_NULL);
                    return;
                }
                for (VideoUploadResponseVolley.RequestUploadDTO data : video.data) {
                    // Entries without gcid or status, or whose gcid matches no mission in this
                    // batch, are skipped. A mission with no matching entry stays in created and
                    // gets no report.
                    if (TextUtils.isEmpty(data.gcid) || TextUtils.isEmpty(data.status)) {
                        continue;
                    }
                    List<UploadMission> temp = map.get(data.gcid);
                    if (temp == null) {
                        continue;
                    }
                    Log.d("xlps", "batchRequestInternal dto.status=" + data.status);
                    // notRequireUpload fails the matched missions with code 10000. requireUpload
                    // stores the token on all missions sharing the gcid and moves them to ready,
                    // and uploaded skips the transfer.
                    if (data.status.equals(NEED_NOT_UPLOAD)) {
                        transitState(temp, UploadMission.UploadState.failed);
                        code = 10000;
                        batchNotifyUploadListener(missions, code);
                        onUploaded(missions.get(0), UploadSuccess.KEY_UPLOAD_TYPE_FAILED, UploadSuccess.CODE_NOT_NEED_UPLOAD, UploadSuccess.KEY_TOKEN,
                                UploadSuccess.KEY_VIDEO_ID_NULL);
                    }
                    if (data.status.equals(NEED_UPLOAD)) {
                        setUploadToken(temp, data.uploadToken);
                        transitState(temp, UploadMission.UploadState.ready);
                    }

                    if (data.status.equals(UPLOADED)) {
                        transitState(temp, UploadMission.UploadState.uploaded);
                    }

                }
            } else {
                // A non-OK status 70008 puts the missions in failedBlackList, which requestRetry
                // will not restart. Any other status makes them plain failed with 10003.
                switch (statusCode) {
                    case 70008:
                        Log.i("xlps", "on blacklist");
                        code = 10001;
                        transitState(missions, UploadMission.UploadState.failedBlackList);
                        batchNotifyUploadListener(missions, code);
                        onUploaded(missions.get(0), UploadSuccess.KEY_UPLOAD_TYPE_FAILED, UploadSuccess.CODE_PARSE, UploadSuccess.KEY_TOKEN,
                                UploadSuccess.KEY_VIDEO_ID_NULL);
                        break;
                    default:
                        Log.i("xlps", "other fail");
                        code = 10003;
                        transitState(missions, UploadMission.UploadState.failed);
                        batchNotifyUploadListener(missions, code);
                        onUploaded(missions.get(0), UploadSuccess.KEY_UPLOAD_TYPE_FAILED, UploadSuccess.CODE_CONNECT, UploadSuccess.KEY_TOKEN,
                                UploadSuccess.KEY_VIDEO_ID_NULL);
                        break;
                }

            }
        } else {
            Log.i("xlps", "on failed");
            //网络链接失败
            transitState(missions, UploadMission.UploadState.failed);
            int result = 10003;
            batchNotifyUploadListener(missions, result);
            onUploaded(missions.get(0), UploadSuccess.KEY_UPLOAD_TYPE_FAILED, UploadSuccess.CODE_CONNECT, UploadSuccess.KEY_TOKEN, UploadSuccess.KEY_VIDEO_ID_NULL);
        }
    }

    // 每批最多提交20个任务
    private void batchCommitUpload(List<UploadMission> missions) {
        // Splits the list into batches of at most 20 per server call. For example, 45 missions
        // give the ranges 0–20, 20–40 and 40–45, and exactly 20 missions give a single batch
        // because 20 is not greater than 20. subList is a view, so the source list must not change
        // meanwhile.
        int size;
        if (missions != null && (size = missions.size()) > 0) {
            int offset = 20, end = offset, length = size;
            for (int i = 0; i < length; i += offset) {
                int bounds;
                if (length - i > offset) {
                    bounds = i + end;
                } else {
                    bounds = length;
                }
                List<UploadMission> subList = missions.subList(i, bounds);
                batchCommitInternal(subList);
            }
        }

    }

    private void batchCommitInternal(List<UploadMission> missions) {
        String url;
        List<XunleiCommitRequest.RequestFileItem> fileItems = new ArrayList<XunleiCommitRequest.RequestFileItem>();
        Map<String, List<UploadMission>> map = new HashMap<String, List<UploadMission>>();
        int size = missions.size();
        for (int i = 0; i < size; i++) {
            UploadMission mission = missions.get(i);

            XunleiCommitRequest.RequestFileItem fileItem = new XunleiCommitRequest.RequestFileItem();
            VideoItem videoItem = mission.getVideoItem();
            UploadItem uploadItem = mission.getUploadItem();

            fileItem.gcid = uploadItem.getGcid();
            fileItem.size = videoItem.getFileSize();
            fileItem.path = videoItem.getFileAbsolutePath();
            fileItem.createTime = videoItem.getModifyTime();
            fileItem.title = uploadItem.getTitle();
            fileItem.topic = uploadItem.getTopic();
            fileItem.length = videoItem.getDuration();
            fileItem.musidId = videoItem.getMuiscId();
            // The cover gcid is sent only if the cover module is on, a thumbnail gcid exists and
            // the cover upload ended in uploaded, so a failed or missing cover never blocks the
            // video commit.
            if (ApiConstant.isCoverModuleEnable() &&
                    !TextUtils.isEmpty(videoItem.getThumbnailGcid()) && mission.getThumbnailState() == UploadMission.UploadState.uploaded) {
                fileItem.vframeGcid = videoItem.getThumbnailGcid();
            }
            //视频上传方式
            fileItem.uploadMethod = videoItem.mMethod;
            //添加地理信息
            addLocationInfo(fileItem, videoItem);
            //加密类型
            fileItem.encryptType = 0;

            //添加原创信息
            //original 1为原创
            if ("ps1".equals(videoItem.mMethod)) {
                fileItem.original = 1;
            } else {
                fileItem.original = 0;
            }
            //uploadmethod 默认为sc1
            fileItem.uploadMethod = videoItem.mMethod;
            if (TextUtils.isEmpty(fileItem.uploadMethod)) {
                fileItem.uploadMethod = "sc1";
            }
            //滤镜类型名，按UTF-8解码
            fileItem.filterType = URLCodeUtil.URLDecodeUTF8(mission.mFilterType);
            //运动视频id
            fileItem.movingId = URLCodeUtil.URLDecodeUTF8(mission.mMovingId);

            //视频滤镜的id
            fileItem.effectId = URLCodeUtil.URLDecodeUTF8(mission.mEffectId);


            DebugLog.i("wang.log.commit", fileItem.filterType + " \n   movingId: " + fileItem.movingId);
            Log.d("dengqu.log.effectid", "mEffectId =" + fileItem.effectId);

            DebugLog.i("xlps.upload_method", "uploadmethod=" + fileItem.uploadMethod);

            fileItems.add(fileItem);
            List<UploadMission> map_missions = map.get(videoItem.getGcid());
            if (map_missions == null) {
                map_missions = new ArrayList<UploadMission>();
                map.put(videoItem.getGcid(), map_missions);
            }
            map_missions.add(mission);
        }

        url = ApiConstant.getBaseMcpApiUrl() + "api/file/commit";
        XunleiCommitRequest request = new XunleiCommitRequest(url);
        // The request-level method is always "user", whatever each file item carries.
        request.uploadMethod = "user";
        request.files = XunleiCommitRequest.buildRequestFileItem(fileItems);
        AppLogger.log(TAG, "batchCommitInternal request.files=" + request.files);
        XunleiCommitResponse response = (XunleiCommitResponse) request.performConnect();
        if (response != null && response.isResponseOk()) {


            String source = response.getResult();
            Log.d("xlps", "batchCommitInternal result=" + source);
            XunleiVideoCommitResponse video = null;
            try {
                video = JsonParser.parseJson2Object(XunleiVideoCommitResponse.class, source);
                if (video != null) {
                    if (video.data != null) {
                        int code;
                        String videoId = UploadSuccess.KEY_VIDEO_ID_NULL;
                        // The video id carries forward: an entry with an empty videoId reuses the
                        // previous entry's id, and it is KEY_VIDEO_ID_NULL until a non-empty one
                        // appears. The id is stored on the first matched mission before its status
                        // is checked, so failures carry it as well.
                        for (XunleiVideoCommitResponse.CommitDTO dto : video.data) {
                            if (!TextUtils.isEmpty(dto.videoId)) {
                                videoId = dto.videoId;
                            }
                            Log.d("xlps", "batchCommitInternal dto.status=" + dto.status);
                            if (!TextUtils.isEmpty(dto.gcid) && !TextUtils.isEmpty(dto.status)) {
                                List<UploadMission> temp = map.get(dto.gcid);
                                if (temp != null) {
                                    temp.get(0).mVideoId = videoId;
                                    // "fail" marks the matched missions failed with 10003, while
                                    // "ok" marks them committed and reports code 0, which also
                                    // tells the recorder helper the upload succeeded and lets
                                    // onUploaded delete SDK-recorded files.
                                    if (dto.status.equals(COMMIT_FAILURE)) {
                                        transitState(temp, UploadMission.UploadState.failed);
                                        code = 10003;
                                        batchNotifyUploadListener(temp, code);
                                        onUploaded(missions.get(0), UploadSuccess.KEY_UPLOAD_TYPE_FAILED, UploadSuccess.CODE_COMMIT_ERROR, UploadSuccess.KEY_COMMIT,
                                                videoId);
                                    }
                                    if (dto.status.equals(COMMIT_SUCCESS)) {
                                        transitState(temp, UploadMission.UploadState.committed);
                                        code = 0;
                                        batchNotifyUploadListener(temp, code);
                                        onUploaded(missions.get(0), UploadSuccess.KEY_UPLOAD_TYPE_OK, "", "",
                                                videoId);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the try block, including one thrown from a listener inside the
                // loop, lands here and fails the whole batch. Codes are mapped as in
                // batchRequestInternal: for example, 70008 gives 10001 and 70009 gives 10006.
                e.printStackTrace();
                int code;
                String failCode = UploadSuccess.CODE_PARSE;
                try {
                    failCode = new JSONObject(source).optString("code");
                } catch (Exception ee) {

                }
                int _statusCode;
                // 以code作为上传失败判断标准
                if (String.valueOf(70008).equals(failCode)) {
                    _statusCode = 10001;
                } else if (String.valueOf(70009).equals(failCode)) {
                    _statusCode = 10006;
                } else {
                    _statusCode = 10003;
                }
                code = _statusCode;
                transitState(missions, UploadMission.UploadState.failed);
                batchNotifyUploadListener(missions, code);

                onUploaded(missions.get(0), UploadSuccess.KEY_UPLOAD_TYPE_FAILED, failCode, UploadSuccess.KEY_COMMIT,
                        UploadSuccess.KEY_VIDEO_ID_NULL);
            }
        } else {
            // A null or non-OK commit response fails every mission in this batch with 10003 and
            // reports CODE_CONNECT.
            transitState(missions, UploadMission.UploadState.failed);
            int code = 10003;
            batchNotifyUploadListener(missions, code);
            onUploaded(missions.get(0), UploadSuccess.KEY_UPLOAD_TYPE_FAILED, UploadSuccess.CODE_CONNECT, UploadSuccess.KEY_COMMIT,
                    UploadSuccess.KEY_VIDEO_ID_NULL);
        }

    }

    private void addLocationInfo(XunleiCommitRequest.RequestFileItem fileItem, VideoItem videoItem) {
        // Nothing is added unless the location info passes isValidLocationInfo. Latitude,
        // longitude and city then always come from it, and a location code is added only when the
        // first university exists and is non-null.
        if (XlpsLocationInfo.isValidLocationInfo(videoItem.mLocationInfo)) {
            if (videoItem.mLocationInfo.getUniversities() != null &&
                    videoItem.mLocationInfo.getUniversities().size() > 0) {
                XlpsUniversity university = videoItem.mLocationInfo.getUniversities().get(0);
                if (university != null) {
                    fileItem.locationCode = university.getLocationCode();
                }
            }
            fileItem.lat = videoItem.mLocationInfo.getGps().getLatitude();
            fileItem.lng = videoItem.mLocationInfo.getGps().getLongitude();
            fileItem.cityCode = videoItem.mLocationInfo.getCityCode();
        }
    }

    private void batchNotifyUploadListener(List<UploadMission> missions, int statusCode) {
        // A null list is ignored; each mission gets the same status code.
        if (missions != null) {
            for (UploadMission mission : missions) {
                notifyUploadListener(mission, statusCode);
            }
        }
    }

    /**
     * Reuses the mission's mOutMission so the app sees one object per mission across calls.
     * Everything, including the recorder helper's onUpload, is skipped when no upload listener is
     * registered.
     */
    private void notifyUploadListener(UploadMission mission, int statusCode) {
        if (mission == null) {
            return;
        }
        UploadItem uploadItem = mission.getUploadItem();
        if (uploadItem == null) {
            return;
        }
        XunleiUploadListener listener = XunleiShortVideoSdkImpl.getInstance().getUploadListener();
        if (listener != null) {
            if (mission.mOutMission == null) {
                mission.mOutMission = new XunleiUploadMission();
            }
            mission.mOutMission.mVideoId = mission.mVideoId;
            mission.mOutMission.mFilePath = uploadItem.getFileAbsolutePath();
            mission.mOutMission.mTime = uploadItem.getUploadTime();
            mission.mOutMission.mStatusCode = statusCode;
            mission.mOutMission.mTitle = mission.getUploadItem().getTitle();
            mission.mOutMission.mThumbnail = mission.getVideoItem().getThumbnail();
            mission.mOutMission.mMissionId = mission.getUploadItem().getUploadTime();
            // For a non-zero status, the draft the recorder helper holds for this file path is
            // attached, when one exists, so the app can reach it.
            if (statusCode != 0) {
                ShotDraft draft = XunleiRecorderStateHelper.getInstance()
                        .getCurrentUploadingDraft(uploadItem.getFileAbsolutePath());
                if (draft != null) {
                    mission.mOutMission.mDraftId = draft.mId;
                }
                DebugLog.i("wang.log.notifyUpload", uploadItem.getFileAbsolutePath() + "  draft: " + draft);
            }
            XunleiRecorderStateHelper.getInstance().onUpload(statusCode == 0,
                    uploadItem.getFileAbsolutePath());
            listener.onComplete(mission.mOutMission);
            new XunleiUploadCheckManager();
        }
    }

    /**
     * Sends status 10004 together with the upload item's progress to the progress listener;
     * nothing happens when that listener is absent.
     */
    private void notifyUploadProgress(UploadMission mission) {
        if (mission == null) {
            return;
        }

        XunleiUploadProgressListener uploadProgressListener = XunleiShortVideoSdkImpl.getInstance().getUploadProgressListener();
        if (uploadProgressListener == null) {
            return;
        }

        UploadItem uploadItem = mission.getUploadItem();

        if (mission.mOutMission == null) {
            mission.mOutMission = new XunleiUploadMission();
        }
        mission.mOutMission.mFilePath = uploadItem.getFileAbsolutePath();
        mission.mOutMission.mTime = uploadItem.getUploadTime();
        mission.mOutMission.mStatusCode = 10004;
        mission.mOutMission.mProgress = uploadItem.getUploadProgress();

        mission.mOutMission.mDuration = mission.getVideoItem().getDuration();
        mission.mOutMission.mTitle = uploadItem.getTitle();
        mission.mOutMission.mThumbnail = mission.getVideoItem().getThumbnail();
        mission.mOutMission.mMissionId = mission.getUploadItem().getUploadTime();

        uploadProgressListener.uploadProgress(mission.mOutMission);
    }

    /**
     * Announces a mission with status 10005. It is called from both request and requestRetry, so a
     * retried mission is announced again under the same mission id.
     */
    private void notifyUploadCreate(UploadMission mission) {
        if (mission == null) {
            return;
        }
        UploadItem uploadItem = mission.getUploadItem();
        if (uploadItem == null) {
            return;
        }
        XunleiUploadListener listener = XunleiShortVideoSdkImpl.getInstance().getUploadListener();
        if (listener != null) {
            if (mission.mOutMission == null) {
                mission.mOutMission = new XunleiUploadMission();
            }
            mission.mOutMission.mVideoId = mission.mVideoId;
            mission.mOutMission.mFilePath = uploadItem.getFileAbsolutePath();
            mission.mOutMission.mTime = uploadItem.getUploadTime();
            mission.mOutMission.mStatusCode = 10005;
            mission.mOutMission.mSummary = mission.getUploadItem().getFileSummary();
            mission.mOutMission.mTitle = mission.getUploadItem().getTitle();
            mission.mOutMission.mDuration = mission.getVideoItem().getDuration();
            mission.mOutMission.mThumbnail = mission.getVideoItem().getThumbnail();
            mission.mOutMission.mMissionId = mission.getUploadItem().getUploadTime();

            listener.onMissionCreate(mission.mOutMission);
        }
    }

    private void onUploaded(UploadMission mission, String uploadType, String failCode, String failStage, String videoId) {
        UploadItem uploadItem = mission.getUploadItem();
        VideoItem videoItem = mission.getVideoItem();
        // Cost is measured from the stamp, which is the mission's creation time. For example, a
        // stamp of 1000000 reported at 1004500 gives 4500 ms, and a retried mission keeps its
        // original stamp, so earlier attempts count too.
        long costTime = System.currentTimeMillis() - uploadItem.getUploadTime();
        Hubble.onEvent(new UploadSuccess(videoItem, uploadType, costTime, videoId, failStage, failCode));
        // 上传成功后删除SDK录制的本地视频文件
        if (videoItem != null && UploadSuccess.KEY_UPLOAD_TYPE_OK.equals(uploadType)
                && isSdkRecordedVideo(videoItem.getFileAbsolutePath())) {
            Log.d("dengqu", "onUploaded deleteFile path" + videoItem.getFileAbsolutePath());
            FileUtil.deleteFile(videoItem.getFileAbsolutePath());
        }
    }

    public void schedule(UploadMission uploadMission) {
        // The queue is unbounded, so add never blocks, and the poll thread releases missions in
        // the order they were scheduled.
        mReadyQueue.add(uploadMission);

    }

    private UploadItem createUploadItem(VideoItem videoItem, String summary, String title, String topic) {
        UploadItem uploadItem = new UploadItem();
        // A gcid computed from the file is written back onto the video item too, so batch requests
        // that group by the video item's gcid match the gcid sent to the server.
        if (TextUtils.isEmpty(videoItem.getGcid())) {//gcid为空时根据本地视频计算一个gcid
            String gcid = DeviceUtils.calcGcid(videoItem.getFileAbsolutePath());
            uploadItem.setGcid(gcid);
            videoItem.setGcid(gcid);
        } else {
            uploadItem.setGcid(videoItem.getGcid());
        }
        uploadItem.setToken("");
        uploadItem.setFileAbsolutePath(videoItem.getFileAbsolutePath());
        uploadItem.setFileSummary(summary);
        uploadItem.setTitle(title);
        uploadItem.setTopic(topic);
        uploadItem.setUploadState(UploadMission.UploadState.created.ordinal());
        uploadItem.setUploadProgress(0);
        synchronized (mUploadArray) {
            // Stamps stay strictly increasing even when calls fall in the same millisecond or the
            // clock goes back. For example, two calls at 5000 get 5000 and 5001, and a later call
            // seeing 4999 gets 5002. Uniqueness matters because the stamp is the mission key.
            mLastUploadTime = Math.max(System.currentTimeMillis(), mLastUploadTime + 1);
            uploadItem.setUploadTime(mLastUploadTime);
        }
        return uploadItem;
    }

    private void initUploadMissionHandler() {
        // Every state change runs on the handler thread, one at a time. msg.what is an UploadState
        // ordinal and msg.obj is the mission stamp, and messages for an unknown stamp are dropped.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Long stamp = (Long) msg.obj;
                UploadMission mission = getMission(stamp);
                if (mission != null) {
                    mission.onTransit(UploadMission.UploadState.values()[msg.what]);
                }
                super.handleMessage(msg);
            }
        };
    }

    private void transitState(List<UploadMission> missions, UploadMission.UploadState state) {
        for (UploadMission mission : missions) {
            mission.transit(state);
        }

    }

    /**
     * Locked because LongSparseArray is not thread-safe, and this is called from pool threads, the
     * handler thread and upload callbacks.
     */
    private UploadMission getMission(long stamp) {
        synchronized (mUploadArray) {
            return mUploadArray.get(stamp);
        }
    }

    /**
     * Missions that share a gcid all get the same token from the one response entry.
     */
    private void setUploadToken(List<UploadMission> missions, String token) {
        for (UploadMission mission : missions) {
            mission.setToken(token);
        }

    }

    /**
     * Each progress callback stores the percent, transits to uploading again and pushes a 10004
     * progress report; callbacks for an unknown stamp are ignored.
     */
    private IUploadManager.OnProgressListener mProgressListener = new IUploadManager.OnProgressListener() {
        @Override
        public void onProgress(String key, String filePath, Long stamp, int percent) {
            UploadMission uploadMission = getMission(stamp);
            if (uploadMission != null) {
                uploadMission.update(percent);
                uploadMission.transit(UploadMission.UploadState.uploading);
                notifyUploadProgress(uploadMission);
            }
        }
    };

    private IUploadManager.OnCompletionListener mCompletionListener = new IUploadManager.OnCompletionListener() {
        @Override
        public void onComplete(String key, String filePath, Long stamp, int status) {
            UploadMission uploadMission = getMission(stamp);
            // The poll thread is released before the mission lookup, so even a callback for an
            // unknown stamp lets the next queued mission go.
            synchronized (slock) {
                sUploadFinished = true;
                slock.notify();
            }
            if (uploadMission == null) {
                DebugLog.d(TAG, "something wrong happen, upload mission is null for path:" + filePath);
            } else {
                // Status 1 is taken as success and moves the mission to uploaded. Any other value
                // fails it with 10003 and reports that status as the fail code.
                if (status == 1) {
                    uploadMission.transit(UploadMission.UploadState.uploaded);
                } else {
                    uploadMission.transit(UploadMission.UploadState.failed);
                    notifyUploadListener(uploadMission, 10003);
                    onUploaded(uploadMission, UploadSuccess.KEY_UPLOAD_TYPE_FAILED, String.valueOf(status), UploadSuccess.KEY_QI_NIU,
                            UploadSuccess.KEY_VIDEO_ID_NULL);
                }
            }
        }
    };

    private IUploadManager.OnCancelListener mCancelListener = new IUploadManager.OnCancelListener() {
        @Override
        public boolean onCancel(String key, String filePath, Long stamp) {
            return cancelCheck(stamp);
        }
    };

    /**
     * For an unknown stamp the upload is cancelled only when there is no network. For a known
     * mission it is cancelled when the mission was cancelled, or when isDataAllowed is false and
     * there is no network. For example, a mission with data allowed keeps going while offline.
     */
    private boolean cancelCheck(Long stamp) {
        UploadMission mission = getMission(stamp);
        boolean cancel;
        if (mission == null) {
            cancel = !NetworkUtils.hasInternet(mContext);
        } else {
            cancel = mission.isCanceled() ||
                    (!mission.isDataAllowed() && !NetworkUtils.hasInternet(mContext));
        }
        return cancel;
    }

    private void handleRequestCoverResponse(XunleiVideoUploadResponse response, UploadMission mission) {
        // Starts at failed, so a null response, a failed parse, a missing data list or a status
        // other than requireUpload or uploaded all leave the cover failed, which also lets a
        // waiting commit proceed.
        UploadMission.UploadState thumbnailState = UploadMission.UploadState.failed;
        if (response != null) {
            int statusCode = response.getResponseCode();
            if (response.isResponseOk()) {
                VideoUploadResponseVolley video = null;
                try {
                    String source = response.getResult();
                    video = JsonParser.parseJson2Object(VideoUploadResponseVolley.class, source);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (video != null && video.data != null) {
                    for (VideoUploadResponseVolley.RequestUploadDTO data : video.data) {
                        if (TextUtils.isEmpty(data.gcid) || TextUtils.isEmpty(data.status)) {
                            continue;
                        }
                        // Ready is set before the upload starts so that commit keeps waiting until
                        // the upload callback writes uploaded or failed.
                        if (data.status.equals(NEED_UPLOAD)) {
                            Log.d("xlps.cover", " need upload to qi niu in request");
                            mission.setThumbnailToken(data.uploadToken);
                            thumbnailState = UploadMission.UploadState.ready;
                            mission.setThumbnailState(thumbnailState);
                            uploadCoverToQiNiu(mission, 1);
                        }
                        if (data.status.equals(UPLOADED)) {
                            Log.d("xlps.cover", " had upload to qi niu in request");
                            mission.setThumbnailState(UploadMission.UploadState.uploaded);
                            thumbnailState = UploadMission.UploadState.uploaded;
                        }
                    }
                }
            } else if (statusCode == 70008) {
                thumbnailState = UploadMission.UploadState.failedBlackList;
            }
        }

        // The ready state was set before uploadCoverToQiNiu started, so it is not written again
        // here and the upload callback's result stays.
        if (thumbnailState != UploadMission.UploadState.ready) {
            mission.setThumbnailState(thumbnailState);
        }

    }


    private void requestCoverToken(final UploadMission mission) {
        // Returns without touching the thumbnail state when there is no mission or video item, or
        // when the cover module is off. It also does nothing when the thumbnail gcid is empty.
        if (mission == null || mission.getVideoItem() == null || !ApiConstant.isCoverModuleEnable()) {
            return;
        }
        String gcid = mission.getVideoItem().getThumbnailGcid();
        if (!TextUtils.isEmpty(gcid)) {
            Log.d("xlps.cover", " upload cover gcid:" + gcid + " path:"
                    + mission.getVideoItem().getThumbnailPath() + " coverGcid:" + mission.getVideoItem().getThumbnailGcid());
            String url = ApiConstant.getBaseMcpApiUrl() + "api/file/requestImageUpload";
            XunleiVideoUploadRequest request = new XunleiVideoUploadRequest(url);
            if(TextUtils.isEmpty(request.uploadMethod)) {
                request.uploadMethod = "sc1";
            }
            List<XunleiVideoUploadRequest.RequestFileItem> items = buildCoverRequestFileItems(mission);
            request.files = XunleiVideoUploadRequest.buildRequestFileItem(items);

            // Blocking network call; it runs on the pool thread started by uploadCover, not on the
            // video request thread.
            XunleiVideoUploadResponse response = (XunleiVideoUploadResponse) request.performConnect();
            handleRequestCoverResponse(response, mission);
        }
    }

    private void uploadCover(final UploadMission mission) {
        if (ApiConstant.isCoverModuleEnable()) {
            // Runs on a cached pool so the cover token request never delays the video request that
            // triggered it.
            ThreadPoolManager.getInstance().getPool(ThreadPoolManager.POOL_TYPE.CACHE, 0).execute(new Runnable() {
                @Override
                public void run() {
                    requestCoverToken(mission);
                }
            });
        }
    }

    // 上传封面，失败时重试一次
    private void uploadCoverToQiNiu(final UploadMission mission, final int times) {
        // Without a token there is nothing to upload, and the thumbnail state is left as it is.
        // times is the attempt number: 1 for the first try, 2 for the single retry.
        if (mission == null || TextUtils.isEmpty(mission.getThumbnailToken())) {
            return;
        }
        VideoItem videoItem = mission.getVideoItem();
        // The cover's modify time goes where the video path puts the mission stamp, so the
        // callback reaches its mission through the captured variable, not by stamp lookup.
        Bundle param = QiniuUploadManager.buildExtra(
                videoItem.getThumbnailGcid(), mission.getThumbnailToken(), videoItem.getThumbnailModifyTime());
        String path = videoItem.getThumbnailPath();
        if (FileUtil.isFileExisted(path)) {
            IUploadManager.OnCompletionListener listener = new IUploadManager.OnCompletionListener() {
                @Override
                public void onComplete(String key, String filePath, Long id, int status) {
                    if (status == 1) {
                        Log.i("xlps.cover", "upload to qi niu success at times:" + times + "，"
                                + "key=" + key + "，" +
                                "filePath=" + filePath + "，" +
                                "id=" + id + "，" +
                                "status=" + status);
                        // A successful upload marks the cover uploaded, then clears other temp
                        // covers while keeping this file and any cover still needed by an
                        // uploading or failed mission.
                        mission.setThumbnailState(UploadMission.UploadState.uploaded);
                        deleteCover(filePath);
                    } else {
                        Log.i("xlps.cover", "upload to qi niu fail at times:" + times + "，"
                                + "key=" + key + "，" +
                                "filePath=" + filePath + "，" +
                                "id=" + id + "，" +
                                "status=" + status);
                        // The first failure retries once with times 2, and a second failure marks
                        // the cover failed and cleans up. A missing file fails at once with no
                        // retry.
                        if (times == 1) {
                            uploadCoverToQiNiu(mission, times + 1);
                        } else if (times == 2) {
                            mission.setThumbnailState(UploadMission.UploadState.failed);
                            deleteCover(filePath);
                        }

                    }
                }
            };
            // No progress or cancel listener is passed, so cover uploads report only their
            // completion.
            mUploadManager.put(path, null, listener, null, param);
        } else {
            mission.setThumbnailState(UploadMission.UploadState.failed);
        }
    }

    private List<XunleiVideoUploadRequest.RequestFileItem> buildCoverRequestFileItems(UploadMission mission) {
        List<XunleiVideoUploadRequest.RequestFileItem> requestFileItems = new ArrayList<XunleiVideoUploadRequest.RequestFileItem>();
        XunleiVideoUploadRequest.RequestFileItem requestFileItem = new XunleiVideoUploadRequest.RequestFileItem();
        VideoItem videoItem = mission.getVideoItem();
        String coverPath = videoItem.getThumbnailPath();
        // For a missing file, File.length() and lastModified() both return 0, and those values are
        // what get sent.
        File coverFile = new File(coverPath);

        requestFileItem.gcid = videoItem.getThumbnailGcid();
        requestFileItem.size = coverFile.length();
        requestFileItem.path = coverFile.getAbsolutePath();
        requestFileItem.createTime = coverFile.lastModified();
        requestFileItems.add(requestFileItem);

        return requestFileItems;

    }

    /**
     * Every file in the temp cover folder is deleted except keepAbsolutePath and any path equal to
     * the cover path of a mission that is uploading or failed. The folder must exist, because
     * listFiles() returns null otherwise.
     */
    private void deleteCover(String keepAbsolutePath) {
        File coverTempFolder = new File(SdkConfig.getTempConverDir());
        for (File file : coverTempFolder.listFiles()) {
            if (file == null) {
                continue;
            }
            String fileParh = file.getAbsolutePath();
            // A file survives if it is the cover just handled or is still referenced by a live
            // mission.
            if (!fileParh.equals(keepAbsolutePath) && !isCoverInUploadingQueue(fileParh)) {
                FileUtil.deletes(file);
            }
        }
    }

    /**
     * Scanned under the array lock. Only missions in uploading or failed protect their cover path,
     * so a failed mission keeps its cover for a retry.
     */
    private boolean isCoverInUploadingQueue(String filePath) {
        synchronized (mUploadArray) {
            for (int i = 0; i < mUploadArray.size(); i++) {
                UploadMission mission = mUploadArray.valueAt(i);
                if (mission != null && filePath.equals(mission.getVideoItem().getThumbnailPath())) {
                    if (mission.getState() == UploadMission.UploadState.uploading) {
                        return true;
                    } else if (mission.getState() == UploadMission.UploadState.failed) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断视频是否位于SDK的录制目录中
     */
    private boolean isSdkRecordedVideo(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            File parentFile = file.getParentFile();
            Log.i("xlps.upload_method", "path compare:" + parentFile.getAbsolutePath() + " " + filePath + " " + SdkConfig.getRecorderPath());
            // Compares the direct parent folder exactly with the recorder path. For example, a
            // file in a subfolder of the recorder folder does not match, so it is not deleted
            // after upload.
            if (parentFile.getAbsolutePath().equals(SdkConfig.getRecorderPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取视频消耗的流量
     */
    public String getUploadMissionDataConsumption(Long uploadTimeStamp) {
        // Returns "" for an unknown stamp; otherwise the video file size formatted for display by
        // SizeFormatter with the app context.
        UploadMission uploadMission = getMission(uploadTimeStamp);
        if (uploadMission == null) {
            return "";
        }
        Long fileSize = uploadMission.getVideoItem().getFileSize();
        String dataConsumption = SizeFormatter.formatFileSize(mContext, fileSize);
        return dataConsumption;
    }

    public void clearCache(){
        new File(VIDEO_COMPRESSION_PATH);

    }


    /**
     * 用户接到通知设置任务是否能继续上传，上传中出现
     */
    public void setAllowDataConsumption(Long uploadTimeStamp, boolean allowed) {
        // An unknown stamp is ignored. The new value takes effect the next time the upload manager
        // consults the cancel listener for this mission.
        UploadMission uploadMission = getMission(uploadTimeStamp);
        if (uploadMission != null) {
            uploadMission.setDataAllowed(allowed);
        }

    }
}
