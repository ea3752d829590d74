/*
 * Fetches the logged-in user's uploaded videos one page at a time and posts the outcome as a
 * VideoLoadEvent on the default EventBus. getUploadHistoryList builds a list request (category
 * "new", ten per page, descending order, the caller's startKey) and runs it through
 * CustomThreadPool.asyncWork. The JSON body is parsed into VideoListResponse, and each item is
 * mapped with convertShortVideo. There is no return value, so callers must be registered on
 * EventBus; one event is posted per call, whether or not the request succeeds.
 */
package com.cyvolio.shortvideolib.queryuploaded;

import android.text.TextUtils;
import android.util.Log;

import com.common.network.XunleiHttpResponseImp;
import com.cyvolio.shortvideolib.XunleiShortVideoSdkImpl;
import com.cyvolio.shortvideolib.api.ApiConstant;
import com.cyvolio.shortvideolib.api.video.VideoListResponse;
import com.cyvolio.shortvideolib.api.video.XunleiVideoUploadHistoryRequest;
import com.cyvolio.shortvideolib.login.LoginSDKManager;
import com.cyvolio.shortvideolib.upload.VideoUploadManager;
import com.cyvolio.shortvideolib.utils.CustomThreadPool;
import com.cyvolio.shortvideolib.utils.JsonParser;
import com.cyvolio.shortvideo.video.ShortVideo;
import com.cyvolio.shortvideolib.video.VideoTagParser;
import com.cyvolio.shortvideolib.video.event.VideoLoadEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoUploadHistoryManager {
    private static final String ORDER_DESC = "desc";
    public static final String CATEGORY_NEW = "new";
    private static final int defalutPageSize = 10;

    private static VideoUploadHistoryManager sInstance;

    /**
     * Double-checked lazy creation: the outer null test skips locking once the instance exists,
     * and the inner test stops two threads that both passed the outer one from each building an
     * instance.
     */
    public static VideoUploadHistoryManager getInstance() {
        if (sInstance == null) {
            synchronized (VideoUploadManager.class) {
                if (sInstance == null) {
                    sInstance = new VideoUploadHistoryManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * startKey is passed through unchanged as the paging cursor, so the caller chooses which page
     * is requested next.
     */
    public void getUploadHistoryList(final String startKey) {

        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                List<ShortVideo> shortVideos;
                // These defaults describe failure: result -1, count 0 and null videos are posted
                // when the response is null or not OK.
                int count = 0;
                int result = -1;

                String url = ApiConstant.getBaseMcpApiUrl() + "api/file/list";
                XunleiVideoUploadHistoryRequest xunleiVideoUploadHistoryRequest = new XunleiVideoUploadHistoryRequest(url);
                xunleiVideoUploadHistoryRequest.category = CATEGORY_NEW;
                xunleiVideoUploadHistoryRequest.pageSize = defalutPageSize;
                xunleiVideoUploadHistoryRequest.userId = LoginSDKManager.getInstance(XunleiShortVideoSdkImpl.getApplicationContext()).getUserId();
                xunleiVideoUploadHistoryRequest.orderBy = ORDER_DESC;
                xunleiVideoUploadHistoryRequest.startKey = startKey;

                XunleiHttpResponseImp httpResponse = (XunleiHttpResponseImp) xunleiVideoUploadHistoryRequest.performConnect();
                shortVideos = null;


                if (httpResponse != null) {
                    Log.e("VideoUploadManager", httpResponse.getResult());
                    if (httpResponse.isResponseOk()) {
                        result = 0; // request succeeded, even if the body cannot be parsed
                        VideoListResponse videoListResponse = null;
                        try {
                            videoListResponse = JsonParser.parseJson2Object(VideoListResponse.class, httpResponse.getResult());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A parse failure or missing data leaves shortVideos null while result
                        // stays 0, so subscribers must check result to tell a failed request from
                        // a successful one with nothing usable.
                        if (videoListResponse != null && videoListResponse.data != null) {
                            count = videoListResponse.count;
                            List<ShortVideo> list = new ArrayList<>();

                            // The list keeps the response's order; a null item becomes a null
                            // entry, because convertShortVideo returns null for it.
                            for (VideoListResponse.VideoResponse item : videoListResponse.data) {
                                ShortVideo video = convertShortVideo(item);
                                list.add(video);
                            }
                            shortVideos = list;
                        }
                    }
                }

                VideoLoadEvent videoLoadEvent = new VideoLoadEvent();
                videoLoadEvent.videos = shortVideos;
                videoLoadEvent.result = result;
                videoLoadEvent.count = count;
                // Posted from the thread that ran the request; which thread a subscriber receives
                // it on depends on that subscriber's EventBus thread mode.
                EventBus.getDefault().post(videoLoadEvent);

            }
        });
    }

    /**
     * Copies fields across, renaming a few (praiseNum to likeNum, praised to isLiked, vframe URLs
     * to thumb URLs, playUrl to videoUrl), and returns null for a null item.
     */
    public static ShortVideo convertShortVideo(VideoListResponse.VideoResponse item) {
        ShortVideo video = null;

        if (item != null) {
            video = new ShortVideo();

            video.rowKey = item.rowkey;
            video.videoId = item.videoId;
            // Falls back to the row key when the server id is zero or negative: videoId 0 with
            // rowkey "12345" gives 12345. A non-numeric row key leaves the original id.
            if (video.videoId <= 0 && !TextUtils.isEmpty(video.rowKey)) {
                try {
                    video.videoId = Long.parseLong(video.rowKey);
                } catch (NumberFormatException e) {
                }
            }
            video.gcid = item.gcid;
            video.status = item.status;
            video.title = item.title;
            // Tags come from the copied title, so this line must stay below the title assignment.
            video.titleTags = VideoTagParser.parse(video.title);
            video.size = item.size;
            video.length = item.length;
            video.width = item.width;
            video.height = item.height;
            video.createTime = item.createTime;
            video.issueTime = item.issueTime;
            video.downloadNum = item.downloadNum;
            video.totalCount = item.totalCount;
            video.likeNum = item.praiseNum;
            video.isLiked = item.praised;
            video.shareNum = item.shareNum;
            video.playNum = item.playNum;
            video.thumbUrl = item.vframeUrl;
            // Prefers the logo-free frame and falls back to the regular frame URL, so this field
            // is empty only when both are.
            video.thumbUrlWithoutLogo = TextUtils.isEmpty(item.vframeNoLogoUrl) ? item.vframeUrl : item.vframeNoLogoUrl;
            video.thumb300Url = item.vframe300Url;
            video.thumb98Url = item.vframe98Url;
            video.userName = item.userName;
            video.videoUrl = item.playUrl;
            video.userId = item.userId;
            video.headIconUrl = item.headIconUrl;
            video.sex = item.sex;
            video.hotNum = item.hotNum;
            video.original = item.original;
            video.encryptType = item.encryptType;
            video.youliaoValue = item.youliaoValue;
        }

        return video;
    }
}
