/*
 * Wraps CommentApi calls keyed by video id: listing the newest comments, adding one, three calls
 * returning CommonResultResponse, and a fire-and-forget report. One CommentApi proxy and the
 * application context live in the singleton and serve every call. The methods that return a
 * response give null for an IOException or a null body. unlikeVideo, addComment and deleteVideo
 * also copy a nonzero code into result and post an RxBus event on success.
 */
package com.cyvolio.shortvideo.video;

import android.content.Context;

import com.cyvolio.shortvideo.analytics.event.CommentPraiseEvent;
import com.cyvolio.shortvideo.api.CommonResultResponse;
import com.cyvolio.shortvideo.api.comment.CommentAddResponse;
import com.cyvolio.shortvideo.api.comment.CommentApi;
import com.cyvolio.shortvideo.api.comment.CommentListResponse;
import com.cyvolio.shortvideo.common.account.UserSession;
import com.cyvolio.shortvideo.common.http.HttpClientManager;
import com.cyvolio.shortvideo.common.http.YLCallImpl;
import com.cyvolio.shortvideo.common.playback.EventReporter;
import com.cyvolio.shortvideo.common.utils.NumberFormatUtils;
import com.cyvolio.shortvideo.common.utils.RxBus;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.video.model.DurationHolder;
import com.cyvolio.shortvideo.video.model.PositionHolder;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

/**
 * Singleton; most methods call executeBody on the calling thread, while reportPlay hands its call
 * to ThreadUtils.execute.
 */
public class CommentRepository {

    /**
     * Volatile so a thread that skips the lock sees a fully built instance.
     */
    private static volatile CommentRepository instance;
    private CommentApi commentApi;
    private Context context;

    private CommentRepository(Context context) {
        this.context = context.getApplicationContext();
        commentApi = HttpClientManager.getInstance(context).getDefaultRetrofit().create(CommentApi.class);
    }

    /**
     * Returns the body only for code 0; any other code, a null body or an IOException all give
     * null. playTimeMs is sent three times, once as a string.
     */
    private CommentListResponse fetchComments(final String orderBy, final String cookie, final int pageSize,
        final long videoId, final long playTimeMs, final String sessionId, final String timeStamp,
        final boolean isAsync) {
        YLCallImpl<CommentListResponse> call = commentApi
            .listComments(sessionId, 1, videoId, cookie, pageSize, orderBy, String.valueOf(playTimeMs), playTimeMs,
                playTimeMs, timeStamp, "1.0");
        call.setAsync(isAsync);
        try {
            CommentListResponse response = call.executeBody();
            if (response != null && response.code == 0) {
                return response;
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Double-checked locking; only the first caller's context is used, and later ones are ignored.
     */
    public static CommentRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CommentRepository.class) {
                if (instance == null) {
                    instance = new CommentRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the body as is: no code-to-result copy and no RxBus event; null only for an
     * IOException or a null body.
     */
    public CommonResultResponse likeVideo(long videoId, String sessionId, int state) {
        YLCallImpl<CommonResultResponse> call = commentApi.reportComment(sessionId, 1, videoId, state);
        try {
            CommonResultResponse response = call.executeBody();
            return response;
        } catch (IOException e) {
        }
        return null;

    }

    public CommonResultResponse unlikeVideo(long videoId, String sessionId, long playedTime) {
        YLCallImpl<CommonResultResponse> call = commentApi.deleteComment(sessionId, 1, videoId);
        try {
            CommonResultResponse response = call.executeBody();
            if (response != null) {
                // E.g. code 5 with result 0 becomes result 5, so checking result alone still sees
                // the failure.
                if (response.code != 0) {
                    response.result = response.code;
                }
                if (response.code == 0 && response.result == 0) {
                    // Sent only when code and result are both 0; it carries playedTime, not the
                    // video id.
                    RxBus.getInstance().post(new DurationHolder(playedTime));
                }
                return response;
            }
        } catch (IOException e) {
        }
        return null;
    }

    public CommentAddResponse addComment(String sessionId, long videoId, String comment, long replyId,
        List<AtUser> users) {

        // The mentioned users go as a JSON list, as the server's lists carry them; none: null.
        String at = users == null || users.isEmpty() ? null : new Gson().toJson(users);

        // comment must be non-null, since trim() would throw; the hash uses the trimmed text while
        // the untrimmed comment is sent.
        String crc = NumberFormatUtils.md5(UserSession.getInstance().getUid() + videoId + comment.trim());

        // A replyId of 0 or less is sent as null; videoId is sent as a string in two arguments.
        YLCallImpl<CommentAddResponse> call = commentApi
            .addComment(sessionId, 1, replyId > 0 ? String.valueOf(replyId) : null, comment, crc,
                String.valueOf(videoId), String.valueOf(videoId), at);
        try {
            CommentAddResponse response = call.executeBody();
            if (response != null) {
                if (response.code != 0) {
                    response.result = response.code;
                }
                if (response.code == 0 && response.result == 0) {
                    // Gold is set from point, and only when newPoint is positive.
                    if (response.newPoint > 0) {
                        UserSession.getInstance().updateGold(response.point);
                    }

                    RxBus.getInstance().post(new PositionHolder(videoId));
                }
                return response;
            }
        } catch (IOException e) {
        }
        return null;
    }

    public CommentListResponse fetchLatestComments(final int pageSize, final String cookie, final long videoId,
        final long playTimeMs, final String sessionId, final String timeStamp) {
        // Orders by "new" with a synchronous call; null on any failure.
        return fetchComments("new", cookie, pageSize, videoId, playTimeMs, sessionId, timeStamp, false);
    }

    /**
     * The analytics event takes playedTime and is reported on the calling thread before the count
     * call is queued with playTimeMs.
     */
    public void reportPlay(final String sessionId, final long videoId, final long playTimeMs, final long playedTime) {
        CommentPraiseEvent event = CommentPraiseEvent.create(context, sessionId, videoId, playedTime);
        EventReporter.report(context, event);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs via ThreadUtils.execute; the body is discarded and an IOException
                    // dropped, so the caller never learns the result.
                    commentApi
                        .countComments(sessionId, 1, playTimeMs, 1, String.valueOf(videoId)).setAsync(true)
                        .executeBody();
                } catch (IOException e) {
                }
            }
        });
    }

    /**
     * Same handling as unlikeVideo, but through deleteAuthorComment, which also receives
     * playedTime.
     */
    public CommonResultResponse deleteVideo(long videoId, String sessionId, long playedTime) {
        YLCallImpl<CommonResultResponse> call = commentApi.deleteAuthorComment(sessionId, videoId, playedTime);
        try {
            CommonResultResponse response = call.executeBody();
            if (response != null) {
                if (response.code != 0) {
                    response.result = response.code;
                }
                if (response.code == 0 && response.result == 0) {
                    RxBus.getInstance().post(new DurationHolder(playedTime));
                }
                return response;
            }
        } catch (IOException e) {
        }
        return null;
    }
}
