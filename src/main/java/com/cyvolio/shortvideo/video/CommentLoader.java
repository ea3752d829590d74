package com.cyvolio.shortvideo.video;

import android.content.Context;

import com.cyvolio.shortvideo.api.base.InternetUtil;
import com.cyvolio.shortvideo.api.video.VideoRecommendRequest;
import com.cyvolio.shortvideo.api.video.VideoRecommendResponse;
import com.cyvolio.shortvideo.api.video.VideoResponse;
import com.cyvolio.shortvideo.api.video.comment.VideoCommentAddRequest;
import com.cyvolio.shortvideo.api.video.comment.VideoCommentAddResponse;
import com.cyvolio.shortvideo.api.video.comment.VideoCommentDelRequest;
import com.cyvolio.shortvideo.api.video.comment.VideoCommentListRequest;
import com.cyvolio.shortvideo.api.video.comment.VideoCommentListResponse;
import com.cyvolio.shortvideo.api.video.comment.VideoCommentReportRequest;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.user.event.LoginEvent;
import com.cyvolio.shortvideo.video.event.CommentListEvent;
import com.cyvolio.shortvideo.video.event.RecommendEvent;
import com.michael.corelib.internet.core.NetWorkException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads, sends, deletes and reports the comments of a video on a worker thread. Results come
 * back on EventBus: a CommentListEvent for each load (and a RecommendEvent with the videos
 * recommended beside them after a refresh), a LoginEvent with code 0 or the error code for each
 * comment sent.
 */
public class CommentLoader {

    private static CommentLoader instance;

    public static synchronized CommentLoader getInstance() {
        if (instance == null) {
            instance = new CommentLoader();
        }
        return instance;
    }

    /**
     * A "refresh" starts from the top and also fetches the hot comments; "loadmore" fetches the
     * page after the comment with id lastId.
     */
    public void load(final Context context, final int pageSize, final String action, final long lastId,
            final ShortVideo video, final String from, final String tag) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean refresh = VideoCommentListRequest.TYPE_REFRESH.equals(action);
                VideoCommentListResponse head = null;
                if (refresh) {
                    head = fetch(context, VideoCommentListRequest.CATEGORY_HOT, VideoCommentListRequest.TYPE_REFRESH,
                            0, pageSize, video, from, tag);
                }
                VideoCommentListResponse page = fetch(context, VideoCommentListRequest.CATEGORY_NEW, action,
                        lastId, pageSize, video, from, tag);
                EventBus.getDefault().post(new CommentListEvent(page != null, action, head, page));
                if (refresh) {
                    List<ShortVideo> videos = fetchRecommends(context, video);
                    if (!videos.isEmpty()) {
                        EventBus.getDefault().post(new RecommendEvent(videos));
                    }
                }
            }
        });
    }

    private VideoCommentListResponse fetch(Context context, String category, String type, long lastId,
            int pageSize, ShortVideo video, String from, String tag) {
        VideoCommentListRequest request = new VideoCommentListRequest();
        request.lastId = lastId;
        request.typeId = VideoCommentListRequest.TYPE_ID_VIDEO;
        request.pageSize = pageSize;
        request.type = type;
        request.tId = video.gcid;
        request.videoId = String.valueOf(video.videoId);
        request.category = category;
        request.tag = tag;
        request.pageName = from;
        try {
            return InternetUtil.request(context, request);
        } catch (NetWorkException e) {
            return null;
        }
    }

    private List<ShortVideo> fetchRecommends(Context context, ShortVideo video) {
        List<ShortVideo> videos = new ArrayList<ShortVideo>();
        try {
            VideoRecommendResponse response = InternetUtil.request(context, new VideoRecommendRequest(
                    video.videoId, 0, VideoRecommendRequest.TYPE_COMMENT, null));
            if (response != null && response.videoList != null) {
                for (VideoResponse item : response.videoList) {
                    if (item != null) {
                        ShortVideo recommended = ShortVideoManager.toShortVideo(item);
                        recommended.isRecommend = true;
                        recommended.recFromVideoId = video.videoId;
                        videos.add(recommended);
                    }
                }
            }
        } catch (NetWorkException e) {
        }
        return videos;
    }

    /**
     * Sends a comment on the video, or a reply when commentId is the id of the comment answered
     * (0 for none).
     */
    public void send(final Context context, final String gcid, final long videoId, final String text,
            final Long commentId, final String from, final String tag) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                VideoCommentAddRequest request = new VideoCommentAddRequest();
                request.cid = commentId != null && commentId > 0 ? commentId : null;
                request.videoId = String.valueOf(videoId);
                request.sourceId = String.valueOf(videoId);
                request.typeId = VideoCommentAddRequest.TYPE_ID_VIDEO;
                request.triggerId = String.valueOf(videoId);
                request.tId = gcid;
                request.comment = text;
                request.tag = tag;
                request.pageName = from;
                LoginEvent event = new LoginEvent();
                try {
                    VideoCommentAddResponse response = InternetUtil.request(context, request);
                    event.code = response == null ? -1 : response.result;
                } catch (NetWorkException e) {
                    event.code = e.getCode() != 0 ? e.getCode() : -1;
                }
                EventBus.getDefault().post(event);
            }
        });
    }

    public void delete(final Context context, final String gcid, final long videoId, final long cid) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                VideoCommentDelRequest request = new VideoCommentDelRequest();
                request.cid = cid;
                request.videoId = String.valueOf(videoId);
                request.typeId = VideoCommentDelRequest.TYPE_ID_VIDEO;
                request.tId = gcid;
                try {
                    InternetUtil.request(context, request);
                } catch (NetWorkException e) {
                }
            }
        });
    }

    public void report(final Context context, final String gcid, final long cid) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                VideoCommentReportRequest request = new VideoCommentReportRequest();
                request.typeId = VideoCommentReportRequest.TYPE_ID_VIDEO;
                request.tId = gcid;
                request.cid = cid;
                try {
                    InternetUtil.request(context, request);
                } catch (NetWorkException e) {
                }
            }
        });
    }
}
